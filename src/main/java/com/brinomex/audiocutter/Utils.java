package com.brinomex.audiocutter;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 
 * 
 * Utility class that implements methods that extract data from the internal
 * storage.
 */
public class Utils {
	/**
	 * Find all media (audio or video) on the device and return them as a list
	 * of {@link MediaObject}s
	 * 
	 * @param cur
	 *            Cursor to a media URI
	 * @param type
	 *            The type of media
	 * @return the media list
	 */
	public static List<MediaObject> extractMediaList(final Cursor cur,
			final MediaType type) {
		final List<MediaObject> l = new ArrayList<MediaObject>();
		if (cur != null && cur.moveToFirst()) {
			do {
				// The caller's projection must put the id in column 0 and the file path in column
				// 1.
				final String path = cur.getString(1);
				final int id = cur.getInt(0);
				// A row without a path names no file to read.
				if (path == null)
					continue;

				// File doesn't exists, sdcard card replace, etc.
				final MediaObject mo = new MediaObject(id, path, type,
						new File(path).lastModified());
				final MediaMetadataRetriever md = new MediaMetadataRetriever();
				String time = getDurationMark(path, md);
				try {
					md.release();
				} catch (Exception e) {
				}
				// "?:??" is the failure mark from getDurationMark; media whose duration cannot be
				// read is left out.
				if (!time.equals("?:??"))
					l.add(mo);
			} while (cur.moveToNext());
			// The cursor is closed here only after a non-empty pass; a null or empty cursor stays
			// with the caller.
			cur.close();
		}
		return l;
	}

	public static String getDurationMark(String path,
			MediaMetadataRetriever md) {
		try {
			int dur = 0;
			String durStr = null;
			md.setDataSource(path);
			try {
				durStr = md
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			} catch (Exception e) {
			}

			// A missing or empty duration is treated as 0 and formats as "00:00".
			if (durStr == null)
				durStr = "0";
			else if (durStr.isEmpty())
				durStr = "0";

			// Milliseconds to seconds, truncated. Example: 3725000 ms gives 3725 s, so h=1, m=2,
			// s=5 and the result is "1:02:05"; hours are dropped when 0.
			dur = Integer.parseInt(durStr) / 1000;
			int h = dur / 3600;
			int m = ((dur % 3600) / 60);
			int s = dur % 60;
			StringBuilder sb = new StringBuilder();
			if (h > 0) {
				sb.append(h);
				sb.append(":");
			}
			if (m < 10) {
				sb.append("0");
				sb.append(m);
			} else
				sb.append(m);
			sb.append(":");
			if (s < 10) {
				sb.append("0");
				sb.append(s);
			} else
				sb.append(s);
			return sb.toString();
		} catch (Exception ex) {
			// A failed setDataSource or a non-numeric duration ends here.
			return "?:??";
		}
	}
}
