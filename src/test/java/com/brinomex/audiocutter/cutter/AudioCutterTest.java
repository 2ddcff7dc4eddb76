package com.brinomex.audiocutter.cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinomex.audiocutter.MainActivity;
import com.brinomex.audiocutter.MessageDialogueFragment;
import com.brinomex.audiocutter.R;
import com.brinomex.audiocutter.TestMedia;
import com.brinomex.audiocutter.VideoTrimmingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioCutterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder where saved cuts are expected; the refusal test asserts that it was never created.
     */
    private final File ringtones = new File(Environment.getExternalStorageDirectory(), "media/audio/ringtones");
    private File tone;

    @Before
    public void setUp() {
        TestMedia.registerMediaStore();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tone = TestMedia.make("Music", "tone.mp3", 8, false, true);
    }

    /**
     * Presumes the home screen's recycler has a row at position 0 and that clicking it starts an
     * activity, which then becomes the picker.
     */
    private RingdroidSelectActivity openSelect() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RecyclerView) home.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        return Robolectric.buildActivity(RingdroidSelectActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * The data is the bare file path rather than a content URI, the same form the picker sends, as
     * the first test checks.
     */
    private RingdroidEditActivity openEditor() {
        return Robolectric.buildActivity(RingdroidEditActivity.class,
                new Intent("android.intent.action.EDIT", android.net.Uri.parse(tone.getPath()))).setup().get();
    }

    @Test
    public void tileListsAudioAndOpensTheEditor() {
        // Nothing has been scanned yet, so the picker shows its empty-state view.
        assertEquals(View.VISIBLE, openSelect().findViewById(R.id.relnoRecord).getVisibility());

        TestMedia.scan(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, tone, "audio/mpeg");
        // A fresh picker is opened because the first one was built before the row existed.
        RingdroidSelectActivity select = openSelect();
        assertEquals(View.GONE, select.findViewById(R.id.relnoRecord).getVisibility());
        ListView list = select.findViewById(R.id.ex_audio_listview);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("tone", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        shadowOf(list).performItemClick(0);
        ShadowActivity.IntentForResult edit = shadowOf(select).getNextStartedActivityForResult();
        assertEquals("android.intent.action.EDIT", edit.intent.getAction());
        assertEquals(tone.getPath(), edit.intent.getDataString());
        assertEquals(RingdroidEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The default is true, so this passes only if the extra is present and set to false.
        assertFalse(edit.intent.getBooleanExtra("was_get_content_intent", true));
    }

    /** Marks the span on the editor's bars, saves and runs the cut as the host would. */
    public static void cut(RingdroidEditActivity editor, int start, int end) {
        // The bars take milliseconds: ending at 5000 shows "End : 0:05".
        assertEquals("tone.mp3 (0:08)", ((TextView) editor.findViewById(R.id.info)).getText().toString());
        ((SeekBar) editor.findViewById(R.id.start_seekbar)).setProgress(start);
        ((SeekBar) editor.findViewById(R.id.end_seekbar)).setProgress(end);
        editor.findViewById(R.id.save).performClick();
        // Saving only starts the service, so the test builds it and delivers the start command
        // itself, with flags 0 and start id 1.
        Intent job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(VideoTrimmingService.class, job).create().startCommand(0, 1);
        TestMedia.await(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void savingCutsTheSpanIntoANewRingtoneEachTime() {
        TestMedia.scan(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, tone, "audio/mpeg");
        RingdroidEditActivity editor = openEditor();
        // A span of 2000 to 5000 ms should yield about 3.0 s, within 0.3.
        cut(editor, 2000, 5000);
        assertEquals("End : 0:05", ((TextView) editor.findViewById(R.id.to_time)).getText().toString());
        assertEquals(3.0, TestMedia.probeSeconds(new File(ringtones, "cut-000-tone.mp3")), 0.3);
        // A second cut of 1000 to 7000 ms gets the next index, cut-001, about 6.0 s, instead of
        // overwriting cut-000.
        cut(openEditor(), 1000, 7000);
        assertEquals(6.0, TestMedia.probeSeconds(new File(ringtones, "cut-001-tone.mp3")), 0.3);
    }

    @Test
    public void spanUnderOneSecondIsRefused() {
        TestMedia.scan(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, tone, "audio/mpeg");
        RingdroidEditActivity editor = openEditor();
        ((SeekBar) editor.findViewById(R.id.start_seekbar)).setProgress(3000);
        ((SeekBar) editor.findViewById(R.id.end_seekbar)).setProgress(3999);
        editor.findViewById(R.id.save).performClick();
        // Idling the main looper lets the dialog fragment's transaction run before the lookup by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        MessageDialogueFragment message = (MessageDialogueFragment)
                editor.getSupportFragmentManager().findFragmentByTag("fragment_msg");
        assertEquals(editor.getString(R.string.invalid_timing),
                ((TextView) message.getDialog().findViewById(R.id.message_text)).getText().toString());
        // Refusal means no service was started, the editor stays open, and no file was written.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(!editor.isFinishing() && !ringtones.exists());
    }
}
