/*
 * Queries MediaStore for the external audio files, sorted by title, and shows the titles in a list
 * backed by that cursor, or the no-record view when the query finds nothing. A tap moves the same
 * cursor to the tapped position, reads the file path and opens RingdroidEditActivity for a result.
 * The cursor stays open for the adapter and is closed in onDestroy.
 */
package com.brinomex.audiocutter.cutter;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brinomex.audiocutter.R;

/**
 * Lists the audio files that MediaStore knows by title. Choosing one opens RingdroidEditActivity
 * the way the audio results' cut item does.
 */
public class RingdroidSelectActivity extends AppCompatActivity {
    private static final int REQUEST_CODE_EDIT = 1;

    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringdroid_select);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.audio_cutter));
        toolbar.setNavigationOnClickListener(v -> finish());

        // The cursor adapter requires the _ID column; DATA gives the path handed to the editor.
        cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE},
                null, null, MediaStore.Audio.Media.TITLE + " ASC");
        findViewById(R.id.relnoRecord).setVisibility(cursor.getCount() == 0 ? View.VISIBLE : View.GONE);

        ListView listView = (ListView) findViewById(R.id.ex_audio_listview);
        listView.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
                new String[]{MediaStore.Audio.Media.TITLE}, new int[]{android.R.id.text1}, 0));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (cursor.moveToPosition(position)) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                // Parsing a bare path gives a Uri whose getPath returns that path again, which is
                // what the editor reads from its data.
                Intent intent = new Intent("android.intent.action.EDIT", Uri.parse(path));
                intent.putExtra("was_get_content_intent", false);
                intent.setClassName("com.brinomex.audiocutter", "com.brinomex.audiocutter.cutter.RingdroidEditActivity");
                startActivityForResult(intent, REQUEST_CODE_EDIT);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Closed here and not earlier because the list reads its rows from this cursor for as long
        // as the screen exists.
        cursor.close();
        super.onDestroy();
    }
}
