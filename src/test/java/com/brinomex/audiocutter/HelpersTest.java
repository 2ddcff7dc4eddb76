/*
 * Checks the app's file and time helpers under Robolectric: folder listings, output names and
 * their numbering, the two ms formatters, reading durations through MediaMetadataRetriever, and
 * building and sorting media lists. Files are made under the emulated external storage with set
 * modification times. The retriever's answers are registered per path before each call.
 */
package com.brinomex.audiocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private final String storage = Environment.getExternalStorageDirectory().getPath();

    /**
     * Creates an empty file along with its parent folders and sets its modification time, which is
     * what the listings sort on.
     */
    private static File touch(File file, long modified) throws Exception {
        file.getParentFile().mkdirs();
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void fileListsAreNewestFirstAndEmptyForAMissingFolder() throws Exception {
        File folder = new File(storage, "lists");
        touch(new File(folder, "old.mp3"), 100_000);
        touch(new File(folder, "new.mp3"), 300_000);
        touch(new File(folder, "mid.mp3"), 200_000);
        // Listing order follows modification time, newest first, not name or creation order.
        assertEquals(Arrays.asList("new.mp3", "mid.mp3", "old.mp3"), FileUtils.getFileList(folder.getPath()));
        assertEquals(new File(folder, "new.mp3").getPath(), FileUtils.getFilePathList(folder.getPath()).get(0));
        assertTrue(FileUtils.getFileList(storage + "/missing").isEmpty());
    }

    @Test
    public void targetNamesDropTheExtensionAndCreateTheirFolder() {
        String audio = storage + "/Audio and Video cutter/audio cutter";
        // The extension is dropped, and the call also creates the target folder as a side effect.
        assertEquals(audio + "/clip", FileUtils.getTargetFileName("/x/clip.mp4"));
        assertTrue(new File(audio).isDirectory());
        // A name with no extension falls back to audio track.
        assertEquals(audio + "/audio track", FileUtils.getTargetFileName("/x/clip"));
        // Only the last extension is dropped: clip.v1.mp4 keeps clip.v1.
        assertEquals(storage + "/Audio and Video cutter/mine/clip.v1",
                FileUtils.getTargetFileNameWithFolder("/x/clip.v1.mp4", "mine"));
    }

    @Test
    public void trimTargetTakesTheFirstUnusedNumber() throws Exception {
        String video = storage + "/Audio and Video cutter/video cutter";
        assertEquals(video + "/cut-000-clip.mp4", FileUtils.getTargetFileNameTrim("/x/clip.mp4"));
        touch(new File(video, "cut-000-clip.mp4"), 1000);
        touch(new File(video, "cut-002-clip.mp4"), 1000);
        touch(new File(video, "cut-001-other.mp4"), 1000);
        // Numbers are checked per file name: cut-001-other.mp4 doesn't take 001 from clip, and the
        // folder of the source path plays no part.
        assertEquals(video + "/cut-001-clip.mp4", FileUtils.getTargetFileNameTrim("/y/clip.mp4"));
    }

    @Test
    public void timersFormatAndConvertInWholeSeconds() {
        // Unlike TimeUtils, this formatter leaves hours and minutes unpadded, and 59999 ms rounds
        // down to 0:59.
        assertEquals("1:2:05", TimerUtils.milliSecondsToTimer(3_725_000));
        assertEquals("0:59", TimerUtils.milliSecondsToTimer(59_999));
        // 50 percent of 125500 ms is 62750 ms, which is cut to whole seconds as 62000.
        assertEquals(62_000, TimerUtils.progressToTimer(50, 125_500));
    }

    @Test
    public void durationMarksAndMediaListSkipUnreadableFiles() {
        ShadowMediaMetadataRetriever.addMetadata("/m/long.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        ShadowMediaMetadataRetriever.addMetadata("/m/short.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        ShadowMediaMetadataRetriever.addMetadata("/m/none.mp4", MediaMetadataRetriever.METADATA_KEY_TITLE, "none");
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/m/broken.mp4"), new IllegalArgumentException());
        assertEquals("1:02:05", Utils.getDurationMark("/m/long.mp4", new MediaMetadataRetriever()));
        assertEquals("01:05", Utils.getDurationMark("/m/short.mp4", new MediaMetadataRetriever()));
        // A file without a duration reads as 00:00, and one the retriever can't open reads as
        // ?:??.
        assertEquals("00:00", Utils.getDurationMark("/m/none.mp4", new MediaMetadataRetriever()));
        assertEquals("?:??", Utils.getDurationMark("/m/broken.mp4", new MediaMetadataRetriever()));

        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
        cursor.addRow(new Object[]{1, "/m/long.mp4"});
        cursor.addRow(new Object[]{2, "/m/broken.mp4"});
        cursor.addRow(new Object[]{3, "/m/short.mp4"});
        // The unreadable row is dropped, leaving ids 1 and 3, and the helper closes the cursor
        // itself.
        List<MediaObject> media = Utils.extractMediaList(cursor, MediaType.VIDEO);
        assertEquals(2, media.size());
        assertEquals(3, media.get(1).getId());
        assertTrue(cursor.isClosed());
    }

    @Test
    public void mediaSortsNewestFirst() {
        List<MediaObject> media = new ArrayList<>(Arrays.asList(
                new MediaObject(1, "a", MediaType.AUDIO, 10), new MediaObject(2, "b", MediaType.AUDIO, 30),
                new MediaObject(3, "c", MediaType.AUDIO, 20)));
        // The last constructor argument decides the order, largest first: 30, 20, 10 gives ids 2,
        // 3, 1.
        Collections.sort(media);
        assertEquals(Arrays.asList(2, 3, 1), Arrays.asList(media.get(0).getId(), media.get(1).getId(), media.get(2).getId()));
    }
}
