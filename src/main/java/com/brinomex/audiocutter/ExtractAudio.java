/*
 * Plays a chosen video and lets the user pick audio settings, then asks a bound conversion service
 * to write the audio track to a new file. onCreate binds the service, reads the video path from
 * the launching intent, and wires radio groups, a bitrate spinner and a quality seek bar that
 * store their choices in the format, encodingMode, bitrate and quality fields. The extract button
 * turns those fields into a file name and quality scale, hands them to the service and starts a
 * timer that moves the progress bar. Completion arrives as a broadcast, handled by a receiver
 * registered in onResume and removed in onPause.
 */
package com.brinomex.audiocutter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExtractAudio extends AppCompatActivity implements ServiceConnection {
	/**
	 * Action string the completion broadcast must carry; it is added to broadcastFilter in
	 * onCreate and checked again in the receiver.
	 */
	public static final String mBroadcastStringAction = "test_broadcast";
	public static final int progress_bar_type = 0;
	private static boolean running = false;

	private Button extractButton;

	private int duration, quality = 0;
	private RadioGroup encodingGroup, formatGroup, modeGroup;
	private VideoPlayerState playerState = new VideoPlayerState();
	private VideoView videoView;
	private SeekBar qualitySeekBar;
	private TextView qualityText;
	private boolean extracting = false;
	int stateCode = 1;
	private LinearLayout qualityLayout, bitrateLayout, encodingBitrateLayout,
			progressLayout;

	private VideoToAudioInterface service;
	private JithinUtils.ServiceToken serviceToken;

	private CountDownTimer progressTimer;
	ProgressBar progressBar;
	private String outputFileName;

	/**
	 * Handles the end of a conversion: fills the bar, then asks the service for the output path;
	 * if that call throws, the handler stops without opening anything.
	 */
	private BroadcastReceiver conversionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Check if the receiver has been invoked for the right broadcast
			if (intent != null && intent.getAction().equals(mBroadcastStringAction)) {
				progressBar.setProgress(100);
				Toast.makeText(ExtractAudio.this, getString(R.string.convetred_to_audio),
						Toast.LENGTH_LONG).show();
				String path = null;
				try {
					path = service.getOutputPath();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				if (path != null) {
					// The literal "try again" path counts as a failed conversion and only shows a
					// retry message; any other path is sent to the media scanner and handed, with
					// this process id, to ShowDialogueAudio before this screen closes.
					if(!path.equals("try again")) {
						ExtractAudio.scanMedia(ExtractAudio.this, new File(path));
						int pid = android.os.Process.myPid();
						Intent actionRe = new Intent(ExtractAudio.this,ShowDialogueAudio.class);
						actionRe.putExtra("file_path",path);
						actionRe.putExtra("pid",pid);
						startActivity(actionRe);
						finish();
					}
					else{
						Toast.makeText(ExtractAudio.this,getString(R.string.try_again),Toast.LENGTH_SHORT).show();
					}

				}

			}


		}

	};

	// Pauses playback when the phone starts ringing
	PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_RINGING && videoView.isPlaying()) {
				videoView.pause();
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};

	/**
	 * Ends the whole app process, not just this activity; any exception from the kill call is
	 * printed and ignored.
	 */
	public static void closeActivity() {
		try {
			android.os.Process.killProcess(android.os.Process.myPid());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void checkAdShown(ExtractAudio activity)
	{
		SharedPreferences prefs = activity.getSharedPreferences("all_media_converter_rating", Context.MODE_PRIVATE);
		boolean ad = prefs.getBoolean("ad_shown", false);
	}

	/**
	 * Asks the media scanner, through a broadcast, to index the given file; failures are printed
	 * and not rethrown.
	 */
	public static void scanMedia(Context context, File file) {

		try {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Builds the output name from the input's target name plus a suffix and extension chosen by
	 * format and encodingMode, then, only when the service is bound, swaps the button for the
	 * progress layout and starts the job. With no service bound the name is still built but
	 * nothing starts.
	 */
	protected void extractAudio2() {
		extracting = true;
		final String inFileName = playerState.getFilename();
		outputFileName = FileUtils.getTargetFileName(inFileName);
		// qscale stays 0 for aac and for mp3 cbr; only mp3 vbr derives it from the seek bar.
		int qscale = 0;
		if (format.equals("aac")) {
			qscale = 0;
			outputFileName += ".aac";

		} else if (format.equals("mp3")) {
			switch (encodingMode) {
				case "cbr":
					qscale = 0;
					break;
				case "vbr":
					// The seek bar runs 0 to 9 with 9 as best, so the scale is inverted: quality 9
					// gives qscale 0 and "_high_quality", quality 4 gives 5 and "_medium_quality",
					// quality 1 gives 8 and "_low_quality".
					qscale = 9 - quality;
					if (qscale < 3) {
						outputFileName += "_high_quality";
					} else if (qscale <= 2 || qscale >= 7) {
						outputFileName += "_low_quality";
					} else {
						outputFileName += "_medium_quality";
					}
					break;
			}
			outputFileName += ".mp3";

		}

		if (service != null) {
			extractButton.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			// The bar is driven by time, not by service progress: the timer lasts a quarter of the
			// clip length and ticks about a hundred times, one step per tick. For a 60000 ms clip
			// it runs 15000 ms with a tick every 150 ms, so the bar nears 100 as it ends; the
			// receiver sets 100 on completion.
			progressTimer= new CountDownTimer(duration/4,(duration/4)/100) {
				int time_elapsed = 0;
				@Override
				public void onTick(long millisUntilFinished) {
					time_elapsed++;
					progressBar.setProgress(time_elapsed);
				}

				@Override
				public void onFinish() {

				}
			};

			progressTimer.start();

			try {
				// The service receives every chosen setting plus the duration in milliseconds;
				// bitrate is the spinner's value, such as "320k".
				service.start(inFileName, outputFileName, format, encodingMode, bitrate, qscale, duration);
			} catch (Exception e) {
				e.printStackTrace();
				// No job runs, so the screen goes back to its extract button.
				progressTimer.cancel();
				progressLayout.setVisibility(View.GONE);
				extractButton.setVisibility(View.VISIBLE);
			}

		}
	}
	/**
	 * Returns the display width when s is "width" and the height for any other string, using
	 * getWidth and getHeight below API 13 and getSize from then on.
	 */
	@SuppressLint("NewApi")
	public int getScreenDimen(String s){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			Display display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			if(s.equals("width"))
				return width;
			else
				return height;

		}
		else {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			int height = size.y;
			if(s.equals("width"))
				return width;
			else
				return height;

		}
	}

	private SeekBar.OnSeekBarChangeListener qualityChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {
			// Stores the seek bar value in quality, which extractAudio2 reads only for mp3 vbr,
			// and echoes it in the label.
			quality = progress;
			qualityText.setText(getString(R.string.quality) + ": " + quality);
		}
	};
	private IntentFilter broadcastFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		running = true;

		// Binding is asynchronous: service stays null until onServiceConnected runs, and the token
		// is kept so onDestroy can unbind.
		serviceToken = JithinUtils.bindToService(this, this);

		setContentView(R.layout.activity_extract_audio);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		// The launching intent must carry extras with the "videofilename" key; without any extras
		// this line throws.
		playerState.setFilename(getIntent().getExtras().getString("videofilename"));

		// initialize variables
		videoView = (VideoView) findViewById(R.id.VideoView);


		//setting videoview dimension
		int screenWidth = getScreenDimen("width");
		// Sizes the player to the full screen width at 16:9; a 1080 px width gives 1080/16*9 =
		// 607.5, cast to 607 px high.
		int height =(int) (((double)screenWidth/16)*9);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth,height);//setting the layout parameters of videoview
		videoView.setLayoutParams(params);

		// setup video
		videoView.setVideoPath(playerState.getFilename());
		videoView.setMediaController(new MediaController(this));
		videoView.requestFocus();
		videoView.start();

		// setup spinner
		Spinner spinner = (Spinner) findViewById(R.id.bitrate_spinner);

		// Labels must keep the form "<number> kbps", because the selection listener cuts at the
		// last space to get the number.
		List<SpinnerItem> spinnerArray =  new ArrayList<SpinnerItem>(7);
		spinnerArray.add(new SpinnerItem("320 kbps"));
		spinnerArray.add(new SpinnerItem("256 kbps"));
		spinnerArray.add(new SpinnerItem("192 kbps"));
		spinnerArray.add(new SpinnerItem("128 kbps"));
		spinnerArray.add(new SpinnerItem("96 kbps"));
		spinnerArray.add(new SpinnerItem("64 kbps"));
		spinnerArray.add(new SpinnerItem("32 kbps"));


		CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(this, spinnerArray); 
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position,
					long id) {
				String spinnerItem = ((SpinnerItem) adapterView.getItemAtPosition(position)).getName();
				// For "128 kbps" the last space is at index 3, so substring gives "128" and
				// bitrate becomes "128k".
				int param = spinnerItem.lastIndexOf(" ");
				bitrate = spinnerItem.substring(0, param); 
				bitrate = bitrate + "k";
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				
			}
		});
		// setup encoding bitrate layout
		encodingBitrateLayout = (LinearLayout) findViewById(R.id.encoding_bitrate_layout);
		encodingBitrateLayout.setVisibility(View.GONE);

		// setup quality layout
		qualityLayout = (LinearLayout) findViewById(R.id.qulaity_layout);
		bitrateLayout = (LinearLayout) findViewById(R.id.bitrate_layout);

		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		progressBar = (ProgressBar) findViewById(R.id.ex_progress);
		progressLayout.setVisibility(View.GONE);

		modeGroup = (RadioGroup) findViewById(R.id.mode_);

		modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.advanced) {
					// Checking vbr here fires the encoding group listener, which sets encodingMode
					// to "vbr", shows the quality layout and hides the bitrate layout.
					encodingGroup.check(R.id.vbr);
					if(formatGroup.getCheckedRadioButtonId() == R.id.mp3){
						qualityLayout.setVisibility(View.VISIBLE);
						encodingBitrateLayout.setVisibility(View.VISIBLE);
					}

					Toast.makeText(getApplicationContext(),
							getString(R.string.advanced_mode), Toast.LENGTH_SHORT)
							.show();
				} else if (checkedId == R.id.simple) {
					if(formatGroup.getCheckedRadioButtonId() == R.id.mp3){
						qualityLayout.setVisibility(View.VISIBLE);
					}
					else{
						qualityLayout.setVisibility(View.GONE);
					}
					encodingBitrateLayout.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(),
							getString(R.string.simple_mode), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	
		formatGroup = (RadioGroup) findViewById(R.id.format);

		formatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.mp3) {
					format = "mp3";
					// The encoding options appear for mp3 whenever the mode is not simple,
					// including when no mode is checked.
					if(modeGroup.getCheckedRadioButtonId()!= R.id.simple){
						encodingBitrateLayout.setVisibility(View.VISIBLE);
					}
					qualityLayout.setVisibility(View.VISIBLE);
				} else if (checkedId == R.id.aac) {
					format = "aac";
					qualityLayout.setVisibility(View.GONE);
					encodingBitrateLayout.setVisibility(View.GONE);
				}
			}
		});

		encodingGroup = (RadioGroup) findViewById(R.id.encoding);

		encodingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.vbr) {
					encodingMode = "vbr";
					qualityLayout.setVisibility(View.VISIBLE);
					bitrateLayout.setVisibility(View.GONE);
				} else if (checkedId == R.id.cbr) {
					encodingMode = "cbr";
					qualityLayout.setVisibility(View.GONE);
					bitrateLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		qualityText = (TextView) findViewById(R.id.quality_text);
		qualitySeekBar = (SeekBar) findViewById(R.id.quality_seekbar);

		// The range 0 to 9 starts at 9; quality is also set directly because the listener is
		// attached only afterwards and so never sees this initial progress.
		qualitySeekBar.setMax(9);
		qualitySeekBar.setProgress(9);
		quality = 9;
		qualityText.setText(getString(R.string.quality) + ": " + quality);
		qualitySeekBar.setOnSeekBarChangeListener(qualityChangeListener);

		// extract button


		extractButton = (Button) findViewById(R.id.extract_button);
		extractButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				videoView.pause();
				extractAudio2();
				checkAdShown(ExtractAudio.this);

			}
		});

		// The player's duration is only a first value; the metadata reading below replaces it, and
		// if the file can't be read the activity reports a playback error and closes.
		duration = videoView.getDuration();
		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		try {
			mediaMetadataRetriever.setDataSource(playerState.getFilename());
			String timeString = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			duration = Integer.parseInt(timeString);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.error_playing), Toast.LENGTH_LONG).show();
			finish();

		}

		// Built here so onResume, which runs after onCreate, can register the receiver with it.
		broadcastFilter = new IntentFilter();
		broadcastFilter.addAction(mBroadcastStringAction);



	}

	@Override
	public void onDestroy() {
		try {
			running = false;
			if (service != null)
				service.isProcessing();


		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unbinds with the token from onCreate before the activity is torn down.
		JithinUtils.unbindFromService(serviceToken);
		super.onDestroy();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}


	@Override
	protected void onPause() {
		// Pairs with the registration in onResume, since unregistering a receiver that isn't
		// registered throws IllegalArgumentException; the play position is saved here for onResume
		// to restore.
		unregisterReceiver(conversionReceiver);
		Log.i(VideoView.class.getSimpleName(), "In on pause");
		playerState.setCurrentTime(videoView.getCurrentPosition());
		videoView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(extracting)
			Log.i(VideoView.class.getSimpleName(), "In on resume");
		// Returns playback to the position saved in onPause.
		videoView.seekTo(playerState.getCurrentTime());

		registerReceiver(conversionReceiver, broadcastFilter);



	}

	@Override
	public void onServiceConnected(ComponentName cname, IBinder binder) {
		// Converts the binder into the service interface; if a conversion is already running, the
		// extract button is hidden so a second job can't be started from this screen.
		service = VideoToAudioInterface.Stub.asInterface(binder);
		try {
			if (service.isProcessing()) {
				extractButton.setVisibility(View.GONE);
				Toast.makeText(this, getString(R.string.wait), Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	@Override
	public void onServiceDisconnected(ComponentName cname) {
		// Without the service nothing can be converted, so the screen closes.
		service = null;
		finish();
	}
	/**
	 * Defaults used until the spinner or radio listeners change them; extractAudio2 reads all
	 * three.
	 */
	private String bitrate = "320k";
	private String format = "mp3";
	private String encodingMode = "vbr";
}
