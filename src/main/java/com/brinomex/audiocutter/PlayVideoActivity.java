/*
 * Plays one video file, named by the "video_path" extra, with custom play/pause, 2-second skip,
 * seek-bar and share controls. The fields playing, pausePosition, seekPosition and seekPending are
 * shared by the button listeners, the seek-bar callbacks and the completion listener. Pausing
 * saves the position, and skipping or dragging while paused sets seekPending so the next resume
 * starts from the new spot. progressUpdater reposts itself every 100 ms to refresh the time labels
 * and the bar; a drag stops it, onStopTrackingTouch restarts it, and onDestroy removes it.
 * Playback starts as soon as onCreate runs.
 */
package com.brinomex.audiocutter;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;

public class PlayVideoActivity extends AppCompatActivity implements
        SeekBar.OnSeekBarChangeListener {

    ImageView playPauseButton;
    ImageView forwardButton;
    ImageView rewindButton;
    ImageView shareButton;
    String videoPath;
    VideoView videoView;
    TextView videoTitle;
    /**
     * Starts true because onCreate starts playback at once.
     */
    boolean playing = true;
    /**
     * Position in milliseconds saved when the user pauses; resume seeks back to it unless
     * seekPending is set.
     */
    int pausePosition;
    int seekPosition = 0;
    /**
     * Set when a skip or a drag of the seek bar happens while paused, so the next resume seeks to
     * seekPosition instead of pausePosition.
     */
    boolean seekPending = false;
    /**
     * This listener pauses the view directly; it does not change playing or the button icon.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public final void onCallStateChanged(int state, String incomingNumber) {
            // Playback pauses when a call rings.
            if (state == TelephonyManager.CALL_STATE_RINGING && videoView.isPlaying()) {
                videoView.pause();
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };
    private Handler handler = new Handler();
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView durationText;
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            // Duration and position are read on each tick, so the labels follow the player even
            // after seeks.
            long duration = videoView.getDuration();
            long currentPosition = videoView.getCurrentPosition();
            durationText.setText(TimerUtils.milliSecondsToTimer(duration));
            currentTimeText.setText(TimerUtils.milliSecondsToTimer(currentPosition));
            seekBar.setProgress(getProgressPercentage(currentPosition, duration));
            // Reposting itself makes this a loop that only removeCallbacks stops.
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Both values are cut to whole seconds before dividing. Example: 45,500 ms of 120,000 ms gives
     * 45 / 120 = 0.375, so 37. With a total under one second the divisor is 0.0: 0/0 is NaN, cast
     * to 0, and a positive numerator gives Infinity, cast to Integer.MAX_VALUE.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        double currentSeconds = (int) (currentDuration / 1000);
        double totalSeconds = (int) (totalDuration / 1000);
        return (int) ((currentSeconds / totalSeconds) * 100.0d);
    }

    /**
     * super finishes the activity first; the pause and the interstitial call still run afterwards.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        videoView.pause();
        finish();
        GoogleAds.showInterstitialAd(PlayVideoActivity.this, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);

        //play Video code
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                GoogleAds.showInterstitialAd(PlayVideoActivity.this, false);
            }
        });

        videoView = (VideoView) findViewById(R.id.VideoView);
        videoTitle = (TextView) findViewById(R.id.video_title);
        currentTimeText = (TextView) findViewById(R.id.player_overlay_time);
        durationText = (TextView) findViewById(R.id.player_overlay_length);
        seekBar = (SeekBar) findViewById(R.id.player_overlay_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // The extra is required: without it getStringExtra returns null and new File(null) throws
        // a NullPointerException.
        videoPath = getIntent().getStringExtra("video_path");
        String videoName = new File(videoPath).getName();
        videoView.setVideoPath(videoPath);
        videoTitle.setText(videoName);
        actionBar.setTitle(videoName);

        playPauseButton = (ImageView)findViewById(R.id.play_pause);
        // A pause saves the current position and shows the play icon. On resume the video seeks to
        // seekPosition if a skip or drag happened while paused, otherwise to pausePosition. If
        // pausePosition is not before the end, playback restarts from 0.
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                if (playing) {
                    playing = false;
                    playPauseButton.setImageResource(R.mipmap.ic_play);
                    pausePosition = videoView.getCurrentPosition();
                    videoView.pause();
                    return;
                }
                playing = true;
                playPauseButton.setImageResource(R.mipmap.ic_pause);
                if (pausePosition < videoView.getDuration()) {
                    if (seekPending) {
                        videoView.seekTo(seekPosition);
                        seekPending = false;
                    } else {
                        videoView.seekTo(pausePosition);
                    }
                    videoView.start();
                    return;
                }
                videoView.seekTo(0);
                videoView.start();
            }
        });
        forwardButton = (ImageView)findViewById(R.id.forward);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                if (!playing) {
                    seekPending = true;
                }
                // Example: at 5,000 ms a skip seeks to 7,000 ms. The bar is set at once instead of
                // waiting for the next tick.
                seekPosition = videoView.getCurrentPosition();
                seekPosition += 2000;
                videoView.seekTo(seekPosition);
                seekBar.setProgress(getProgressPercentage(seekPosition, videoView.getDuration()));
            }
        });
        rewindButton = (ImageView)findViewById(R.id.rewind);
        rewindButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                if (!playing) {
                    seekPending = true;
                }
                seekPosition = videoView.getCurrentPosition();
                seekPosition -= 2000;
                // Clamped so a rewind near the start stays valid: at 1,200 ms, 1,200 - 2,000 =
                // -800 becomes 0.
                if (seekPosition < 0) {
                    seekPosition = 0;
                }
                videoView.seekTo(seekPosition);
                seekBar.setProgress(getProgressPercentage(seekPosition, videoView.getDuration()));
            }
        });
        shareButton = (ImageView)findViewById(R.id.share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(videoPath.startsWith("file") || videoPath.startsWith("content") || videoPath.startsWith("FILE") || videoPath.startsWith("CONTENT") ? videoPath : "file://" + videoPath));
                intent.setType("video/*");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_file)));
            }
        });
        // The stock controller is attached but kept invisible, so the custom overlay buttons are
        // the visible controls.
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        mediaController.setVisibility(View.INVISIBLE);
        videoView.requestFocus();
        // Resetting pausePosition to 0 makes the next play tap start from the beginning, unless a
        // skip or drag set seekPending.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(MediaPlayer mediaPlayer) {
                playPauseButton.setImageResource(R.mipmap.ic_play);
                pausePosition = 0;
                playing = false;
            }
        });
        // Playback starts here, and the first progress tick follows 100 ms later.
        videoView.start();
        updateProgressBar();

    }

    @Override
    protected void onDestroy() {
        // Stops the self-reposting runnable so it no longer touches the views after destroy.
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the ticker while the user drags, so the updates do not move the thumb away from
        // the finger.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removed again before updateProgressBar reposts it, so only one update loop can be
        // running.
        handler.removeCallbacks(progressUpdater);
        if (!playing) {
            seekPending = true;
        }
        // The bar's progress and the current duration are turned into a position in milliseconds,
        // which is also kept for the next resume when paused.
        seekPosition = TimerUtils.progressToTimer(seekBar.getProgress(), videoView.getDuration());
        videoView.seekTo(seekPosition);
        updateProgressBar();
    }

    public void updateProgressBar() {
        // Schedules the first tick; from then on the runnable reposts itself.
        handler.postDelayed(progressUpdater, 100);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.play_video, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Builds the same share intent as the share button, with the same URI rule.
        if (menuItem.getItemId() == R.id.action_share) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(videoPath.startsWith("file") || videoPath.startsWith("content") || videoPath.startsWith("FILE") || videoPath.startsWith("CONTENT") ? videoPath : "file://" + videoPath));
            intent.setType("video/*");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_file)));
            return true;
        }
        return super.onOptionsItemSelected(menuItem);

    }
}
