package com.brinomex.audiocutter;

/**
 * The Class VideoPlayerState.
 */
public class VideoPlayerState {
	/** start, stop, currentTime (in milliseconds). */
	private int start = 0, stop = 0, currentTime = 0;
	/** player's message. */
	private String messageText;

	/** Filename (full path of video file). */
	private String filename;

	/**
	 * Gets the current time.
	 * 
	 * @return the current time
	 */
	public int getCurrentTime() {
		return currentTime;
	}

	/**
	 * Gets the duration.
	 * 
	 * @return the duration
	 */
	public int getDuration() {
		// Not clamped, so it is negative whenever stop is before start.
		return stop - start;
	}

	/**
	 * Gets the filename.
	 * 
	 * @return the filename
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * Gets the message text.
	 * 
	 * @return the message text
	 */
	public String getMessageText() {
		return messageText;
	}

	/**
	 * Gets the start.
	 * 
	 * @return the start
	 */
	public int getStart() {
		return start;
	}

	/**
	 * Gets the stop.
	 * 
	 * @return the stop
	 */
	public int getStop() {
		return stop;
	}

	/**
	 * Checks if is valid.
	 * 
	 * @return true, if is valid
	 */
	public boolean isValid() {
		// A selection needs at least 1000 ms: start 2000 with stop 3000 is valid, with stop 2999
		// it is not.
		return ((stop - start) >= 1000);
	}

	/**
	 * Reset start and stop position.
	 */
	public void reset() {
		// currentTime, filename and messageText are left unchanged.
		stop = start = 0;
	}

	/**
	 * Sets the current time.
	 * 
	 * @param t
	 *            current time
	 */
	public void setCurrentTime(final int t) {
		currentTime = t;
	}

	/**
	 * Sets the filename.
	 * 
	 * @param f
	 *            the new filename
	 */
	public void setFilename(final String f) {
		filename = f;
	}

	/**
	 * Sets the message text.
	 * 
	 * @param s
	 *            message text
	 */
	public void setMessageText(final String s) {
		messageText = s;
	}

	/**
	 * Sets the start.
	 * 
	 * @param t
	 *            start
	 */
	public void setStart(final int t) {
		start = t;
	}

	/**
	 * Sets the stop.
	 * 
	 * @param t
	 *            stop
	 */
	public void setStop(final int t) {
		stop = t;
	}
}
