package com.brinomex.audiocutter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Holds image loader display options under a single constant.
 */
public enum ImageOption {

	GALLERY_OPTIONS();

	private DisplayImageOptions displayImageOptions;

	public final DisplayImageOptions getDisplayImageOptions() {
		return displayImageOptions;
	}
}
