/*
 * Robolectric tests that walk the video cutter from the home tile to a finished cut and check its
 * players. setUp makes a 6 s clip with sound, scans it into the media store and grants storage
 * write permission before any screen is built. openMoviesFolder and openTrimmer walk home grid →
 * folder list → video list → trimmer, asserting the labels on the way. The tests then use mark to
 * set the trimmer's span and press cut. They cover a cut run through the service, a span under one
 * second being refused, a message surviving recreation, an unreadable file and the player's skip
 * buttons. The trimmer and player tests share dragWhilePausedThenClose.
 */
package com.brinomex.audiocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoCutterTest {

    /**
     * Its shadow records started activities and services and granted permissions, which the tests
     * read back instead of real launches.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private File clip;

    @Before
    public void setUp() {
        // The clip's row carries a 6000 ms duration, which is where the list's "0:06" label and
        // the retriever's length come from.
        clip = TestMedia.scannedClip();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Reads a TextView's text by id from a list row or a window's decor view; any other view type
     * under that id fails the cast.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** From the VIDEO CUTTER tile to the list of the Movies folder's videos. */
    private TrimVideoList openMoviesFolder(String count) {
        // setup() takes the activity through create, start and resume, so the grid is laid out and
        // position 1 has a view holder to click.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = home.findViewById(R.id.recycler_view);
        // The click only records the intent in the shadow, so the next screen is built by hand
        // from that intent.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        TrimVideoList list = Robolectric.buildActivity(TrimVideoList.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView folders = list.findViewById(R.id.folder_listview);
        // The folder adapter is set after background loading; await idles the main looper until it
        // appears or 60 s pass.
        TestMedia.await(() -> folders.getAdapter() != null);
        // A null convertView makes the adapter inflate a fresh row, so its labels can be read
        // without the list being laid out.
        View folder = folders.getAdapter().getView(0, null, folders);
        assertEquals("Movies", text(folder, R.id.folder_name));
        // The count label is the number of videos in Movies as text: "1" for the clip alone, "2"
        // once an extra row is inserted.
        assertEquals(count, text(folder, R.id.count));
        shadowOf(folders).performItemClick(0);
        ViewFlipper flipper = list.findViewById(R.id.fragment_create_gallery_flipper);
        // Child 1 of the flipper is the video list; child 0 is the folder list, which back returns
        // to.
        TestMedia.await(() -> flipper.getDisplayedChild() == 1);
        return list;
    }

    private TrimVideo openTrimmer() {
        TrimVideoList list = openMoviesFolder("1");
        ListView videos = list.findViewById(R.id.video_listview);
        View row = videos.getAdapter().getView(0, null, videos);
        assertEquals("clip", text(row, R.id.file_name));
        assertEquals("0:06", text(row, R.id.duration));
        shadowOf(videos).performItemClick(0);
        Intent trim = shadowOf(list).getNextStartedActivity();
        // The chosen video's path reaches the trimmer as the "videofilename" extra.
        assertEquals(clip.getPath(), trim.getStringExtra("videofilename"));
        return Robolectric.buildActivity(TrimVideo.class, trim).setup().get();
    }

    /**
     * Each marker press follows its seekTo, so the marker takes the player's position at that
     * moment, in milliseconds.
     */
    private static void mark(TrimVideo trimmer, int start, int stop) {
        VideoView player = trimmer.findViewById(R.id.VideoView);
        player.seekTo(start);
        trimmer.findViewById(R.id.start_time_marker).performClick();
        player.seekTo(stop);
        trimmer.findViewById(R.id.stop_time_marker).performClick();
    }

    @Test
    public void tileToTrimmedFileAndItsPlayer() {
        TrimVideo trimmer = openTrimmer();
        // A 3000 ms span, so the cut file is expected to probe at about 3.0 s, within 0.5 s.
        mark(trimmer, 1000, 4000);
        assertEquals("Start : 00:01", text(trimmer.getWindow().getDecorView(), R.id.from_time));
        assertEquals("End : 0:04", text(trimmer.getWindow().getDecorView(), R.id.to_time));
        trimmer.findViewById(R.id.cut_video).performClick();
        // Idling runs the posted fragment transaction, so the progress fragment can be found by
        // its tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(trimmer.getSupportFragmentManager().findFragmentByTag("fragment_prog") instanceof ProgressDialogueFragment);

        // The cut is recorded as a service start; the test builds VideoTrimmingService from that
        // intent and delivers one start command with flags 0 and start id 1.
        Intent job = shadowOf(app).getNextStartedService();
        Robolectric.buildService(VideoTrimmingService.class, job).create().startCommand(0, 1);
        // The trimmer finishes only after the service has reported back, which takes a looper run
        // per poll.
        TestMedia.await(trimmer::isFinishing);

        // Only the folder of the target path is used; inside it the output is expected as
        // "cut-000-clip.mp4".
        File cut = new File(FileUtils.getTargetFileNameTrim(clip.getPath())).getParentFile();
        cut = new File(cut, "cut-000-clip.mp4");
        assertEquals(3.0, TestMedia.probeSeconds(cut), 0.5);
        // The output must also be in the media store, in the "video cutter" bucket, under its real
        // path.
        try (Cursor row = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                "bucket_display_name = ?", new String[]{"video cutter"}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(cut.getPath(), row.getString(row.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
        }

        // On finishing, the trimmer has started ShowDialogueVideo; its Play button must open
        // PlayVideoActivity with the cut's path.
        Intent result = shadowOf(trimmer).getNextStartedActivity();
        ShowDialogueVideo dialogue = Robolectric.buildActivity(ShowDialogueVideo.class, result).setup().get();
        assertTrue(text(dialogue.getWindow().getDecorView(), R.id.info).endsWith(": cut-000-clip.mp4"));
        dialogue.findViewById(R.id.play).performClick();
        Intent play = shadowOf(dialogue).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(cut.getPath(), play.getStringExtra("video_path"));
    }

    @Test
    public void spanUnderOneSecondIsRefused() {
        TrimVideo trimmer = openTrimmer();
        // 1999 − 1000 = 999 ms, one short of a second, so cut must show invalid_timing and start
        // no service.
        mark(trimmer, 1000, 1999);
        trimmer.findViewById(R.id.cut_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MessageDialogueFragment message = (MessageDialogueFragment)
                trimmer.getSupportFragmentManager().findFragmentByTag("fragment_msg");
        assertEquals(trimmer.getString(R.string.invalid_timing), message.messageText.getText().toString());
        assertNull(shadowOf(app).getNextStartedService());
        // Dismissal is a fragment transaction as well, so the looper is idled before checking the
        // tag is gone.
        message.okButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(trimmer.getSupportFragmentManager().findFragmentByTag("fragment_msg"));
        // Reset brings both labels back to zero.
        trimmer.findViewById(R.id.reset_time).performClick();
        assertEquals("Start : 00:00", text(trimmer.getWindow().getDecorView(), R.id.from_time));
        assertEquals("End : 0:00", text(trimmer.getWindow().getDecorView(), R.id.to_time));
    }

    /** Pause, drag to the middle, play: playback goes on from there; closing stops the updates. */
    private static void dragWhilePausedThenClose(ActivityController<? extends Activity> controller) {
        // Shared by the trimmer and the player, as both lay out the same VideoView, play/pause
        // button, seek bar and length label.
        Activity screen = controller.get();
        VideoView video = screen.findViewById(R.id.VideoView);
        // With a 6000 ms duration, the asserted 3000 ms shows progress 50 is read as the middle of
        // the bar.
        shadowOf(video).setDuration(6000);
        screen.findViewById(R.id.play_pause).performClick();
        SeekBar bar = screen.findViewById(R.id.player_overlay_seekbar);
        bar.setProgress(50);
        ((SeekBar.OnSeekBarChangeListener) screen).onStopTrackingTouch(bar);
        screen.findViewById(R.id.play_pause).performClick();
        assertEquals(3000, video.getCurrentPosition());
        TextView length = screen.findViewById(R.id.player_overlay_length);
        // After destroy the label is blanked and a second of looper time is run; any update still
        // scheduled would write it again.
        controller.pause().stop().destroy();
        length.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", length.getText().toString());
    }

    @Test
    public void trimmerKeepsItsMessageOnRecreationAndResumesFromADrag() {
        // Built straight from an intent carrying the path, skipping the home and list screens.
        ActivityController<TrimVideo> controller = Robolectric.buildActivity(TrimVideo.class,
                new Intent(app, TrimVideo.class).putExtra("videofilename", clip.getPath())).setup();
        mark(controller.get(), 1000, 1999);
        controller.get().findViewById(R.id.cut_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreation destroys and rebuilds the activity; the fragment manager restores the message
        // fragment, whose text and OK button must come back too.
        controller.recreate();
        MessageDialogueFragment message = (MessageDialogueFragment)
                controller.get().getSupportFragmentManager().findFragmentByTag("fragment_msg");
        assertEquals(app.getString(R.string.invalid_timing), message.messageText.getText().toString());
        assertEquals(View.VISIBLE, message.okButton.getVisibility());
        // The controller now holds the recreated activity, so the drag runs on the new instance.
        dragWhilePausedThenClose(controller);
    }

    @Test
    public void unreadableVideoShowsErrorAndBackReturnsToFolders() {
        // A row with only a path, to a file that is never written, and no type or duration.
        ContentValues broken = new ContentValues();
        broken.put(MediaStore.Video.Media.DATA, new File(clip.getParentFile(), "broken.mp4").getPath());
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, broken);
        TrimVideoList list = openMoviesFolder("2");
        // The error toast and the absence of a started activity show position 0 is the unreadable
        // row.
        shadowOf((ListView) list.findViewById(R.id.video_listview)).performItemClick(0);
        assertEquals(list.getString(R.string.error_playing), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        // Back from the video list flips to the folders rather than closing the screen.
        list.onBackPressed();
        assertEquals(0, ((ViewFlipper) list.findViewById(R.id.fragment_create_gallery_flipper)).getDisplayedChild());
        assertFalse(list.isFinishing());
    }

    @Test
    public void playerSkipsTwoSecondsRewindStopsAtZeroAndResumesFromADrag() {
        // Opened straight with the "video_path" extra that the result dialogue uses.
        Intent intent = new Intent(app, PlayVideoActivity.class).putExtra("video_path", clip.getPath());
        ActivityController<PlayVideoActivity> controller = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup();
        PlayVideoActivity player = controller.get();
        VideoView video = player.findViewById(R.id.VideoView);
        video.seekTo(3000);
        player.findViewById(R.id.forward).performClick();
        // Forward adds 2000 ms: 3000 becomes 5000, and rewind takes it back to 3000.
        assertEquals(5000, video.getCurrentPosition());
        player.findViewById(R.id.rewind).performClick();
        assertEquals(3000, video.getCurrentPosition());
        video.seekTo(1500);
        player.findViewById(R.id.rewind).performClick();
        // Rewind from 1500 ms stops at 0 instead of going to −500.
        assertEquals(0, video.getCurrentPosition());
        dragWhilePausedThenClose(controller);
    }
}
