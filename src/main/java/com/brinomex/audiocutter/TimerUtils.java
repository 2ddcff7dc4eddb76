package com.brinomex.audiocutter;

public class TimerUtils {
	/**
	 * Formats as "m:ss", or "h:m:ss" once an hour is reached. Minutes are not padded, e.g. 3725000
	 * ms gives "1:2:05".
	 */
	public static String milliSecondsToTimer(long milliseconds)
	{
		String finalTimerString = "";
		String secondsString = "";

		//Convert total duration into time
		int hours = (int) (milliseconds / (1000 * 60 * 60));
		int minutes = (int)((milliseconds % (1000 * 60 * 60)) / (1000 * 60));
		int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

		//Add hours if there
		if(hours > 0)
			finalTimerString = hours + ":";
		//Prepending 0 to seconds if it is one digit
		if(seconds<10)
			secondsString = "0" + seconds;
		else
			secondsString = "" + seconds;
		
		finalTimerString = finalTimerString + minutes + ":" + secondsString;


		return finalTimerString;
	}
	
	/**
	 * Turns a 0-100 progress value into ms, working in whole seconds. For example, progress 50 of
	 * 125500 ms uses 125 s, gives 62.5 truncated to 62, and returns 62000.
	 */
	public static int progressToTimer(int progress, int totalDuration)
	{
		int currentDuration = 0;
		int milliToSec = 1000;
		totalDuration = totalDuration / milliToSec;
		currentDuration = (int) ((((double)progress) / 100) * totalDuration);

		//return current duration in milliseconds
		return currentDuration * milliToSec;		
	}

}
