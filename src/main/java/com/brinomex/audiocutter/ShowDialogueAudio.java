package com.brinomex.audiocutter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

@SuppressLint("NewApi")
public class ShowDialogueAudio extends Activity {

	Button cancelButton, ringtoneButton, playButton;
	TextView infoView;
	/**
	 * Set once in onCreate; each listener reads it at click time, which comes after onCreate has
	 * filled it.
	 */
	String filePath;
	
		
	
    class CancelClickListener implements View.OnClickListener {
    	final ShowDialogueAudio owner;
    	
    	CancelClickListener(ShowDialogueAudio activity) {
    		owner = activity;
    	}
    	
		public final void onClick(View v) {		
            owner.finish();
		}
    }
    
    class NoOpClickListener implements View.OnClickListener {
		public final void onClick(View v) {
			//Do nothing
		}
		    	
    }
    
    class SetRingtoneClickListener implements View.OnClickListener {
    	final ShowDialogueAudio owner;
    	
    	SetRingtoneClickListener(ShowDialogueAudio activity) {
    		owner = activity;
    	}
    	
	/**
	 * MainActivity is opened and this screen finished whether or not the insert succeeded, because
	 * setRingtone reports failure only through a toast.
	 */
	public final void onClick(View v) {
                	setRingtone(owner, owner.filePath);
	               owner.startActivity(new Intent(owner, MainActivity.class));
                owner.finish();
		}
    }
    
    /**
     * Inserts a row flagged as ringtone and music but not notification or alarm. On success it
     * sets the returned URI as the default ringtone; either outcome ends in a toast.
     */
    static void setRingtone(ShowDialogueAudio owner, String filePath)
	{
		// The stored duration is this fixed value, not one read from the file.
		int defaultDuration = 230;
		
		File sourceFile = new File(filePath);
		long fileSize = sourceFile.length();
		
		String fileName = sourceFile.getName();
		// The title is the name up to its last dot, so "beat.remix.mp3" gives "beat.remix"; the
		// name must contain a dot, since lastIndexOf gives -1 otherwise and substring throws.
		String title = fileName.substring(0, fileName.lastIndexOf("."));
		String mimeType = "audio/mpeg", artist = "" + owner.getResources().getText(R.string.artist_name);
		int durationMill = defaultDuration;
		

		// The MIME type follows the extension; an extension not listed keeps the audio/mpeg
		// default.
		if (filePath.endsWith(".m4a"))
			mimeType = "audio/mp4a-latm";
		else if (filePath.endsWith(".wav"))
			mimeType = "audio/wav";
		else if (filePath.endsWith(".mp3"))
			mimeType = "audio/mpeg";
		else if (filePath.endsWith(".aac"))
			mimeType = "audio/aac";
		
		// These steps come back to filePath as an absolute path, which serves only to let
		// getContentUriForPath choose the internal or external audio table.
		Uri sourceUri = Uri.fromFile(new File(filePath));
		File folder = new File(sourceUri.getPath());
		File newSoundFile = new File(folder.getAbsolutePath());

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, filePath);
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.SIZE, fileSize);
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
		values.put(MediaStore.Audio.Media.ARTIST, artist);
		values.put(MediaStore.Audio.Media.DURATION, durationMill);
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, true);

		Uri uri = MediaStore.Audio.Media.getContentUriForPath(newSoundFile.getAbsolutePath());
        Uri newUri = owner.getContentResolver().insert(uri, values);
        // A refused insert gives no row, so the default ringtone stays as it was.
        if (newUri == null) {
            Toast.makeText(owner, owner.getString(R.string.ringtone_not_changed), Toast.LENGTH_SHORT).show();
            return;
        }
        RingtoneManager.setActualDefaultRingtoneUri(owner, RingtoneManager.TYPE_RINGTONE, newUri);
        Toast.makeText(owner, owner.getString(R.string.ringtone_changed), Toast.LENGTH_SHORT).show();

 
		}
	

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The no-title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_dialogue);
		
		// The starting intent must carry "file_path"; a missing extra gives null, and new File
		// then throws.
		filePath = getIntent().getStringExtra("file_path");
		File outFile = new File(filePath);
		String fileName = outFile.getName();
		
		infoView = (TextView) findViewById(R.id.info);
		cancelButton = (Button) findViewById(R.id.cancel);
		ringtoneButton = (Button) findViewById(R.id.ringtone1111);
		playButton = (Button) findViewById(R.id.play);

        infoView.setText(this.getString(R.string.out_put_file) + " : " + fileName);
		cancelButton.setOnClickListener(new CancelClickListener(this));
		playButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(filePath)), "audio/*");
				startActivity(intent);
			}
		});
		ringtoneButton.setOnClickListener(new SetRingtoneClickListener(this));
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
