package com.brinomex.audiocutter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.bytedeco.javacpp.Loader;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreProvider;

/** The host's part in the media tests: media made with ffmpeg, scanned into the stand-in. */
public final class TestMedia {

    private TestMedia() {
    }

    public static void registerMediaStore() {
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
    }

    /** Registers the stand-in and scans a 6 s clip with sound, Movies/clip.mp4, into it. */
    public static File scannedClip() {
        registerMediaStore();
        File clip = make("Movies", "clip.mp4", 6, true, true);
        scan(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip, "video/mp4");
        return clip;
    }

    /** Makes a clip of testsrc video and/or a sine tone in a folder of external storage. */
    public static File make(String folder, String name, int seconds, boolean video, boolean audio) {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        String length = "duration=" + seconds;
        boolean made = video && audio
                ? Ffmpeg.run("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:" + length, "-f", "lavfi",
                "-i", "sine=" + length, "-c:v", "mpeg4", "-c:a", "aac", file.getPath())
                : Ffmpeg.run("-f", "lavfi", "-i", (video ? "testsrc=size=160x120:rate=10:" : "sine=") + length,
                file.getPath());
        assertTrue(made);
        return file;
    }

    /** Registers a file as the media scanner would, with its real duration for the retriever. */
    public static Uri scan(Uri collection, File file, String mimeType) {
        String duration = String.valueOf(Math.round(probeSeconds(file) * 1000));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Video.Media.DURATION, duration);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(collection, values);
    }

    /** A file's length in seconds, read by ffprobe. */
    public static double probeSeconds(File file) {
        return Double.parseDouble(probe(file, "format=duration"));
    }

    public static String probe(File file, String entries) {
        try {
            Process process = new ProcessBuilder(Loader.load(org.bytedeco.ffmpeg.ffprobe.class), "-v", "error",
                    "-show_entries", entries, "-of", "default=nw=1:nk=1", file.getPath()).start();
            try (InputStream in = process.getInputStream()) {
                String out = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                process.waitFor();
                return out;
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, for background work that reports back. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
