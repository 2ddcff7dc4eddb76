/*
 * Exercises the output screen end to end. Each test writes files into the ringtones or video
 * cutter folder, and sometimes MediaStore rows, then reaches ResultActivity through the home
 * screen's OUTPUT tile and works on one page's list. Helpers lay out list rows, open a row's popup
 * menu through its more icon and find that menu's ListView in the newest window. Other helpers
 * pick items by id and answer dialogs, idling the main looper after each step because the results
 * arrive through it.
 */
package com.brinomex.audiocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brinomex.audiocutter.cutter.AudioCutterTest;
import com.brinomex.audiocutter.cutter.RingdroidEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OutputTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same folder RingdroidEditActivity saves into, so files here show up on the audio page.
     */
    private final File ringtones = new File(Environment.getExternalStorageDirectory(), "media/audio/ringtones");
    /**
     * Output folder of the trim helper, as HelpersTest checks; only videos under this folder
     * appear on the video page.
     */
    private final File videos = new File(Environment.getExternalStorageDirectory(), "Audio and Video cutter/video cutter");
    /**
     * Set by openOutput; started() and the tests read it afterwards.
     */
    private ResultActivity output;

    @Before
    public void setUp() {
        // Runs before every test. With the storage permission granted, the OUTPUT tile opens the
        // screen instead of requesting the permission.
        TestMedia.registerMediaStore();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static File file(File folder, String name, long modified) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    /**
     * Inserts a video row with a fixed 3000 duration; DATE_TAKEN is what orders the video page,
     * largest first.
     */
    private Uri videoRow(File file, long taken) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.DURATION, 3000);
        values.put(MediaStore.Video.Media.DATE_TAKEN, taken);
        return app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Opens OUTPUT from the home screen; returns the list of the page at index. */
    private ListView openOutput(int page) {
        // Going through the home tile makes ResultActivity start with the intent MainActivity
        // actually sends.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RecyclerView) home.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(2).itemView.performClick();
        output = Robolectric.buildActivity(ResultActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ViewPager pager = output.findViewById(R.id.pager);
        assertEquals(app.getString(R.string.audio_cutter), pager.getAdapter().getPageTitle(0));
        assertEquals(app.getString(R.string.video_cutter), pager.getAdapter().getPageTitle(1));
        pager.setCurrentItem(page);
        // Idling lets the pager create the fragment of the chosen page before its view is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Assumes the fragment list holds the pages in page order.
        View root = output.getSupportFragmentManager().getFragments().get(page).getView();
        ListView list = root.findViewById(page == 0 ? R.id.ex_audio_listview : R.id.trim_video_listview);
        // The video page's list is not ready when its fragment view is, so the test waits until
        // either the empty view shows or an adapter is set.
        if (page == 1) {
            TestMedia.await(() -> root.findViewById(R.id.relnoRecord).getVisibility() == View.VISIBLE || list.getAdapter() != null);
        }
        return list;
    }

    /**
     * The empty view is looked up in the list's parent, where both pages keep it.
     */
    private boolean empty(ListView list) {
        return ((View) list.getParent()).findViewById(R.id.relnoRecord).getVisibility() == View.VISIBLE;
    }

    private static String title(ListView list, int position, int id) {
        // A detached list has no children until it is measured and laid out, here at 1000 by 2000
        // pixels, so getChildAt can find rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /** Opens the row's menu through its more icon and picks the item. */
    private static void choose(ListView list, int position, int moreId, int itemId) {
        pick(open(list, position, moreId), itemId);
    }

    /** Opens the row's menu through its more icon. */
    private static ListView open(ListView list, int position, int moreId) {
        // Lays the list out first through title, using the row's text id for the page's row kind,
        // so the row and its more icon exist.
        title(list, position, moreId == R.id.video_more ? R.id.file_name : R.id.result_text);
        list.getChildAt(position).findViewById(moreId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is the newest window, so its menu ListView is searched for in the last window
        // view.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return findList(windows.get(windows.size() - 1));
    }

    private static void pick(ListView menu, int itemId) {
        // Matches items by id, so the test doesn't depend on the order of the menu.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The WRITE_SETTINGS grant, held by the host's app ops. */
    private void writeSettings(int mode) {
        // MODE_ERRORED leaves the app without the grant and MODE_ALLOWED gives it.
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), mode);
    }

    /** Taps a dialog's button; its answer arrives through the main looper. */
    private static void answer(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the next activity the output screen started, or null; each call consumes one.
     */
    private Intent started() {
        return shadowOf(output).getNextStartedActivity();
    }

    @Test
    public void bothPagesShowTheEmptyViewAndUpCloses() {
        assertTrue(empty(openOutput(0)));
        assertTrue(empty(openOutput(1)));
        ViewGroup toolbar = output.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(output.isFinishing());
    }

    @Test
    public void audioResultsPlayShareInfoAndDelete() throws Exception {
        // Only recent gets a MediaStore row, yet the list shows both files, newest modification
        // time first, so the audio page lists the folder itself.
        File old = file(ringtones, "old.mp3", 100_000);
        File recent = file(ringtones, "recent.mp3", 200_000);
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, recent.getPath());
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        ListView list = openOutput(0);
        assertFalse(empty(list));
        assertEquals("recent.mp3", title(list, 0, R.id.result_text));
        assertEquals("old.mp3", title(list, 1, R.id.result_text));

        shadowOf(list).performItemClick(1);
        Intent play = started();
        assertEquals(Uri.fromFile(old), play.getData());
        assertEquals("audio/*", play.getType());

        // Share starts a chooser whose wrapped intent streams the file Uri.
        choose(list, 0, R.id.result_more_options, R.id.menu_share);
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(recent), share.getParcelableExtra(Intent.EXTRA_STREAM));

        choose(list, 1, R.id.result_more_options, R.id.menu_info);
        assertEquals("old.mp3", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));

        // The negative answer keeps the file; the positive one deletes the file and its MediaStore
        // row and drops it from the adapter.
        choose(list, 0, R.id.result_more_options, R.id.menu_delete);
        answer(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(recent.exists());
        choose(list, 0, R.id.result_more_options, R.id.menu_delete);
        answer(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(recent.exists());
        try (Cursor rows = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("old.mp3", title(list, 0, R.id.result_text));
    }

    @Test
    public void audioResultSetsRingtoneOnlyWithTheGrant() throws Exception {
        File tone = file(ringtones, "tone.mp3", 100_000);
        ListView list = openOutput(0);
        // Without the grant, the item opens the system page for granting it to this package and
        // leaves the ringtone unset.
        writeSettings(AppOpsManager.MODE_ERRORED);
        choose(list, 0, R.id.result_more_options, R.id.menu_set_as_ring_tone);
        Intent settings = started();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:com.brinomex.audiocutter", settings.getDataString());
        assertEquals(null, Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));

        writeSettings(AppOpsManager.MODE_ALLOWED);
        // With the grant, the file gets a MediaStore row flagged as a ringtone, and the ringtone
        // setting points at that row.
        choose(list, 0, R.id.result_more_options, R.id.menu_set_as_ring_tone);
        Uri ringtone = Uri.parse(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        try (Cursor row = app.getContentResolver().query(ringtone, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(tone.getPath(), row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
            assertEquals(1, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)));
        }

        // The file has its row now: a second insert is refused and the ringtone stays.
        choose(list, 0, R.id.result_more_options, R.id.menu_set_as_ring_tone);
        assertEquals(ringtone.toString(), Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        assertEquals(app.getString(R.string.ringtone_not_changed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoResultsPlayExtractShareInfoAndDelete() throws Exception {
        File first = file(videos, "cut-000-a.mp4", 1000);
        File second = file(videos, "cut-001-b.mp4", 1000);
        // The dates taken order the page: second, taken at 2000, comes above first.
        videoRow(first, 1000);
        videoRow(second, 2000);
        // A video in a sibling folder with the newest date must stay off the list, so the page
        // holds two rows.
        videoRow(file(new File(videos.getParentFile(), "other"), "x.mp4", 1000), 3000);
        ListView list = openOutput(1);
        assertEquals(2, list.getAdapter().getCount());
        // Names show without their extension.
        assertEquals("cut-001-b", title(list, 0, R.id.file_name));

        shadowOf(list).performItemClick(1);
        // A row tap passes the path as the video_path extra.
        assertEquals(first.getPath(), started().getStringExtra("video_path"));

        // A redraw of another row while the menu is open leaves the menu on its own row.
        ListView menu = open(list, 0, R.id.video_more);
        list.getAdapter().getView(1, null, list);
        // The play item then opens PlayVideoActivity for row 0's file, which is second.
        pick(menu, R.id.menu_play);
        Intent play = started();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(second.getPath(), play.getStringExtra("video_path"));
        // Extract opens ExtractAudio with the path in the videofilename extra.
        choose(list, 1, R.id.video_more, R.id.menu_extract);
        Intent extract = started();
        assertEquals(ExtractAudio.class.getName(), extract.getComponent().getClassName());
        assertEquals(first.getPath(), extract.getStringExtra("videofilename"));
        choose(list, 0, R.id.video_more, R.id.menu_share);
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("file://" + second.getPath()), share.getParcelableExtra(Intent.EXTRA_STREAM));
        choose(list, 1, R.id.video_more, R.id.menu_info);
        assertEquals("cut-000-a.mp4", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));

        choose(list, 0, R.id.video_more, R.id.menu_delete);
        // The video page's delete dialog is an AppCompat one, so its buttons are taken from that
        // type rather than through ShadowAlertDialog.
        answer(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(second.exists());
        choose(list, 0, R.id.video_more, R.id.menu_delete);
        answer(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(second.exists());
        // The adapter's count changes some time after the delete, so the test waits for it.
        TestMedia.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("cut-000-a", title(list, 0, R.id.file_name));
    }

    @Test
    public void cuttingAResultAddsAFileThatTheRebuiltListShows() {
        // Made through TestMedia in the ringtones folder, the same folder the editor saves into.
        File tone = TestMedia.make("media/audio/ringtones", "tone.mp3", 8, false, true);
        TestMedia.scan(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, tone, "audio/mpeg");
        ListView list = openOutput(0);
        choose(list, 0, R.id.result_more_options, R.id.menu_cut);
        // The cut item starts RingdroidEditActivity for a result, and the test runs that same
        // intent in a real editor.
        ShadowActivity.IntentForResult edit = shadowOf(output).getNextStartedActivityForResult();
        assertEquals(RingdroidEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        AudioCutterTest.cut(Robolectric.buildActivity(RingdroidEditActivity.class, edit.intent).setup().get(), 2000, 5000);
        // Handing back RESULT_OK rebuilds the list, which now shows the new cut-000-tone.mp3 on
        // top as the newest file, named with the editor's first free number.
        shadowOf(output).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("cut-000-tone.mp3", title(list, 0, R.id.result_text));
    }
}
