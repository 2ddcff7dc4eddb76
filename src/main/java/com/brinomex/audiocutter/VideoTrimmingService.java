package com.brinomex.audiocutter;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.File;

/**
 * Cuts a span out of a media file in the background, copying its streams, and answers through
 * the "messenger" extra with a Message whose data holds "text". Start and duration come in
 * seconds.
 */
public class VideoTrimmingService extends IntentService {

	public VideoTrimmingService() {
		super("VideoTrimmingService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String inputFileName = intent.getStringExtra("inputFileName");
		String outputFileName = intent.getStringExtra("outputFileName");
		int start = intent.getIntExtra("start", 0);
		int duration = intent.getIntExtra("duration", 0);
		boolean done = Ffmpeg.run("-ss", String.valueOf(start), "-i", inputFileName,
				"-t", String.valueOf(duration), "-map", "0", "-c", "copy", outputFileName);

		Bundle data = new Bundle();
		data.putString("text", done ? "Saved " + new File(outputFileName).getName()
				: "Could not cut " + new File(inputFileName).getName());
		Message message = Message.obtain();
		message.setData(data);
		try {
			((Messenger) intent.getParcelableExtra("messenger")).send(message);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
