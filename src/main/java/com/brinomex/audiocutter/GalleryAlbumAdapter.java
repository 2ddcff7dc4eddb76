/*
 * Binds folder rows for the ListView, showing each album's bucket name and video count. Each row
 * view is recycled, and the ViewHolder kept in its tag saves repeated findViewById lookups.
 */
package com.brinomex.audiocutter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class GalleryAlbumAdapter extends CommonAdapter<GalleryPhotoAlbum> {

	private Context context;

	public GalleryAlbumAdapter(final Context context) {
		this.context = context;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {

		ViewHolder viewHolder;
		View folderView = convertView;

		// Only a freshly inflated row needs lookups; a recycled row already carries its holder in
		// the tag set below.
		if (folderView == null) {

			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();
			folderView = layoutInflater.inflate(R.layout.folder_row, null);
			viewHolder.folderNameView = folderView.findViewById(R.id.folder_name);
			viewHolder.countView = folderView.findViewById(R.id.count);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final GalleryPhotoAlbum galleryPhotoAlbum = getItem(position);
		viewHolder.folderNameView.setText(galleryPhotoAlbum.getBucketName());
		// String.valueOf makes setText show the number rather than treating the int as a string
		// resource id.
		viewHolder.countView.setText(String.valueOf(galleryPhotoAlbum.getTotalCount()));
		folderView.setTag(viewHolder);
		return folderView;
	}

	private class ViewHolder {
		TextView folderNameView;
		TextView countView;
	}
}
