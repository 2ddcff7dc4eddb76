package com.brinomex.audiocutter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Holds image loader display options under a single constant.
 */
public enum ImageOption {

	GALLERY_OPTIONS();

	private DisplayImageOptions displayImageOptions;

	ImageOption() {
		// Gallery thumbnails: cached, with the empty album art while one loads.
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.bg_default_album_art_empity)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	public final DisplayImageOptions getDisplayImageOptions() {
		return displayImageOptions;
	}
}
