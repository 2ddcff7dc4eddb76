/*
 * Lists videos from MediaStore whose bucket is named "video cutter", newest first, with a per-row
 * popup to play, share, extract audio, delete or show the name. A background task runs the query
 * and stores the result in the single cursor field. The list adapter, the click listeners and the
 * menu handler all read that field, moving it to a row before reading its DATA column. A load
 * starts in onCreateView and again after each delete, and starting one cancels a load that is
 * still running.
 */
package com.brinomex.audiocutter;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.IOException;

public class ResultTrimVideo extends Fragment {

    /**
     * Static, so each onCreateView points it at the newly inflated list.
     */
    private static ListView trim_video_listview;
    RelativeLayout relnoRecord;
    /**
     * Replaced by each load that finishes without being cancelled, and closed in onDestroy.
     */
    private Cursor cursor = null;

    /**
     * Reads the DATA column at the cursor's current row, so the caller must first move the cursor
     * to the chosen row; onContextPopupMenu does this.
     */
    boolean optionMenuEvent(ResultTrimVideo fragment, MenuItem item) {
        final String Video_Path = fragment.cursor.getString(fragment.cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

        switch (item.getItemId()) {
            case R.id.menu_play:
                Intent videoIntent = new Intent(fragment.getActivity(), PlayVideoActivity.class);
                videoIntent.putExtra("video_path", Video_Path);
                fragment.startActivity(videoIntent);
                return true;

            case R.id.menu_share:
                Intent newIntent = new Intent();
                newIntent.setAction(Intent.ACTION_SEND);
                newIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
                        (!Video_Path.startsWith("file") && !Video_Path.startsWith("content")
                                && !Video_Path.startsWith("FILE") && !Video_Path.startsWith("CONTENT")) ? "file://" + Video_Path : Video_Path));
                newIntent.setType("video/*");
                fragment.startActivity(Intent.createChooser(newIntent,
                        fragment.getResources().getString(R.string.share_file)));
                return true;

            case R.id.menu_extract:
                Intent go = new Intent(fragment.getActivity(), ExtractAudio.class);
                go.putExtra("videofilename", Video_Path);
                fragment.startActivity(go);
                return true;

            case R.id.menu_delete:
                AlertDialog.Builder alertDelete = new AlertDialog.Builder(fragment.getActivity());
                alertDelete.setTitle("Confirm Delete...");
                alertDelete.setMessage("Are you sure you want delete this?");

                // The path is captured now, because the cursor may point elsewhere by the time the
                // user confirms.
                String filePath = Video_Path;

                alertDelete.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File fileDelete = new File(filePath);

                        // The media row is removed only after File.delete succeeds; then the list
                        // is reloaded.
                        if (fileDelete.delete()) {
                            deleteFileFromMediaStore(fragment.getActivity(), fragment.getActivity().getContentResolver(), fileDelete);

                            call_loadVideo_list("video cutter");

                            // The reload has only started, so this count comes from the cursor
                            // held before it finishes. onPostExecute sets the view again once the
                            // new cursor arrives.
                            if (cursor.getCount() == 0) {
                                relnoRecord.setVisibility(View.VISIBLE);
                            } else {
                                relnoRecord.setVisibility(View.GONE);
                            }
                        } else {
                            Toast.makeText(fragment.getActivity(), "deleted failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                alertDelete.setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                alertDelete.show();
                return true;

            case R.id.menu_info:
                File fileInfo = new File(Video_Path);

                android.app.AlertDialog.Builder alertInfo = new android.app.AlertDialog.Builder(fragment.getActivity());
                alertInfo.setTitle(fragment.getString(R.string.info));
                alertInfo.setMessage(fileInfo.getName())
                        .setCancelable(false)
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                android.app.AlertDialog alertDialog = alertInfo.create();
                alertDialog.show();
                return true;

            default:
                return false;
        }
    }

    /**
     * Same matching as in the audio list: the canonical path first, then the absolute path if
     * nothing matched and the two differ.
     */
    public static void deleteFileFromMediaStore(final FragmentActivity activity, final ContentResolver contentResolver, final File file) {
        String canonicalPath;

        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final Uri uri = MediaStore.Files.getContentUri("external");
            int result = contentResolver.delete(uri,
                    MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});

            // Nothing removed by canonical path: retry with the absolute path if it differs.
            if (result == 0 && !file.getAbsolutePath().equals(canonicalPath)) {
                contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?",
                        new String[]{file.getAbsolutePath()}
                );
            }
        }
    }

    /**
     * An unfinished load is cancelled, possibly with an interrupt. The task checks isCancelled and
     * closes its own cursor instead of storing it, so only the newest load replaces the field.
     */
    void call_loadVideo_list(String folderName) {

        if (getCursorDataAsync != null && getCursorDataAsync.getStatus() != AsyncTask.Status.FINISHED) {
            getCursorDataAsync.cancel(true);
        }
        getCursorDataAsync = new getCursorData();

        // THREAD_POOL_EXECUTOR runs the load in the pool rather than on the serial executor that
        // plain execute uses from HONEYCOMB on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getCursorDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, folderName);
        } else {
            getCursorDataAsync.execute(folderName);
        }
    }

    private getCursorData getCursorDataAsync;

    private class getCursorData extends AsyncTask<String, Void, Object> {

        /**
         * Rows are matched on BUCKET_DISPLAY_NAME, newest DATE_TAKEN first. A failed query leaves
         * no cursor and only prints the error; a load that a newer one cancelled closes its cursor
         * instead of handing it on.
         */
        private Void getCursorData(String... params) {
            // Stays null if the query throws, which onPostExecute treats the same as an empty
            // result.
            Cursor loaded = null;
            try {
                loaded = getActivity().getApplicationContext().getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?",
                        new String[]{params[0]}, MediaStore.Video.Media.DATE_TAKEN + " DESC");
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            if (!isCancelled()) {
                cursor = loaded;
            } else if (loaded != null) {
                loaded.close();
            }
            return null;
        }

        @Override
        protected final String doInBackground(String[] params) {
            return String.valueOf(getCursorData(params));
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Runs on the main thread, so the views can be changed here.
            if (cursor == null || cursor.getCount() == 0) {
                relnoRecord.setVisibility(View.VISIBLE);
            } else {
                relnoRecord.setVisibility(View.GONE);
            }

            // The earlier list's cursor is closed before the list takes the new one.
            if (trim_video_listview.getAdapter() != null) {
                ((TodoCursorAdapterPopup) trim_video_listview.getAdapter()).changeCursor(null);
            }
            // The adapter and listeners are attached only when rows exist; otherwise the list is
            // cleared.
            if (cursor != null && cursor.getCount() > 0) {
                trim_video_listview.setAdapter(new TodoCursorAdapterPopup(getActivity(), cursor, 0));

                trim_video_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The tap moves the shared cursor to the tapped position and reads that
                        // row's path.
                        if (cursor != null && cursor.getCount() > 0) {
                            if (cursor.moveToPosition(position)) {
                                String Video_path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                Intent videoIntent = new Intent(getContext(), PlayVideoActivity.class);
                                videoIntent.putExtra("video_path", Video_path);
                                startActivity(videoIntent);
                            }
                        }
                    }
                });

                trim_video_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, final long id) {
                        // A long press opens the same popup, anchored to the row's more view.
                        onContextPopupMenu(view.findViewById(R.id.video_more), position);
                        return true;
                    }
                });

            } else {
                trim_video_listview.setAdapter(null);
            }
        }
    }

    public void onContextPopupMenu(View view, final int position) {
        // The popup offers the trim-video menu and sends the chosen item to optionMenuEvent for
        // this position.
        PopupMenu popup = new PopupMenu(getActivity(), view);
        popup.getMenuInflater().inflate(R.menu.menu_result_trim_video, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuClick) {
                // A redraw since the popup opened may have moved the shared cursor to another row.
                cursor.moveToPosition(position);
                return optionMenuEvent(ResultTrimVideo.this, menuClick);
            }
        });
        popup.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.result_trim_video, container, false);

        trim_video_listview = root.findViewById(R.id.trim_video_listview);

        relnoRecord = root.findViewById(R.id.relnoRecord);

        // Returns before the query finishes; the list fills in onPostExecute.
        call_loadVideo_list("video cutter");

        return root;
    }

    @Override
    public void onDestroy() {
        // Only the cursor held in the field is closed; a cancelled load has already closed its
        // own.
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }

    /**
     * Deletes the file only, leaving MediaStore as it is, and reports the outcome in a toast.
     */
    public void removeFile(String result) {
        File myFile = new File(result);
        if (myFile.delete()) {
            Toast.makeText(getActivity(), getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.sorry_unable_to_delete), Toast.LENGTH_SHORT).show();
        }
    }
}
