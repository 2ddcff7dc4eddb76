/*
 * Lists the audio files found in the ringtones folder under external storage and acts on one of
 * them at a time. fileNames and filePaths are loaded together from that folder, and a row position
 * indexes both lists. A row's more button goes through onContextPopupMenu to handleMenuItem, which
 * can open the file in the editor, delete it, show its name, make it the default ringtone or share
 * it. A plain row tap hands the file to an external player. The lists are reloaded after a delete
 * and whenever the editor returns.
 */
package com.brinomex.audiocutter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ResultTrimAudio extends Fragment {
    /**
     * Request code sent with the editor intent; onActivityResult reloads the folder only when this
     * code comes back.
     */
    private static final int REQUEST_CODE_EDIT = 1;
    ListView listView;
    ResultTrimAudioAdapter adapter;
    /**
     * Created in onCreateView and released in onDestroyView, so it lives only as long as the view.
     */
    MediaPlayer player;
    RelativeLayout relnoRecord;
    /**
     * Holds names for display; handleMenuItem and the row tap read filePaths at the same position,
     * so both lists must be reloaded together from the same folder to stay in step.
     */
    ArrayList<String> fileNames = new ArrayList<>();
    ArrayList<String> filePaths = new ArrayList<>();
    private boolean mWasGetContentIntent;

    /**
     * Folder read when the view is created, after a delete and after an edit.
     */
    String ringtonesDir = Environment.getExternalStorageDirectory().toString() + "/media/audio/ringtones";

    /**
     * Handles the popup choice for the row at position, whose path is read once up front. Each
     * matched item id returns true, even when the action inside fails or only asks for a
     * permission. An unmatched id returns false, so the popup does not treat it as consumed.
     */
    private boolean handleMenuItem(final MenuItem item, final int position) {
        final String filePath = filePaths.get(position);
        int itemId = item.getItemId();

        if (itemId == R.id.menu_cut) {
            try {
                // The path goes in as the intent data, and the editor class is named explicitly
                // below, so no app chooser is shown.
                final Intent intent = new Intent("android.intent.action.EDIT", Uri.parse(filePath));
                try {
                    // The flag is computed from this intent's own action, EDIT, and then sent to
                    // the editor as an extra.
                    this.mWasGetContentIntent = intent.getAction().equals("android.intent.action.GET_CONTENT");
                } catch (Exception ignored) {
                }
                try {
                                intent.putExtra("was_get_content_intent", this.mWasGetContentIntent);
                                intent.setClassName("com.brinomex.audiocutter", "com.brinomex.audiocutter.cutter.RingdroidEditActivity");
                                // The editor's return lands in onActivityResult under
                                // REQUEST_CODE_EDIT. If the start fails, only a log line is
                                // written.
                                startActivityForResult(intent, REQUEST_CODE_EDIT);
                            } catch (Exception e) {
                                try {
                                    Log.e("Ringdroid", "Couldn't start editor");
                                } catch (Exception ignored) {
                                }
                            }

            }catch (Exception ignore){

            }
            return true;
        } else if (itemId == R.id.menu_delete) {
            // The file is deleted only after the user confirms. With setCancelable(false), the
            // dialog closes only through one of its buttons.
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle("Confirm Delete...");
            alert.setMessage("Are you sure you want delete this?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", (dialog, which) -> {
                        File fileDelete = new File(filePath);

                        // The MediaStore row is removed only once the file itself is gone. If
                        // File.delete returns false, the lists stay untouched and a toast is
                        // shown.
                        if (fileDelete.delete()) {
                            deleteFileFromMediaStore(getActivity(), getActivity()
                                    .getApplicationContext()
                                    .getContentResolver(), fileDelete);

                            // Both lists are rebuilt and a fresh adapter is set, so row positions
                            // match what is now in the folder.
                            fileNames = FileUtils.getFileList(ringtonesDir);
                            filePaths = FileUtils.getFilePathList(ringtonesDir);

                            adapter = new ResultTrimAudioAdapter(ResultTrimAudio.this,
                                    getActivity().getApplicationContext(), fileNames);
                            listView.setAdapter(adapter);

                            // The no-record view is shown when the folder is now empty, and hidden
                            // otherwise.
                            if (fileNames.size() == 0) {
                                relnoRecord.setVisibility(View.VISIBLE);
                            } else {
                                relnoRecord.setVisibility(View.GONE);
                            }
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.sorry_unable_to_delete), Toast.LENGTH_SHORT).show();
                        }
                    }).setNegativeButton("No", (dialog, which) -> dialog.cancel());

            AlertDialog alertDialog = alert.create();
            alertDialog.show();
            return true;
        } else if (itemId == R.id.menu_info) {
            // Shows only the file's name.
            File fileInfo = new File(filePath);

            AlertDialog.Builder alertInfo = new AlertDialog.Builder(getActivity());
            alertInfo.setTitle(getString(R.string.info));
            alertInfo.setMessage(fileInfo.getName())
                    .setCancelable(false)
                    .setNegativeButton(android.R.string.cancel, (dialog, id) -> dialog.cancel());
            AlertDialog alertDialog = alertInfo.create();
            alertDialog.show();
            return true;
        } else if (itemId == R.id.menu_set_as_ring_tone) {
            // From API 23, setting the default ringtone needs the WRITE_SETTINGS grant. Without
            // it, the user is sent to that system screen and nothing changes this time; the menu
            // item has to be chosen again after granting. Below API 23, the same steps run in the
            // else branch with no check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (!Settings.System.canWrite(getActivity())){
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:com.brinomex.audiocutter"));
                    startActivity(intent);

                    Toast.makeText(getActivity(), "Please allow this permission after access to changed Ringtones", Toast.LENGTH_SHORT).show();
                }
                else {

                    File ringtoneFile = new File(filePath);

                    long size = ringtoneFile.length();
                    String fileNameValue = ringtoneFile.getName();
                    // The title is the name up to its last dot, so "tone.mp3" becomes "tone". The
                    // name must contain a dot: with none, lastIndexOf gives -1 and substring
                    // throws.
                    String fileNameWithOutExt = fileNameValue.substring(0, fileNameValue.lastIndexOf("."));
                    String mimeType = "audio/*";

                    if (filePath.endsWith(".m4a")) {
                        mimeType = "audio/mp4a-latm";
                    } else if (filePath.endsWith(".wav")) {
                        mimeType = "audio/wav";
                    } else if (filePath.endsWith(".mp3")) {
                        mimeType = "audio/mpeg";
                    } else if (filePath.endsWith(".aac")) {
                        mimeType = "audio/aac";
                    } else {
                        mimeType = "audio/mpeg";
                    }

                    Resources res = getResources();
                    String artist = (String) res.getText(R.string.artist_name);

                    // Uri.fromFile stores the absolute path, so this gives the absolute path used
                    // to choose the content URI.
                    File filerRingtone = new File(Uri.fromFile(new File(filePath)).getPath());

                    ContentValues values = new ContentValues();
                    // Describes a new audio row flagged as a ringtone and not as a notification or
                    // alarm. DATA points the row at the file on disk.
                    values.put(MediaStore.MediaColumns.DATA, filePath);
                    values.put(MediaStore.MediaColumns.TITLE, fileNameWithOutExt);
                    values.put(MediaStore.MediaColumns.SIZE, size);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                    values.put(MediaStore.Audio.Media.ARTIST, artist);
                    values.put(MediaStore.Audio.Media.DURATION, 230);
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, true);

                    // getContentUriForPath picks the internal or external audio table from the
                    // path.
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(filerRingtone.getAbsolutePath());
                    Uri newUri = getActivity().getContentResolver().insert(uri, values);
                    // A refused insert gives no row, so the default ringtone stays as it was.
                    if (newUri == null) {
                        Toast.makeText(getActivity(), getString(R.string.ringtone_not_changed), Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    // The newly inserted row, not the file path, becomes the system default
                    // ringtone.
                    RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, newUri);

                    Toast.makeText(getActivity(), getString(R.string.ringtone_changed), Toast.LENGTH_SHORT).show();
                }

            } else {
                // Same steps as the API 23 branch, without the write-settings check.
                File ringtoneFile = new File(filePath);

                long size = ringtoneFile.length();
                String fileNameValue = ringtoneFile.getName();
                String fileNameWithOutExt = fileNameValue.substring(0, fileNameValue.lastIndexOf("."));
                String mimeType = "audio/*";

                if (filePath.endsWith(".m4a")) {
                    mimeType = "audio/mp4a-latm";
                } else if (filePath.endsWith(".wav")) {
                    mimeType = "audio/wav";
                } else if (filePath.endsWith(".mp3")) {
                    mimeType = "audio/mpeg";
                } else if (filePath.endsWith(".aac")) {
                    mimeType = "audio/aac";
                } else {
                    mimeType = "audio/mpeg";
                }

                Resources res = getResources();
                String artist = (String) res.getText(R.string.artist_name);

                File filerRingtone = new File(Uri.fromFile(new File(filePath)).getPath());

                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, filePath);
                values.put(MediaStore.MediaColumns.TITLE, fileNameWithOutExt);
                values.put(MediaStore.MediaColumns.SIZE, size);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                values.put(MediaStore.Audio.Media.ARTIST, artist);
                values.put(MediaStore.Audio.Media.DURATION, 230);
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                values.put(MediaStore.Audio.Media.IS_MUSIC, true);

                Uri uri = MediaStore.Audio.Media.getContentUriForPath(filerRingtone.getAbsolutePath());
                Uri newUri = getActivity().getContentResolver().insert(uri, values);
                if (newUri == null) {
                    Toast.makeText(getActivity(), getString(R.string.ringtone_not_changed), Toast.LENGTH_SHORT).show();
                    return true;
                }

                RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, newUri);

                Toast.makeText(getActivity(), getString(R.string.ringtone_changed), Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (itemId != R.id.menu_share) {
            return false;
        } else {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
            shareIntent.setType("audio/*");
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_file)));
            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loads both lists, attaches the adapter and shows the no-record view when the folder is
        // empty.
        View root = inflater.inflate(R.layout.result_ex_audio, container, false);

        this.listView = root.findViewById(R.id.ex_audio_listview);

        relnoRecord = root.findViewById(R.id.relnoRecord);

        fileNames = FileUtils.getFileList(ringtonesDir);
        filePaths = FileUtils.getFilePathList(ringtonesDir);

        this.adapter = new ResultTrimAudioAdapter(ResultTrimAudio.this,
                getActivity().getApplicationContext(), fileNames);

        if (fileNames.isEmpty()){
            relnoRecord.setVisibility(View.VISIBLE);
        } else {
            relnoRecord.setVisibility(View.GONE);
        }

        // Created here and released in onDestroyView.
        player = new MediaPlayer();

        this.listView.setAdapter(adapter);

        listView.setOnItemClickListener((adapter, view, position, id) -> {

            // Allow handing a file:// uri to the external player
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    // The method is hidden from the public API, so it is reached through
                    // reflection. It relaxes the process-wide StrictMode VM policy. If the call
                    // fails, the stack trace is printed and the player is still started.
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            // Any app that handles ACTION_VIEW for audio can open the tapped file.
            i.setDataAndType(Uri.fromFile(new File(filePaths.get(position))), "audio/*");
            startActivity(i);
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the player created in onCreateView; the next onCreateView makes a new one.
        player.release();
        super.onDestroyView();
    }

    /**
     * Removes MediaStore Files rows whose DATA column equals the file's path. The canonical path
     * is tried first; if canonicalizing throws, the absolute path is used instead. Below HONEYCOMB
     * it does nothing.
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
            // The return value is the number of rows removed, and it decides whether the retry
            // below runs.
            int result = contentResolver.delete(uri,
                    MediaStore.Files.FileColumns.DATA + "=?", new String[]{
                            canonicalPath});

            // Nothing removed by canonical path: retry with the absolute path if it differs.
            if (result == 0 && !file.getAbsolutePath().equals(canonicalPath)) {
                contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?",
                        new String[]{
                                file.getAbsolutePath()}
                );
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Reloads whatever the result code is, so a cancelled edit also refreshes the list.
        if (requestCode == REQUEST_CODE_EDIT) {
            // Same value as the ringtonesDir field.
            String ringtonesDir = Environment.getExternalStorageDirectory().toString() + "/media/audio/ringtones";

            fileNames = FileUtils.getFileList(ringtonesDir);
            filePaths = FileUtils.getFilePathList(ringtonesDir);

            // A new adapter over the reloaded names keeps row positions in step with the new
            // filePaths.
            adapter = new ResultTrimAudioAdapter(ResultTrimAudio.this,
                    getActivity().getApplicationContext(), fileNames);
            listView.setAdapter(adapter);

            adapter.notifyDataSetChanged();

        }
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    /**
     * Called by the adapter's more button. The position is captured in the listener, so
     * handleMenuItem acts on the row that opened the popup.
     */
    @SuppressLint("NewApi")
    public void onContextPopupMenu(View view, final int position) {

            PopupMenu popup = new PopupMenu(getActivity(), view);

            popup.getMenuInflater().inflate(R.menu.menu_result_trim_audio, popup.getMenu());

            popup.setOnMenuItemClickListener(menuClick -> handleMenuItem(menuClick, position));
            popup.show();
    }
}
