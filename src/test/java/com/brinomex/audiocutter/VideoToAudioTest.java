/*
 * Robolectric tests for extracting audio from a video through the bound VideoToAudioService. setUp
 * scans the 6 s clip, builds the service and registers its binder with the application shadow, so
 * that a screen's bindService call reaches that same instance. extract presses the button and
 * waits first for the converted toast, then for the screen to finish or a given toast. The tests
 * cover the launcher list through a medium mp3 to the ringtone, CBR bitrate and AAC output,
 * unbinding on close, a store with no cursor and a silent video. They also show other screens
 * being held back while a conversion runs, which the converting flag and the service report.
 */
package com.brinomex.audiocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VideoToAudioTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder where the asserted outputs land, such as clip_medium_quality.mp3 and clip.aac.
     */
    private final File outputs = new File(Environment.getExternalStorageDirectory(), "Audio and Video cutter/audio cutter");
    /**
     * Kept so tests can ask the service directly whether it is processing and what output path it
     * reports.
     */
    private VideoToAudioInterface service;
    private File clip;

    @Before
    public void setUp() {
        clip = TestMedia.scannedClip();
        // The host's part: the bound service's binder, as the system would hand it over.
        Intent bind = new Intent(app, VideoToAudioService.class);
        // onBind is called by hand, as the system would, and its binder is the service's own
        // interface object.
        service = (VideoToAudioInterface) Robolectric.buildService(VideoToAudioService.class).create().get().onBind(bind);
        // Without this mapping, bindService for this intent would connect to nothing and the
        // screens would have no service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, VideoToAudioService.class), service.asBinder());
    }

    private ExtractAudio open(File video) {
        Intent intent = new Intent(app, ExtractAudio.class).putExtra("videofilename", video.getPath());
        return Robolectric.buildActivity(ExtractAudio.class, intent).setup().get();
    }

    /** Extracts with the screen's current choices; returns the result screen's intent, if any. */
    private Intent extract(ExtractAudio screen, String toast) {
        // The first wait needs the convetred_to_audio toast; the second ends on finishing or on
        // the given toast. With "none" only finishing ends it in practice.
        screen.findViewById(R.id.extract_button).performClick();
        TestMedia.await(() -> ShadowToast.showedToast(screen.getString(R.string.convetred_to_audio)));
        TestMedia.await(() -> screen.isFinishing() || ShadowToast.showedToast(toast));
        // Null when the screen started nothing, as in the silent-video case.
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * The "v2a_converting" flag is true while a conversion runs; the last test checks it goes up
     * on extract and back down at the end.
     */
    private boolean converting() {
        return app.getSharedPreferences("all_media_converter_rating", Context.MODE_PRIVATE)
                .getBoolean("v2a_converting", false);
    }

    @Test
    public void launcherListToMediumMp3AndRingtone() throws Exception {
        // The extraction list must be its own launcher entry, labelled with the video_to_audio
        // string.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo entry = app.getPackageManager().queryIntentActivities(launcher, 0).stream()
                .filter(e -> e.activityInfo.name.equals(ExtractAudioList.class.getName())).findFirst().get();
        assertEquals(app.getString(R.string.video_to_audio), entry.loadLabel(app.getPackageManager()).toString());

        ExtractAudioList list = Robolectric.buildActivity(ExtractAudioList.class, launcher).setup().get();
        ListView folders = list.findViewById(R.id.folder_listview);
        TestMedia.await(() -> folders.getAdapter() != null);
        // Folder 0 is Movies, the only folder with a scanned video here.
        shadowOf(folders).performItemClick(0);
        ViewFlipper flipper = list.findViewById(R.id.fragment_create_gallery_flipper);
        TestMedia.await(() -> flipper.getDisplayedChild() == 1);
        shadowOf((ListView) list.findViewById(R.id.video_listview)).performItemClick(0);
        Intent chosen = shadowOf(list).getNextStartedActivity();
        ExtractAudio screen = Robolectric.buildActivity(ExtractAudio.class, chosen).setup().get();

        ((SeekBar) screen.findViewById(R.id.quality_seekbar)).setProgress(4);
        Intent result = extract(screen, "none");
        File mp3 = new File(outputs, "clip_medium_quality.mp3");
        assertEquals("mp3", TestMedia.probe(mp3, "stream=codec_name"));
        assertEquals(6.0, TestMedia.probeSeconds(mp3), 0.5);
        // The output is announced to the media scanner with a file Uri of the mp3.
        Intent scan = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        assertEquals(Uri.fromFile(mp3), scan.getData());

        ShowDialogueAudio dialogue = Robolectric.buildActivity(ShowDialogueAudio.class, result).setup().get();
        assertTrue(((TextView) dialogue.findViewById(R.id.info)).getText().toString().endsWith(": clip_medium_quality.mp3"));
        dialogue.findViewById(R.id.play).performClick();
        Intent play = shadowOf(dialogue).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(mp3), play.getData());
        assertEquals("audio/*", play.getType());

        // Setting the ringtone writes a content Uri of type audio/mpeg to the system setting,
        // toasts, returns to MainActivity and finishes.
        dialogue.findViewById(R.id.ringtone1111).performClick();
        Uri ringtone = Uri.parse(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        assertEquals("audio/mpeg", app.getContentResolver().getType(ringtone));
        assertEquals(dialogue.getString(R.string.ringtone_changed), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(dialogue).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialogue.isFinishing());

        // The file has its row now: a second insert is refused and the ringtone stays.
        Robolectric.buildActivity(ShowDialogueAudio.class, result).setup().get().findViewById(R.id.ringtone1111).performClick();
        // A fresh dialogue on the same result leaves the setting as it was and shows
        // ringtone_not_changed.
        assertEquals(ringtone.toString(), Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        assertEquals(dialogue.getString(R.string.ringtone_not_changed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cbrTakesTheSpinnersBitrateAndAacItsOwnEncoder() {
        ExtractAudio screen = open(clip);
        ((RadioGroup) screen.findViewById(R.id.mode_)).check(R.id.advanced);
        ((RadioGroup) screen.findViewById(R.id.encoding)).check(R.id.cbr);
        // Choosing CBR in advanced mode shows the bitrate spinner.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bitrate_layout).getVisibility());
        Spinner bitrates = screen.findViewById(R.id.bitrate_spinner);
        // Entry 3 must give about 128 kbps, within 2000 b/s as probed.
        bitrates.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        extract(screen, "none");
        // Advanced mode adds no quality suffix to the name.
        File mp3 = new File(outputs, "clip.mp3");
        assertEquals(128_000, Integer.parseInt(TestMedia.probe(mp3, "stream=bit_rate")), 2_000);

        screen = open(clip);
        ((RadioGroup) screen.findViewById(R.id.format)).check(R.id.aac);
        // AAC hides the quality controls and still needs its own aac encoder, as probed.
        assertEquals(View.GONE, screen.findViewById(R.id.qulaity_layout).getVisibility());
        extract(screen, "none");
        assertEquals("aac", TestMedia.probe(new File(outputs, "clip.aac"), "stream=codec_name"));
    }

    @Test
    public void closingTheScreenUnbindsTheService() {
        ActivityController<ExtractAudio> screen = Robolectric.buildActivity(ExtractAudio.class,
                new Intent(app, ExtractAudio.class).putExtra("videofilename", clip.getPath())).setup();
        // setup leaves one bound connection; pause, stop and destroy must release it.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        screen.pause().stop().destroy();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void listsStayEmptyWhenTheMediaStoreGivesNoCursor() {
        // A null provider for "media" makes the store queries yield no cursor; both loaders are
        // then called directly and must show an empty video list.
        ShadowContentResolver.registerProviderInternal("media", null);
        ExtractAudioList list = Robolectric.buildActivity(ExtractAudioList.class).setup().get();
        ExtractAudioList.loadFolders(list);
        list.call_loadVideo_list("Movies");
        ViewFlipper flipper = list.findViewById(R.id.fragment_create_gallery_flipper);
        TestMedia.await(() -> flipper.getDisplayedChild() == 1);
        assertEquals(0, ((ListView) list.findViewById(R.id.video_listview)).getCount());
    }

    @Test
    public void videoWithoutSoundEndsInTryAgain() {
        // A 2 s clip of testsrc video only, so there is no audio stream to extract.
        File silent = TestMedia.make("Movies", "silent.mp4", 2, true, false);
        TestMedia.scan(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, silent, "video/mp4");
        ExtractAudio screen = open(silent);
        // Failure shows try_again, starts no result screen, keeps the screen open and writes no
        // silent.mp3.
        assertNull(extract(screen, screen.getString(R.string.try_again)));
        assertFalse(screen.isFinishing());
        assertFalse(new File(outputs, "silent.mp3").exists());
    }

    @Test
    public void whileConvertingOtherScreensWait() throws Exception {
        // ffmpeg blocks on a named pipe until the test lets the conversion end.
        File pipe = new File(clip.getParentFile(), "pipe.mp4");
        // ffprobe cannot read a pipe, so the 6000 ms duration is given to the retriever by hand.
        new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor();
        ShadowMediaMetadataRetriever.addMetadata(pipe.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        ExtractAudio first = open(pipe);
        first.findViewById(R.id.extract_button).performClick();
        // Opening a FIFO for writing blocks until a reader opens it, so this returns only once
        // ffmpeg is reading and the conversion is running.
        FileOutputStream feed = new FileOutputStream(pipe);
        assertTrue(service.isProcessing());
        assertTrue(converting());

        // While the flag is set, a second extract screen hides its button and toasts wait, and the
        // trimmer's cut shows wait too.
        ExtractAudio second = open(clip);
        assertEquals(View.GONE, second.findViewById(R.id.extract_button).getVisibility());
        assertEquals(second.getString(R.string.wait), ShadowToast.getTextOfLatestToast());
        TrimVideo trimmer = Robolectric.buildActivity(TrimVideo.class,
                new Intent(app, TrimVideo.class).putExtra("videofilename", clip.getPath())).setup().get();
        trimmer.findViewById(R.id.cut_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MessageDialogueFragment message = (MessageDialogueFragment)
                trimmer.getSupportFragmentManager().findFragmentByTag("fragment_msg");
        assertEquals(trimmer.getString(R.string.wait), message.messageText.getText().toString());

        // Closing gives ffmpeg end of input with no data, so the run fails; the flag clears and
        // the output path reads "try again".
        feed.close();
        TestMedia.await(() -> !converting());
        assertFalse(service.isProcessing());
        assertEquals("try again", service.getOutputPath());
    }
}
