/*
 * Shows the name of a finished video from the "file_path" extra and offers two actions: cancel
 * closes the screen, and play opens PlayVideoActivity with the same path.
 */
package com.brinomex.audiocutter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

public class ShowDialogueVideo extends Activity {

	Button cancelButton, playButton ;
	TextView infoView;
	String filePath;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_show_dialogue_video);
		
		// TrimVideo's completion handler supplies "file_path"; without it new File receives null
		// and throws.
		filePath = getIntent().getStringExtra("file_path");
		File outFile = new File(filePath);
		String stringFileName = outFile.getName();
		
		infoView = (TextView) findViewById(R.id.info);
		cancelButton = (Button) findViewById(R.id.cancel);

	    playButton = (Button) findViewById(R.id.play);
	    
		infoView.setText(this.getString(R.string.out_put_file)+" : " + stringFileName);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		playButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The path is passed on unchanged but under the different key "video_path", which
				// PlayVideoActivity reads.
				Intent videoPlayIntent = new Intent(ShowDialogueVideo.this, PlayVideoActivity.class);
				videoPlayIntent.putExtra("video_path", filePath);
				startActivity(videoPlayIntent);
				
			}
		});
		
	}

	
}
