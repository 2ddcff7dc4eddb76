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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Video list row with a "more" icon. The cursor must hold TITLE, DURATION and _ID, or
 * getColumnIndexOrThrow throws.
 */
public class TodoCursorAdapterPopup extends CursorAdapter {

	public TodoCursorAdapterPopup(Context context, Cursor cursor, int flags) {
		super(context, cursor, 0);
		
	}

	// The newView method is used to inflate a new view and return it,
	// you don't bind any data to the view at this point.
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(
				R.layout.video_row_pop_up, parent, false);
	}

	// The bindView method is used to bind all data to a given view
	// such as setting the text on a TextView.
	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		ImageView imagePreview;
		TextView tvBody, duration;
		ImageView video_more_menu;

			imagePreview = (ImageView) view.findViewById(R.id.image_preview);
		tvBody = (TextView) view.findViewById(R.id.file_name);
		duration = (TextView) view.findViewById(R.id.duration);
		video_more_menu = (ImageView) view.findViewById(R.id.video_more);
		
		// The listener is set again on every bind because row views are recycled. A tap on the
		// icon runs the icon's own long-click handling, such as a context menu.
		video_more_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				v.performLongClick();
				
			}
			
		});
		
				// Extract properties from cursor
			String file_name = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
			String durationString = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
			int videoId = cursor.getInt(cursor
					.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
			
			
	
			
		// Populate fields with extracted properties
		tvBody.setText(file_name);
			// With a null DURATION the text view is left as is, so a recycled row keeps its
			// earlier text.
			if (durationString != null) {
				// A non-numeric value or one beyond int range makes parseInt throw
				// NumberFormatException.
				String durationShow = TimerUtils.milliSecondsToTimer(Integer
						.parseInt(durationString));
				
				duration.setText(durationShow);
			}

			// The loader is configured on every bind, right before displayImage uses it.
			ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
					context);
			ImageLoader.getInstance().init(config.build());
			ImageLoader.getInstance()
					.displayImage(
							ContentUris
									.withAppendedId(
											MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
											videoId).toString(), imagePreview);
		
		
	}
}
