/*
 * Lets the user pick a span of one audio file with two seek bars and cuts that span in the
 * background. onCreate reads the file's length in ms from its metadata, sizes both bars to that
 * length and moves the end bar to the end. Each bar's listener writes its value into the shared
 * span and refreshes the labels. Save picks a free output name and hands the span to
 * VideoTrimmingService in whole seconds, along with a Messenger. The handler that receives the
 * service's reply scans the new file and finishes.
 */
package com.brinomex.audiocutter.cutter;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brinomex.audiocutter.MessageDialogueFragment;
import com.brinomex.audiocutter.ProgressDialogueFragment;
import com.brinomex.audiocutter.R;
import com.brinomex.audiocutter.TimerUtils;
import com.brinomex.audiocutter.TrimVideo;
import com.brinomex.audiocutter.VideoPlayerState;
import com.brinomex.audiocutter.VideoTrimmingService;

import java.io.File;

/**
 * Cuts a span out of the audio file in the intent's data. Save cuts it with VideoTrimmingService
 * into the ringtones folder that the audio results list, then returns RESULT_OK.
 */
public class RingdroidEditActivity extends AppCompatActivity {

    /**
     * Holds the filename, start and stop of the cut, with positions in ms as the seek bars report
     * them.
     */
    private final VideoPlayerState span = new VideoPlayerState();
    private TextView startText, endText;
    /**
     * Save writes this before the service starts and the handler reads it when the reply comes, so
     * the handler scans the name that save chose last.
     */
    private File output;

    /** The service's answer: the cut is done, so it is scanned and the editor returns. */
    private final Handler completionHandler = new Handler() {
        // Ignores the reply's text: any message counts as the end of the cut, which is what lets
        // the results list rebuild on RESULT_OK.
        @Override
        public void handleMessage(Message msg) {
            TrimVideo.scanMedia(RingdroidEditActivity.this, output);
            setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringdroid_edit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        span.setFilename(getIntent().getData().getPath());
        File input = new File(span.getFilename());
        getSupportActionBar().setTitle(input.getName());
        int length;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(span.getFilename());
            // The duration key gives ms as text. A missing value makes parseInt throw, so an
            // unreadable file also ends in the toast and finish.
            length = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.error_playing), Toast.LENGTH_LONG).show();
            finish();
            return;
        } finally {
            // Runs even after the early return above, so the retriever is released on both paths.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ((TextView) findViewById(R.id.info)).setText(input.getName() + " (" + TimerUtils.milliSecondsToTimer(length) + ")");

        startText = (TextView) findViewById(R.id.from_time);
        endText = (TextView) findViewById(R.id.to_time);
        SeekBar startBar = (SeekBar) findViewById(R.id.start_seekbar);
        SeekBar endBar = (SeekBar) findViewById(R.id.end_seekbar);
        startBar.setMax(length);
        endBar.setMax(length);
        startBar.setOnSeekBarChangeListener(new SpanListener(true));
        endBar.setOnSeekBarChangeListener(new SpanListener(false));
        // Moving the end bar fires its listener, which sets stop to the full length. With a zero
        // length the progress doesn't change and no call comes.
        endBar.setProgress(length);
        updateTimeLabels();

        findViewById(R.id.save).setOnClickListener(v -> save(input));
    }

    private void updateTimeLabels() {
        startText.setText("Start : " + TimerUtils.milliSecondsToTimer(span.getStart()));
        endText.setText("End : " + TimerUtils.milliSecondsToTimer(span.getStop()));
    }

    /** Cuts the span into the first "cut-NNN-" name of the ringtones folder not yet taken. */
    private void save(File input) {
        if (!span.isValid()) {
            new MessageDialogueFragment(getString(R.string.invalid_timing), true).show(getSupportFragmentManager(), "fragment_msg");
            return;
        }
        File folder = new File(Environment.getExternalStorageDirectory() + "/media/audio/ringtones");
        folder.mkdirs();
        int i = 0;
        // Counts up from 000 until a name is free: with cut-000-song.mp3 on disk, song.mp3 gets
        // cut-001-song.mp3.
        do {
            output = new File(folder, String.format("cut-%03d-%s", i++, input.getName()));
        } while (output.exists());

        Intent cut = new Intent(this, VideoTrimmingService.class);
        cut.putExtra("inputFileName", span.getFilename());
        cut.putExtra("outputFileName", output.getPath());
        // Start and duration go to the service in seconds, not ms.
        cut.putExtra("start", span.getStart() / 1000);
        // Integer division drops the fractions: a 2500 ms start and a 4900 ms span go out as 2 and
        // 4.
        cut.putExtra("duration", span.getDuration() / 1000);
        cut.putExtra("type", "trim");
        cut.putExtra("messenger", new Messenger(completionHandler));
        startService(cut);
        // The dialog can't be cancelled and stays until the handler finishes the activity.
        new ProgressDialogueFragment().show(getSupportFragmentManager(), "fragment_prog");
    }

    private class SpanListener implements SeekBar.OnSeekBarChangeListener {
        private final boolean start;

        SpanListener(boolean start) {
            this.start = start;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (start) {
                span.setStart(progress);
            } else {
                span.setStop(progress);
            }
            updateTimeLabels();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
