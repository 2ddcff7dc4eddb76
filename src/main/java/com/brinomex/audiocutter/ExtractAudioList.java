/*
 * Lists the device's video folders from MediaStore, each with its video count, and then the videos
 * of a tapped folder. Tapping a video opens ExtractAudio with that video's path. Two background
 * tasks do the queries. LoadFoldersTask fills albums and then binds the folder list.
 * LoadVideosTask stores the folder's cursor in videoCursor and then flips the ViewFlipper to the
 * video list. rowExpanded records which list is showing, so back and home return to the folders.
 * Starting a load of either kind cancels one of the same kind that is still running.
 */
package com.brinomex.audiocutter;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ExtractAudioList extends AppCompatActivity implements AdapterView.OnItemClickListener {


    Set<ProcessGalleryFile> processedFiles = new HashSet<>();
	/**
	 * Replaced on each call_load_folder; onDestroy cancels it if it has not finished.
	 */
	private LoadFoldersTask folderLoadTask;

	private LoadVideosTask videoLoadTask;
	/**
	 * Written on the background thread by LoadVideosTask, then read on the UI thread by
	 * onPostExecute and the video click listener; onDestroy closes it.
	 */
	private Cursor videoCursor = null;
	private ListView videoListView = null;

	/**
	 * True while flipper shows the video list (child 1), false while it shows the folders (child
	 * 0).
	 */
	private boolean rowExpanded = false;
	private GalleryAlbumAdapter albumAdapter;


	/**
	 * Filled by loadFolders with one entry per named bucket; its order is the folder list's order,
	 * which onItemClick relies on.
	 */
	private ArrayList<GalleryPhotoAlbum> albums;
	private ViewFlipper flipper;

	/**
	 * Counts videos whose bucket display name equals bucket, so folders in different paths that
	 * share a name are counted together. Any exception is printed and the count stays 0.
	 */
	private int countVideosInFolder(final String bucket) {
		int count = 0;
		try {
			final String[] projection = null;
			final String selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
			final String[] selectionArgs = new String[]{bucket};
			final String sortOrder = MediaStore.Video.Media.DATE_TAKEN + " DESC";
			final android.content.ContentResolver contentResolver = getApplicationContext().getContentResolver();
			final Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
			if (cursor.getCount() > 0) {
				count = cursor.getCount();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	public void call_loadVideo_list(String bucket){

		// With cancel(true), loadVideos sees isCancelled and closes its own cursor, so an older
		// tap cannot overwrite videoCursor.
		if (videoLoadTask != null && videoLoadTask.getStatus() != AsyncTask.Status.FINISHED)
			videoLoadTask.cancel(true);

		videoLoadTask = new LoadVideosTask(this);

		// From Honeycomb on, the thread pool lets folder and video loads run at the same time
		// instead of queuing on the serial default executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			videoLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,bucket);
		else
			videoLoadTask.execute(bucket);

	}
	public void call_load_folder(){

		if (folderLoadTask != null && folderLoadTask.getStatus() != AsyncTask.Status.FINISHED)
			folderLoadTask.cancel(true);

		folderLoadTask = new LoadFoldersTask(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			folderLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			folderLoadTask.execute();

	}

	/**
	 * Returns to the folder list; videoCursor stays open until the next load replaces it or
	 * onDestroy closes it.
	 */
	public void collapseRows() {
		rowExpanded = false;
		flipper.showPrevious();
	}

	public boolean hasRowExpanded() {
		return rowExpanded;
	}


	@Override
	public void onBackPressed(){
		// Back first leaves the video list and only finishes the activity from the folder list.
		if(rowExpanded){
			collapseRows();
		}else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extract_audio_list);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		flipper = findViewById(R.id.fragment_create_gallery_flipper);

		folderListView = findViewById(R.id.folder_listview);
		folderListView.setOnItemClickListener(this);

		// Child 0 is the folder list.
		flipper.setDisplayedChild(0);

		videoListView = findViewById(R.id.video_listview);

		// Must exist before call_load_folder, since the background task appends to it.
		albums = new ArrayList();

		getSupportActionBar().setTitle(getString(R.string.video_to_audio));

		call_load_folder();


	}

	@Override
	public void onDestroy()
	{
		// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so no list update
		// reaches the destroyed activity.
		if (folderLoadTask != null && folderLoadTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			folderLoadTask.cancel(true);
			folderLoadTask = null;
		}

		if (videoLoadTask != null && videoLoadTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			videoLoadTask.cancel(true);
			videoLoadTask = null;
		}

		if (videoCursor != null)
			videoCursor.close();

		super.onDestroy();
	}


	/* Displays the list of Folders */
	private ListView folderListView;


	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// position indexes albums directly because the adapter was given this same list.
		call_loadVideo_list(albums.get(position).getBucketName());
	}

	private class LoadFoldersTask extends AsyncTask
	{
		final private ExtractAudioList activity;

		private LoadFoldersTask(ExtractAudioList activity) {
			this.activity = activity;
		}


		@Override
		protected final Object doInBackground(final Object... params) {
			loadFolders(this.activity);
			return null;
		}

		@Override
		protected final void onPostExecute(final Object object) {
			super.onPostExecute(object);
			// Runs on the UI thread after loadFolders has finished appending.
			updateFolderList(this.activity);
		}
	}

	/**
	 * Runs on a background thread. It appends to activity.albums and never clears it. When the
	 * query throws or gives no cursor, albums stay unchanged.
	 */
	static void loadFolders(ExtractAudioList activity) {
		final android.content.ContentResolver contentResolver = activity.getApplicationContext().getContentResolver();
		// DATA gives the path of one video in each group.
		final String[] projection = {MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATA};
		final Uri images = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		final Cursor cursor;
		try {
			// The selection closes the WHERE clause early to group the rows by bucket
			cursor = contentResolver.query(images, projection, "1) GROUP BY 1,(2", null, "MAX(datetaken) DESC");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (cursor == null)
			return;
		// An empty result skips the loop and adds no albums.
		if (cursor.moveToFirst()) {
			final int BUCKET_DISPLAY_NAME = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
			final int DATE_TAKEN = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
			final int DATA = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
			final int BUCKET_ID = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
			do {
				String bucket = cursor.getString(BUCKET_DISPLAY_NAME);
				String date = cursor.getString(DATE_TAKEN);
				String data = cursor.getString(DATA);
				// The bucket id is read as an int and widened to long.
				long bucketId = cursor.getInt(BUCKET_ID);
				// Rows with a null or empty folder name are left out.
				if (bucket != null && bucket.length() > 0) {
					final GalleryPhotoAlbum galleryPhotoAlbum = new GalleryPhotoAlbum();
					galleryPhotoAlbum.setBucketId(bucketId);
					galleryPhotoAlbum.setBucketName(bucket);
					galleryPhotoAlbum.setDateTaken(date);
					galleryPhotoAlbum.setData(data);
					// Issues one extra query per folder, on this background thread.
					galleryPhotoAlbum.setTotalCount(activity.countVideosInFolder(bucket));
					activity.albums.add(galleryPhotoAlbum);
				}
			}
			while (cursor.moveToNext());
		}
		cursor.close();
	}

	/**
	 * With no albums the list keeps its old adapter or none. The adapter is created once and
	 * reused on later loads, then given albums again and re-set on the list.
	 */
	static void updateFolderList(ExtractAudioList activity) {
		if (activity.albums.size() > 0) {
			if (activity.albumAdapter == null) {
				activity.albumAdapter = new GalleryAlbumAdapter(activity);
			} else {
				activity.albumAdapter.notifyDataSetChanged();
			}
			activity.albumAdapter.setData(activity.albums);
			activity.folderListView.setAdapter(activity.albumAdapter);
		}
	}


	private class LoadVideosTask extends AsyncTask<String,Void,Object>
	{

		private final ExtractAudioList activity;

		private LoadVideosTask(ExtractAudioList activity) {
			this.activity = activity;
		}

		/**
		 * bucket[0] is the folder display name. On an exception, videoCursor is null. A load that a
		 * newer tap cancelled closes its cursor instead of handing it on.
		 */
		private Void loadVideos(final String... bucket) {
			Cursor cursor = null;
			try {
				final String[] projection = null;
				final String selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
				final String[] selectionArgs = new String[]{bucket[0]};
				// Title order is the list order, so a list position is also the cursor row used by
				// the click listener.
				final String sortOrder = MediaStore.Video.Media.TITLE + " ASC";
				final android.content.ContentResolver contentResolver = activity.getApplicationContext().getContentResolver();
				cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!isCancelled())
				activity.videoCursor = cursor;
			else if (cursor != null)
				cursor.close();
			return null;
		}

		@Override
		protected final Object doInBackground(final String... params) {
			return loadVideos(params);
		}

		@Override
		protected final void onPostExecute(final Object object) {
			super.onPostExecute(object);
			// The adapter always takes this folder's cursor, even an empty or missing one, so no
			// earlier folder's videos stay listed; the earlier cursor is closed.
			if (activity.videoListView.getAdapter() != null)
				((TodoCursorAdapter) activity.videoListView.getAdapter()).changeCursor(null);
			activity.videoListView.setAdapter(new TodoCursorAdapter(activity, activity.videoCursor, 0));
			// The listener reads activity.videoCursor at click time, so it always follows the most
			// recently loaded folder.
			activity.videoListView.setOnItemClickListener(new VideoItemClickListener(this));
			// Shows the video list and marks it, so back and home collapse it instead of
			// finishing.
			activity.flipper.showNext();
			activity.rowExpanded = true;
		}


		class VideoItemClickListener implements android.widget.AdapterView.OnItemClickListener {

			final LoadVideosTask loadTask;
			VideoItemClickListener(LoadVideosTask loadVideosTask) {
				loadTask = loadVideosTask;
			}

			@Override
			public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// A missing or empty cursor ignores the tap.
				if (loadTask.activity.videoCursor != null && loadTask.activity.videoCursor.getCount() > 0) {
					if (loadTask.activity.videoCursor.moveToPosition(position)) {
						String data = loadTask.activity.videoCursor.getString(loadTask.activity.videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
						final Intent intent = new Intent(loadTask.activity, ExtractAudio.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The extra "videofilename" carries the video's DATA path.
						intent.putExtra("videofilename", data);
						loadTask.activity.startActivity(intent);
					}
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){

			case android.R.id.home:
				// From the folder list, this falls through to onBackPressed, which finishes the
				// activity.
				if(hasRowExpanded()){
					collapseRows();
				}else {
					onBackPressed();
				}
				return true;

		}
		return super.onOptionsItemSelected(item);
	}
}
