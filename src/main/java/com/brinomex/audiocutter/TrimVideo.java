/*
 * Plays the video named by the "videofilename" extra with custom controls and lets the user mark
 * start and stop points from the current playback position. The cut button sends the marked span
 * to VideoTrimmingService with a Messenger around completionHander. When the service replies, the
 * handler registers the output in MediaStore, opens ShowDialogueVideo and finishes. A
 * self-reposting Runnable refreshes the seek bar and labels every 100 ms until it is removed.
 * isPlaying and pausedPosition are shared by the buttons, seek bar and lifecycle methods to decide
 * where playback resumes.
 */
package com.brinomex.audiocutter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;

public class TrimVideo extends AppCompatActivity implements AdapterView.OnItemSelectedListener , SeekBar.OnSeekBarChangeListener{
	private VideoView videoView;
	private SeekBar progressBar;
	String audioBitrate = "320k";
	ImageView playPauseButton;
	TextView currentTimeView;
	/**
	 * Millisecond position the play button resumes from; set on pause, on cut, on seek bar release
	 * and in onPause, and reset to 0 when playback completes.
	 */
	int pausedPosition;
	boolean isPlaying = true;//If running, and not paused, state is playing.
	ImageView startTimeMarker, stopTimeMarker, cutVideoButton, resetTimeButton;
	TextView starttime, endtime;
	TextView player_overlay_length;
	String outputPath;
	
	/**
	 * Holds the file name, the start and stop marks, the saved playback time and the service's
	 * reply text for this screen.
	 */
	private VideoPlayerState playerState = new VideoPlayerState();	

	/**
	 * The end label uses milliSecondsToTimer, so a stop mark of 75 000 ms shows "End : 1:15"; the
	 * start label goes through TimeUtils instead.
	 */
	private void updateTimeLabels() {
		String startTime = TimeUtils.toFormattedTime(playerState.getStart());
		String stopTime = TimeUtils.toFormattedTime(playerState.getStop());
		String time2 = ""+ TimerUtils.milliSecondsToTimer(playerState.getStop());
		endtime.setText("End : "+ time2);
		starttime.setText("Start : "+startTime);
	}
	
	/**
	 * Only pauses the video; isPlaying stays true, so the next play/pause tap takes the pause
	 * branch, recording the position and showing the play icon.
	 */
	PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				//Pause playback on an incoming call
				if (videoView.isPlaying()) {
				videoView.pause();
				}
			} 
			super.onCallStateChanged(state, incomingNumber);
		}
	};
	
	public static void scanMedia(Context con, File path) {
		Uri uri = Uri.fromFile(path);
		try {
			con.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Registers a trimmed file in the external video table and returns the URI the resolver gives
	 * for the new row.
	 */
	public Uri addVideo(File newFile) {
		ContentValues content_values = new ContentValues(3);
		// The title is the name before its last dot, so "clip.mp4" gives "clip"; a name without a
		// dot makes substring throw.
		content_values.put(MediaStore.Video.Media.TITLE,
				newFile.getName().substring(0, newFile.getName().lastIndexOf(".")));

		String mime_type = "video/mp4";
		if (newFile.getName().endsWith(".mp4"))
			mime_type = "video/mp4";
		else if (newFile.getName().endsWith(".3gp"))
			mime_type = "video/3gpp";
		else if (newFile.getName().endsWith(".avi"))
			mime_type = "video/x-msvideo";
		else  if (newFile.getName().endsWith(".mkv"))
			mime_type = "video/mkv";
		else  if (newFile.getName().endsWith(".vob"))
			mime_type = "video/vob";
		else  if (newFile.getName().endsWith(".flv"))
			mime_type = "video/x-flv";
		else if (newFile.getName().endsWith(".wmv"))
			mime_type = "video/x-ms-wmv";

		// The duration is the marked span in milliseconds, e.g. marks at 5 000 and 20 000 store 15
		// 000.
		content_values.put(MediaStore.Video.Media.DURATION, playerState.getStop() - playerState.getStart());
		content_values.put(MediaStore.Video.Media.MIME_TYPE, mime_type);
		content_values.put(MediaStore.Video.Media.DATA,
				newFile.getAbsolutePath());
		return getContentResolver().insert(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content_values);

	}
	/*
	 * Handler that schedules the periodic progress updates.
	 * */
	private Handler progressHandler = new Handler();
	/**
	 * Updates the time labels and the seek bar every 100 ms.
	 * */
	private Runnable progressUpdater = new Runnable() {

		// Reposts itself after each run, so the loop lasts until removeCallbacks stops it; both
		// labels use milliSecondsToTimer, e.g. 125 000 ms shows "2:05".
		public void run() {
			long totalDuration = videoView.getDuration();
			long currentDuration = videoView.getCurrentPosition();

			player_overlay_length.setText(TimerUtils.milliSecondsToTimer(totalDuration));
			currentTimeView.setText(TimerUtils.milliSecondsToTimer(currentDuration));
			// Updating progress bar
			int prog = getProgressPercentage(currentDuration, totalDuration);
			progressBar.setProgress(prog);
			progressHandler.postDelayed(this, 100);
		}
	};

	/**
	 * Completion message handler.
	 * 
	 * Registers the trimmed video, shows the result dialogue and stops the
	 * trimming service.
	 */
	protected Handler completionHander = new Handler() {
		// Runs on the main thread when the service replies; outputPath was set in the cut click
		// before the service started, so the file registered and shown is the one the service was
		// told to write.
		@Override
		public void handleMessage(Message msg) {
			playerState.setMessageText(msg.getData().getString("text"));
			addVideo(new File(outputPath));
			Intent intent = new Intent(TrimVideo.this, ShowDialogueVideo.class);
			intent.putExtra("file_path", outputPath);
			startActivity(intent);
			// The service is stopped only after its reply, and finish removes this screen so
			// leaving the result does not come back here.
			stopService(new Intent(TrimVideo.this,VideoTrimmingService.class));
			finish();
		}
	};

	/**
	 * Works in whole seconds, so 2 500 ms of 10 000 ms gives 2 / 10 = 20; a total under 1 000 ms
	 * makes the divisor 0, and the cast then gives 0 for NaN or Integer.MAX_VALUE for infinity.
	 */
	public int getProgressPercentage(long currentDuration, long totalDuration){
		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);

		// calculating percentage
		double percentage = ((double) currentSeconds / totalSeconds) * 100;

		// return percentage
		return (int) percentage;
	}

	/**
	 * Listeners set here read videoView, which is assigned further down; they run only on clicks,
	 * after onCreate has returned.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trim_video);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle("Video Cutter");

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		starttime = (TextView) findViewById(R.id.from_time);
		endtime = (TextView) findViewById(R.id.to_time);
		progressBar = (SeekBar) findViewById(R.id.player_overlay_seekbar);
		progressBar.setOnSeekBarChangeListener(this);
		currentTimeView = (TextView) findViewById(R.id.player_overlay_time);
		

		player_overlay_length = (TextView) findViewById(R.id.player_overlay_length);
		playPauseButton = (ImageView) findViewById(R.id.play_pause);
		
		startTimeMarker = (ImageView) findViewById(R.id.start_time_marker);
		startTimeMarker.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				playerState.setStart(videoView.getCurrentPosition());
				updateTimeLabels();
			}
		});
		stopTimeMarker = (ImageView) findViewById(R.id.stop_time_marker);
		stopTimeMarker.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				playerState.setStop(videoView.getCurrentPosition());
				updateTimeLabels();
			}
		});
		resetTimeButton = (ImageView) findViewById(R.id.reset_time);
		resetTimeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				playerState.reset();
				updateTimeLabels();
			}
		});
		cutVideoButton = (ImageView) findViewById(R.id.cut_video);
		
		cutVideoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// Pausing first stores the position play will resume from, whatever the dialog
				// outcome.
				isPlaying = false;
				playPauseButton.setImageResource(R.mipmap.ic_play);
				pausedPosition = videoView.getCurrentPosition();
				videoView.pause();
				// While this preference flag is true, only the wait message is shown and no
				// service is started.
				SharedPreferences sharedPref = getSharedPreferences("all_media_converter_rating", Context.MODE_PRIVATE);
				boolean v2aWorking = sharedPref.getBoolean("v2a_converting", false);
				if (v2aWorking) {
					new MessageDialogueFragment(getString(R.string.wait), true).show(getSupportFragmentManager(), "fragment_msg");
				} else if (playerState.isValid()) {
					Intent videoTrimmingService = new Intent(TrimVideo.this,VideoTrimmingService.class);
					String inputPath = playerState.getFilename();
					videoTrimmingService.putExtra("inputFileName", inputPath);
					// outputPath keeps the target name for completionHander, which registers and
					// displays that file.
					videoTrimmingService.putExtra("outputFileName", FileUtils.getTargetFileNameTrim(inputPath));
					outputPath = FileUtils.getTargetFileNameTrim(inputPath);
					// Start and duration go to the service in seconds, divided down from the
					// millisecond marks.
					videoTrimmingService.putExtra("start", playerState.getStart()/1000);
					videoTrimmingService.putExtra("duration", playerState.getDuration()/1000);
					videoTrimmingService.putExtra("type", "trim");
					videoTrimmingService.putExtra("messenger", new Messenger(completionHander));
					startService(videoTrimmingService);
					new ProgressDialogueFragment().show(getSupportFragmentManager(), "fragment_prog");
				} else {
					new MessageDialogueFragment(getString(R.string.invalid_timing), true).show(getSupportFragmentManager(), "fragment_msg");
				}
			}
		});
		
		playPauseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				if (isPlaying) {
				isPlaying = false;
				playPauseButton.setImageResource(R.mipmap.ic_play);
				pausedPosition = videoView.getCurrentPosition();
				videoView.pause();
				}
				else {
				isPlaying = true;
				playPauseButton.setImageResource(R.mipmap.ic_pause);
				// A position at or past the end restarts from 0; e.g. releasing the seek bar at
				// 100 on a 60 000 ms video sets 60 000, which is not below the duration.
				if ((pausedPosition) < videoView.getDuration()) {
				videoView.seekTo(pausedPosition);
				videoView.start();
				} else {
					videoView.seekTo(0);
					videoView.start();
				}
				}
			}
		});
		
		// The starting intent must carry extras with "videofilename"; getExtras returns null when
		// there are none.
		playerState.setFilename(getIntent().getExtras().getString("videofilename"));
		videoView = (VideoView) findViewById(R.id.VideoView);
		videoView.setVideoPath(playerState.getFilename());
		MediaController mc = new MediaController(this);
		videoView.setMediaController(mc);
		// The controller is attached but hidden, so the screen's own buttons and seek bar drive
		// playback.
		mc.setVisibility(View.INVISIBLE);
		videoView.requestFocus();
		// Completion shows the play icon and zeroes the position, so the next tap plays from the
		// start.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
	       { 
	         public void onCompletion(MediaPlayer mp) 
	         { 
				  playPauseButton.setImageResource(R.mipmap.ic_play);
				  pausedPosition = 0;
				  isPlaying = false;
	         } 
	       }); 
		videoView.start();
		updateProgressBar();
		updateTimeLabels();

	}

	
	@Override
	protected void onDestroy() {
		// Stops the refresh loop, which would otherwise keep reposting and touching this screen's
		// views.
		progressHandler.removeCallbacks(progressUpdater);
		super.onDestroy();
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		String voiceQuality = parent.getItemAtPosition(pos).toString();
		// The item text is cut at its last space and given a "k", e.g. "128 kbps" becomes "128k";
		// text without a space makes substring throw.
		audioBitrate = voiceQuality.substring(0, voiceQuality.lastIndexOf(" "));
		audioBitrate += "k";
	}


	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	protected void onPause() {
		// The position is saved after pausing, and onResume seeks back to it without restarting
		// playback; the button then offers play from there.
		videoView.pause();
		isPlaying = false;
		playPauseButton.setImageResource(R.mipmap.ic_play);
		super.onPause();
		playerState.setCurrentTime(videoView.getCurrentPosition());
		pausedPosition = playerState.getCurrentTime();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Seeks to the position saved in onPause without starting playback, leaving isPlaying
		// false.
		videoView.seekTo(playerState.getCurrentTime());
	}





	/**
	 * Called when user starts moving the progress handler
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
		// remove message Handler from updating progress bar
		progressHandler.removeCallbacks(progressUpdater);
	}

	/**
	 * Called when user stops moving the progress handler
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Removing again before updateProgressBar re-posts leaves exactly one queued copy of the
		// loop.
		progressHandler.removeCallbacks(progressUpdater);
		int totalDuration = videoView.getDuration();
		// The progress is read as a percentage of whole seconds, e.g. progress 25 on 90 500 ms
		// gives 90 s × 0.25 = 22.5, truncated to 22, so 22 000 ms.
		int currentPosition = TimerUtils.progressToTimer(seekBar.getProgress(), totalDuration);

		// forward or backward to certain seconds; while paused, play resumes from there
		videoView.seekTo(currentPosition);
		pausedPosition = currentPosition;

		// update timer progress again
		updateProgressBar();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromTouch) {

	}
	public void updateProgressBar() {
		progressHandler.postDelayed(progressUpdater, 100);
	}
}
