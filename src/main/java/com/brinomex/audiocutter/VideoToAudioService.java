package com.brinomex.audiocutter;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Extracts a video's audio in the background for ExtractAudio, through VideoToAudioInterface.
 * While it works, isProcessing() and the preference v2a_converting are true; afterwards
 * getOutputPath() is the file made, or "try again" when nothing was made, and it broadcasts
 * ExtractAudio.mBroadcastStringAction.
 */
public class VideoToAudioService extends Service {

	private volatile boolean processing = false;
	private volatile String outputPath;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final VideoToAudioInterface.Stub binder = new VideoToAudioInterface.Stub() {
		@Override
		public void start(final String inputFile, final String outputFile, final String format,
						  final String encodingMode, final String bitrate, final int qscale, int duration) {
			setProcessing(true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					final boolean made = convert(inputFile, outputFile, format, encodingMode, bitrate, qscale);
					// The result is published on the main thread, where the screens read it.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							outputPath = made ? outputFile : "try again";
							setProcessing(false);
							sendBroadcast(new Intent(ExtractAudio.mBroadcastStringAction));
						}
					});
				}
			}).start();
		}

		@Override
		public boolean isProcessing() {
			return processing;
		}

		@Override
		public String getOutputPath() {
			return outputPath;
		}
	};

	/**
	 * Audio only: mp3 through libmp3lame, by quality for "vbr" and by bitrate for "cbr", or aac at
	 * the bitrate. Returns whether a non-empty file was made; a failed one is removed.
	 */
	static boolean convert(String inputFile, String outputFile, String format, String encodingMode,
						   String bitrate, int qscale) {
		List<String> args = new ArrayList<String>(Arrays.asList("-i", inputFile, "-vn"));
		if (format.equals("aac")) {
			args.addAll(Arrays.asList("-c:a", "aac", "-b:a", bitrate));
		} else if (encodingMode.equals("vbr")) {
			args.addAll(Arrays.asList("-c:a", "libmp3lame", "-q:a", String.valueOf(qscale)));
		} else {
			args.addAll(Arrays.asList("-c:a", "libmp3lame", "-b:a", bitrate));
		}
		args.add(outputFile);
		File output = new File(outputFile);
		if (Ffmpeg.run(args.toArray(new String[0])) && output.length() > 0) {
			return true;
		}
		output.delete();
		return false;
	}

	private void setProcessing(boolean value) {
		processing = value;
		getSharedPreferences("all_media_converter_rating", Context.MODE_PRIVATE).edit()
				.putBoolean("v2a_converting", value).apply();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
