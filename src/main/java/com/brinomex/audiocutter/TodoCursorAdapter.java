package com.brinomex.audiocutter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Lists MediaStore video rows with title, duration and thumbnail. The cursor must hold TITLE,
 * DURATION and _ID, or getColumnIndexOrThrow throws.
 */
public class TodoCursorAdapter extends CursorAdapter {
	ImageLoaderConfiguration.Builder config;
	public TodoCursorAdapter(Context context, Cursor cursor, int flags) {
		// The flags argument is ignored. Passing 0 means no content observer is registered, so the
		// list changes only when a new cursor is swapped in.
		super(context, cursor, 0);
		this.config = new ImageLoaderConfiguration.Builder(context);
	    // The image loader singleton is configured each time an adapter is built. Thumbnails here
	    // are loaded with Glide.
	    ImageLoader.getInstance().init(config.build());
	}

	// The newView method is used to inflate a new view and return it,
	// you don't bind any data to the view at this point.
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.video_row, parent, false);
	}

	// The bindView method is used to bind all data to a given view
	// such as setting the text on a TextView.
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if (cursor != null) {
			 ImageView imagePreview;
			TextView tvBody, duration;

						imagePreview = (ImageView) view
							.findViewById(R.id.image_preview);
					tvBody = (TextView) view.findViewById(R.id.file_name);
				duration = (TextView) view.findViewById(R.id.duration);

			// Extract properties from cursor
				String file_name = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
				String durationString = cursor.getString(
						cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
				int videoId = cursor.getInt(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
		
				
		// Populate fields with extracted properties
				tvBody.setText(file_name);
				// With a null DURATION the text is cleared, so a recycled row shows no earlier
				// video's length.
				if (durationString != null) {
					// A non-numeric value or one beyond int range makes parseInt throw
					// NumberFormatException.
					String durationShow = TimerUtils.milliSecondsToTimer(Integer
							.parseInt(durationString));

					duration.setText(durationShow);
				} else {
					duration.setText("");
				}
				// The thumbnail is loaded from the row's content URI built from _ID. The
				// placeholder shows until it arrives.
				Glide.with(context)
						.load(ContentUris
								.withAppendedId(
										MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
										videoId).toString())
						.asBitmap()
						.placeholder(R.mipmap.bg_default_album_art_empity)
						.into(imagePreview);

		}

	}
}
