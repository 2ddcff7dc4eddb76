/*
 * Static helpers list a folder's files newest first and build output paths under "Audio and Video
 * cutter" in external storage. Each path builder creates its subfolder when it is missing, and
 * then returns a path inside it. The trim variant also scans the folder to choose a numbered name
 * that is not yet taken.
 */
package com.brinomex.audiocutter;

import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileUtils {

	/**
	 * Returns bare names, newest first; returns an empty list when listFiles gives null, as for a
	 * missing folder or one that is not a directory.
	 */
	public static ArrayList<String> getFileList(String targetFolder) {
		ArrayList<String> fileNames = new ArrayList<String>();
		File file = new File(targetFolder);
		File files[] = file.listFiles();
		if (files != null) {
			Arrays.sort(files, new NewestFirstComparator());
			for (File tmp : files) {
				fileNames.add(tmp.getName());
			}
		}

		return fileNames;
	}

	/**
	 * Same as getFileList but returns full paths.
	 */
	public static ArrayList<String> getFilePathList(String targetFolder) {
		ArrayList<String> filePaths = new ArrayList<String>();
		File file = new File(targetFolder);
		File files[] = file.listFiles();
		if (files != null) {
			Arrays.sort(files, new NewestFirstFileComparator());
			for (File tmp : files) {
				filePaths.add(tmp.getPath());
			}
		}

		return filePaths;
	}

	static class NewestFirstComparator implements Comparator<File> {
		@Override
		public final int compare(File file, File otherFile) {
			long modified = file.lastModified();
			long otherModified = otherFile.lastModified();
			// Orders by descending modification time: files changed at 2000 and 1000 give -1, so
			// the 2000 file comes first; equal times give 0.
			return modified > otherModified ? -1 : modified < otherModified ? 1 : 0;
		}
	}


	static class NewestFirstFileComparator implements Comparator<File> {
		@Override
		public final int compare(File file, File otherFile) {
			long modified = file.lastModified();
			long otherModified = otherFile.lastModified();
			return modified > otherModified ? -1 : modified < otherModified ? 1 : 0;
		}
	}

	/**
	 * Drops the extension and keeps the folder name: "/x/clip.mp4" gives ".../audio cutter/clip".
	 * A name with no dot makes substring(0, -1) throw, which is caught, leaving "audio track".
	 */
	public static String getTargetFileName(String oldname) {
		File inFile = new File(oldname).getAbsoluteFile();
		String fileName = inFile.getName();
		if (!new File(Environment.getExternalStorageDirectory() + "/Audio and Video cutter/audio cutter").exists()) {

			new File(Environment.getExternalStorageDirectory() + "/Audio and Video cutter/audio cutter").mkdirs();
		}
		String newFname = "audio track";
		try {
			// lastIndexOf strips only the last extension: "a.b.mp4" gives "a.b".
			newFname = fileName.substring(0, fileName.lastIndexOf("."));
		}catch (Exception e){

		}

		String newOutput = new File(Environment.getExternalStorageDirectory().toString() + "/Audio and Video cutter/audio cutter",
				newFname).getPath();

		return newOutput;
	}

	/**
	 * Like getTargetFileName, but under the given subfolder of "Audio and Video cutter".
	 */
	public static String getTargetFileNameWithFolder(String oldname, String folder) {
		File inFile = new File(oldname).getAbsoluteFile();
		String fileName = inFile.getName();
		if (!new File(Environment.getExternalStorageDirectory() + "/Audio and Video cutter/" + folder).exists()) {

			new File(Environment.getExternalStorageDirectory() + "/Audio and Video cutter/" + folder).mkdirs();
		}
		String newFname = fileName.substring(0, fileName.lastIndexOf("."));

		String newOutput = new File(Environment.getExternalStorageDirectory().toString() + "/Audio and Video cutter/" + folder,
				newFname).getPath();

		return newOutput;
	}

	/**
	 * Keeps the full name with its extension: for "movie.mp4", with cut-000-movie.mp4 and
	 * cut-001-movie.mp4 present, the loop returns ".../video cutter/cut-002-movie.mp4".
	 */
	public static String getTargetFileNameTrim( String oldname) {

		if (!new File(Environment.getExternalStorageDirectory() + "/Audio and Video cutter/video cutter").exists()) {

			new File(Environment.getExternalStorageDirectory() + "/Audio and Video cutter/video cutter").mkdirs();
		}
		final String name = new File(oldname).getAbsoluteFile().getName();
		List<String> files = Arrays.asList(new File(Environment.getExternalStorageDirectory() + "/Audio and Video cutter/video cutter").list(new FilenameFilter() {
			public boolean accept(File dir, String fileName) {
				return fileName != null && fileName.startsWith("cut-") && fileName.endsWith(name);
			}
		}));
		// Picks the first "cut-NNN-" prefix not yet used in the folder
		int i = 0;
		for(;;) {
			// %03d pads to three digits; from 1000 on, the number simply grows longer.
			String candidate = "cut-" + String.format("%03d", i++) + "-" + name;
			if (!files.contains(candidate))
				return new File(Environment.getExternalStorageDirectory() + "/Audio and Video cutter/video cutter", candidate).getPath();
		}

	}
}
