/*
 * Drives the home screen through Robolectric. Each test builds a fresh MainActivity, finds the
 * tiles of its RecyclerView by adapter position, clicks them and reads the intent the activity
 * started. It checks the six tiles' titles, colours, font and two-column layout, and the storage
 * permission gate on the first three tiles. It also checks the link and share tiles, the menu, and
 * the two-step exit on back.
 */
package com.brinomex.audiocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinomex.audiocutter.cutter.RingdroidSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private RecyclerView grid;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid = activity.findViewById(R.id.recycler_view);
    }

    /**
     * Returns null for a position the grid hasn't laid out; the tests rely on all six tiles being
     * bound after setup.
     */
    private RecyclerView.ViewHolder tile(int position) {
        return grid.findViewHolderForAdapterPosition(position);
    }

    /**
     * Clicks the tile and returns the next intent the activity started, or null if it started
     * none.
     */
    private Intent tap(int position) {
        tile(position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeShowsSixColouredTilesInTheFont() {
        String[] titles = {"AUDIO CUTTER", "VIDEO CUTTER", "OUTPUT", "RATE APP", "SHARE APP", "MORE APP"};
        // Opaque ARGB colours, matched against each tile's ColorDrawable background.
        int[] colours = {0xFFCE1E71, 0xFF6134B5, 0xFF0086FF, 0xFF6DB746, 0xFF9C27B0, 0xFF0097A7};
        assertEquals(6, grid.getAdapter().getItemCount());
        for (int i = 0; i < 6; i++) {
            TextView title = tile(i).itemView.findViewById(R.id.txttitle);
            assertEquals(titles[i], title.getText().toString());
            assertEquals("font/QanelasSoftDEMO-ExtraBold.otf",
                    shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
            assertEquals(colours[i], ((ColorDrawable) tile(i).itemView.getBackground()).getColor());
        }
        // Tiles 0 and 1 share a row and tile 2 sits below them, so the grid has two columns.
        assertEquals(tile(0).itemView.getTop(), tile(1).itemView.getTop());
        assertTrue(tile(2).itemView.getTop() > tile(0).itemView.getTop());
    }

    @Test
    public void storageTilesOnlyRequestThePermissionUntilItIsGranted() {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each pass rebuilds the activity with start(), so every tile is tried on a fresh screen.
        // While the permission is denied, a tap starts only the permission request, with request
        // code 3.
        for (int i = 0; i < 3; i++) {
            start();
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", tap(i).getAction());
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(3, request.requestCode);
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        }
        // A denied answer to request 3 shows the permission toast.
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("We Need Permission!!", ShadowToast.getTextOfLatestToast());

        // Once the permission is granted, the same taps open the editor's file list, the video
        // list and the output screen.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(RingdroidSelectActivity.class.getName(), tap(0).getComponent().getClassName());
        assertEquals(TrimVideoList.class.getName(), tap(1).getComponent().getClassName());
        assertEquals(ResultActivity.class.getName(), tap(2).getComponent().getClassName());
    }

    @Test
    public void linkTilesAndMenuOpenTheirPages() {
        Intent rate = tap(3);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.brinomex.audiocutter", rate.getDataString());

        // The share tile wraps an ACTION_SEND intent in a chooser, and the shared text ends with
        // the app's store page id.
        Intent chooser = tap(4);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.brinomex.audiocutter"));

        // The more tile opens a market search for the publisher's apps.
        assertEquals("market://search?q=pub:Example+Studio", tap(5).getDataString());

        // The privacy policy menu item starts a view intent for the policy page.
        shadowOf(activity).clickMenuItem(R.id.action_pp);
        assertEquals("https://privacy.example/video_audio_cutter_privacy_policy.html",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backAsksThenFinishesAfterTheFarewell() {
        // Back opens a question dialog; its no button closes the dialog and leaves the activity
        // running.
        activity.onBackPressed();
        Dialog question = ShadowDialog.getLatestDialog();
        question.findViewById(R.id.btnno).performClick();
        assertFalse(question.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        question = ShadowDialog.getLatestDialog();
        // Yes closes the question and shows a second dialog, and the activity finishes 1200 ms
        // later: after 1199 ms it is still running, and one more ms finishes it.
        question.findViewById(R.id.btnyes).performClick();
        assertFalse(question.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1199));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(activity.isFinishing());
    }
}
