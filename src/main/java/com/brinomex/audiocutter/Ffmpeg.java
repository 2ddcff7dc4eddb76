package com.brinomex.audiocutter;

import android.util.Log;

import org.bytedeco.javacpp.Loader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the ffmpeg executable of the org.bytedeco ffmpeg package for both media services.
 */
final class Ffmpeg {

	private Ffmpeg() {
	}

	/**
	 * Runs ffmpeg with the given arguments, overwriting the output, and waits for it. Returns true
	 * when it exits with 0; its output goes to the log either way.
	 */
	static boolean run(String... args) {
		List<String> command = new ArrayList<String>();
		command.add(Loader.load(org.bytedeco.ffmpeg.ffmpeg.class));
		command.addAll(Arrays.asList("-y", "-hide_banner", "-nostdin"));
		command.addAll(Arrays.asList(args));
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			try (InputStream in = process.getInputStream()) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					output.write(buffer, 0, n);
				}
			}
			int exitCode = process.waitFor();
			Log.i("Ffmpeg", output.toString());
			return exitCode == 0;
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
			return false;
		}
	}
}
