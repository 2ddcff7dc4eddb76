/*
 * Lists the device's video folders and, after a folder is tapped, the videos in it; tapping a
 * video with a readable duration opens TrimVideo on that file. FolderLoadTask fills albums off the
 * UI thread through loadAlbums, and updateAlbumAdapter then binds albums to the folder list. A
 * folder tap starts a VideoLoadTask, which leaves its result in vcursor, binds it to the video
 * list and flips to it. rowExpanded records which of the two lists the flipper shows, and the
 * back, Up and toolbar handlers read it to decide between going back to the folder list and
 * closing the screen.
 */
package com.brinomex.audiocutter;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Show list of videos in device.
 * Click a video and start trimming
 */
public class TrimVideoList extends AppCompatActivity implements OnItemClickListener {
    Set<ProcessGalleryFile> processedFiles = new HashSet<>();
    /**
     * Cursor for the folder now shown. The video load task writes it and the video list's click
     * handler reads it; onDestroy closes it.
     */
    private Cursor vcursor = null;
    private ArrayList<GalleryPhotoAlbum> albums;
    /**
     * True while the flipper shows the video list (child 1), false while it shows the folder list
     * (child 0).
     */
    private boolean rowExpanded = false;
    private ViewFlipper flipper;
    private GalleryAlbumAdapter albumAdapter;
    private ListView videoListView = null;
    private ListView folderListView;
    private FolderLoadTask folderLoadTask;
    private VideoLoadTask videoLoadTask;
    private Toolbar toolbar;
    private GoogleAds googleAds;
    private AdView mAdView;

    /**
     * Flips back from the video list to the folder list. vcursor stays open here; it stays the
     * adapter's cursor until the next folder load replaces it.
     */
    public void collapseRows() {
        rowExpanded = false;
        flipper.showPrevious();
    }

    /**
     * Counts the videos whose bucket display name equals bucketName, so buckets with the same name
     * in different places count together. A null cursor throws inside the try and the method
     * returns 0.
     */
    private int countVideosInBucket(final String bucketName) {
        final String searchParams = "bucket_display_name = ?";
        try {
            final ContentResolver resolver = getApplicationContext()
                    .getContentResolver();
            Cursor cursor = resolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null, searchParams, new String[]{bucketName},
                    MediaStore.Video.Media.DATE_TAKEN + " DESC");
            if (cursor.getCount() > 0) {
                final int count = cursor.getCount();
                cursor.close();
                return count;
            } else {
                cursor.close();
                return 0;
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Cancels a video load that has not finished before starting the next. A cancelled load that
     * reaches its isCancelled check closes its cursor rather than overwriting vcursor, so a later
     * tap's result wins.
     */
    public void call_loadVideo_list(String bucketName) {
        if (videoLoadTask != null
                && videoLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            videoLoadTask.cancel(true);
        }
        videoLoadTask = new VideoLoadTask(this);
        // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool lets a
        // folder load and a video load run side by side.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            videoLoadTask.execute(bucketName);
        } else {
            videoLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    bucketName);
        }
    }

    /**
     * Same cancel-then-start pattern as call_loadVideo_list, for the folder list.
     */
    public void call_load_folder() {
        if (folderLoadTask != null
                && folderLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            folderLoadTask.cancel(true);
        }
        folderLoadTask = new FolderLoadTask(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            folderLoadTask.execute();
        } else {
            folderLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    public boolean hasRowExpanded() {
        return rowExpanded;
    }

    @Override
    public void onBackPressed() {
        // Back from the video list returns to the folders and shows an interstitial; back from the
        // folder list closes the screen.
        if (hasRowExpanded()) {
            collapseRows();
            GoogleAds.showInterstitialAd(this, false);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_trim_video);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setTitleTextColor(Color.WHITE);
        GoogleAds.showInterstitialAd(this, false);
        googleAds = new GoogleAds(TrimVideoList.this);
        mAdView = (AdView) findViewById(R.id.adView);
        googleAds.bannerAds(mAdView);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle("Video Cutter");
        // Replaces the toolbar's navigation handling with the same choice onBackPressed makes.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rowExpanded) {
                    collapseRows();
                    GoogleAds.showInterstitialAd(TrimVideoList.this, false);


                } else {

                    finish();
                }

            }
        });


        flipper = (ViewFlipper) findViewById(R.id.fragment_create_gallery_flipper);
        folderListView = (ListView) findViewById(R.id.folder_listview);
        folderListView.setOnItemClickListener(this);
        // Starts on the folder list, matching rowExpanded's initial false.
        flipper.setDisplayedChild(0);
        videoListView = (ListView) findViewById(R.id.video_listview);
        // albums must exist before call_load_folder, because loadAlbums appends to it from the
        // background thread.
        albums = new ArrayList<GalleryPhotoAlbum>();

        call_load_folder();

    }

    @Override
    public void onDestroy() {

        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so cancelling here
        // keeps finished loads from touching views after the screen is gone.
        if ((folderLoadTask != null)
                && (folderLoadTask.getStatus() != AsyncTask.Status.FINISHED)) {
            folderLoadTask.cancel(true);
            folderLoadTask = null;
        }
        if ((videoLoadTask != null)
                && (videoLoadTask.getStatus() != AsyncTask.Status.FINISHED)) {
            videoLoadTask.cancel(true);
            videoLoadTask = null;
        }
        if (vcursor != null) {
            vcursor.close();
        }

        super.onDestroy();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent,
                            final View view, final int position, final long id) {
        // The folder list's adapter is given albums through setData, so the tapped position is
        // used directly as an index into albums.
        call_loadVideo_list(albums.get(position).getBucketName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                if (hasRowExpanded()) {
                    // Going back from the video list through this path shows no interstitial,
                    // unlike onBackPressed.
                    collapseRows();
                } else {
                    // Reached only when no row is expanded, so onBackPressed finishes the
                    // activity.
                    onBackPressed();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    // This task is for loading folders
    private class FolderLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * The activity whose albums and views the task fills.
         */
        final TrimVideoList activity;

        private FolderLoadTask(final TrimVideoList activity) {
            this.activity = activity;
        }

        /**
         * Runs on the background thread, so loadAlbums only queries and appends to albums. The
         * list is bound to a view later, in onPostExecute.
         */
        private Void load_folders() {
            // get the cursor for looking for videos
            loadAlbums(activity);
            return null;
        }

        @Override
        protected final Void doInBackground(final Void... params) {
            return load_folders();
        }

        @Override
        protected final void onPostExecute(final Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread after loadAlbums has returned, so the adapter sees the
            // complete list.
            updateAlbumAdapter(activity);
        }

    }

    private class VideoLoadTask extends AsyncTask<String, Void, Void> {
        final TrimVideoList activity;

        private VideoLoadTask(final TrimVideoList activity) {
            this.activity = activity;
        }

        /**
         * params[0] is the bucket display name passed by call_loadVideo_list. Rows are ordered by
         * title so the list reads alphabetically.
         */
        private Void loadVideos(final String... params) {
            Cursor cursor = null;
            try {
                // Runs off the UI thread; the result is handed over through the shared vcursor
                // field, which onPostExecute and the click handler read. A load that a newer tap
                // cancelled closes its cursor instead.
                cursor = activity
                        .getApplicationContext()
                        .getContentResolver()
                        .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                null,
                                "bucket_display_name = ?", new String[]{params[0]},
                                MediaStore.Video.Media.TITLE + " ASC");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isCancelled()) {
                vcursor = cursor;
            } else if (cursor != null) {
                cursor.close();
            }

            return null;
        }

        @Override
        protected Void doInBackground(final String... params) {
            return loadVideos(params);
        }

        @Override
        protected final void onPostExecute(final Void result) {
            super.onPostExecute(result);
            // fill data to videolistview and enable click event to play the
            // video thumbnail; the earlier folder's cursor is closed, so a query that gave no
            // cursor leaves the list empty
            if (activity.videoListView.getAdapter() != null) {
                ((TodoCursorAdapter) activity.videoListView.getAdapter()).changeCursor(null);
            }
            // When the query gave no cursor, no adapter or click listener is set, but the flipper
            // still moves to the video list below.
            if (vcursor != null) {
                activity.videoListView.setAdapter(new TodoCursorAdapter(
                        activity, vcursor, 0));
                activity.videoListView
                        .setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public final void onItemClick(
                                    final AdapterView<?> parent,
                                    final View view, final int position,
                                    final long id) {
                                // The listener reads vcursor when a video is tapped, not when it
                                // was set, so it follows whichever folder was loaded last.
                                if ((vcursor != null)
                                        && (vcursor.getCount() > 0)) {
                                    if (vcursor.moveToPosition(position)) {
                                        final MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();

                                        // DATA holds the file path that is passed on to TrimVideo
                                        // as "videofilename".
                                        String filename = vcursor
                                                .getString(vcursor
                                                        .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

                                        try {
                                            mediaRetriever
                                                    .setDataSource(filename);
                                            // fails for files without a readable duration
                                            Integer
                                                    .parseInt(mediaRetriever
                                                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                            // Reached only after parseInt succeeds. A missing
                                            // duration makes parseInt throw, and the catch shows
                                            // error_playing instead of opening TrimVideo.
                                            Intent intent = new Intent(activity, TrimVideo.class);
                                            intent.putExtra("videofilename", filename);
                                            activity.startActivity(intent);
                                        } catch (final Exception e) {
                                            e.printStackTrace();
                                            Toast.makeText(
                                                    TrimVideoList.this,
                                                    getResources().getString(
                                                            R.string.error_playing),
                                                    Toast.LENGTH_LONG).show();
                                        } finally {
                                            try {
                                                // Releases the retriever on both paths. A failure to
                                                // release is only logged, so it cannot hide the
                                                // earlier result.
                                                mediaRetriever.release();
                                            } catch (final Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        });

            }
            // change to next display (show VideoList)
            activity.flipper.showNext();
            activity.rowExpanded = true;
        }
    }

    /**
     * Static but acts on the given activity. It runs on FolderLoadTask's background thread and
     * issues one extra count query per bucket. It only appends to albums, so the caller must not
     * read the list until the task finishes.
     */
    static void loadAlbums(TrimVideoList activity) {
        final String[] filePathColumn = {
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DATA
        };
        Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // The provider wraps the selection in parentheses, so this text closes the WHERE clause as
        // "(1)" and appends GROUP BY on the first two projected columns (bucket id and name),
        // giving one row per bucket. Ordering by MAX(date_taken) puts the bucket with the newest
        // video first. When the query throws or gives no cursor, albums stay unchanged.
        final Cursor videoCursor;
        try {
            videoCursor = activity.getApplicationContext().getContentResolver().query(contentUri, filePathColumn, "1) GROUP BY 1,(2", null, "MAX(" + MediaStore.Video.Media.DATE_TAKEN + ") DESC");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (videoCursor == null) {
            return;
        }
        // An empty result skips the loop, but the cursor is still closed below.
        if (videoCursor.moveToFirst()) {
            final int albumnameIndex = videoCursor
                    .getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            final int date_takenIndex = videoCursor
                    .getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
            final int dataIndex = videoCursor
                    .getColumnIndex(MediaStore.Video.Media.DATA);
            // Looked up by name, because the GROUP BY text leaves the projection order as
            // declared.
            final int bucketIdIndex = videoCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
            do {
                String albumname = videoCursor.getString(albumnameIndex);
                final String date_taken = videoCursor.getString(date_takenIndex);
                final String data = videoCursor.getString(dataIndex);
                // The bucket id is read as an int and widened to long.
                final long bucketId = videoCursor.getInt(bucketIdIndex);
                // Buckets with a null or empty display name are left out, because later queries
                // look them up by that name.
                if (albumname != null && albumname.length() > 0) {
                    GalleryPhotoAlbum gpa = new GalleryPhotoAlbum();
                    gpa.setBucketId(bucketId);
                    gpa.setBucketName(albumname);
                    gpa.setDateTaken(date_taken);
                    gpa.setData(data);
                    // For example, a bucket named Camera that holds 12 videos gets a total count
                    // of 12.
                    gpa.setTotalCount(activity.countVideosInBucket(albumname));
                    activity.albums.add(gpa);
                }

            } while (videoCursor.moveToNext());
        }
        videoCursor.close();
    }

    /**
     * Runs on the UI thread. With no albums, the folder list gets no adapter and stays empty.
     */
    static void updateAlbumAdapter(TrimVideoList activity) {
        if (activity.albums.size() > 0) {
            // The adapter is created on the first call only; later calls reuse it and pass the
            // same albums list again.
            if (activity.albumAdapter == null) {
                activity.albumAdapter = new GalleryAlbumAdapter(activity);
            } else {
                activity.albumAdapter.notifyDataSetChanged();
            }
            activity.albumAdapter.setData(activity.albums);
            // Setting the adapter again makes the list rebuild its rows from the data just set.
            activity.folderListView.setAdapter(activity.albumAdapter);
        }
    }


}
