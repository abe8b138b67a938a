/*
 * Supplies avatar image loads with display options for the shared image-loading library. Two
 * static option sets are built once and differ only in whether decoded bitmaps are also kept in
 * the memory cache. The circular flag picks between them. The base loader shows the placeholder
 * resource given at construction before each fetch, and the options show the head-portrait
 * drawable while loading, for empty URIs and on failure.
 */
package com.zenvitor.language.android.chatitem;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.servers.ServerRegistry;

public class AvatarImageLoader extends ImageLoader implements ImageTextView {
	/**
	 * Both sets are built when the class is first initialised, and at that moment they ask the
	 * server registry's storage for its callback handler.
	 */
	private static final DisplayImageOptions defaultOptions = buildOptions(false);
	private static final DisplayImageOptions circleOptions = buildOptions(true);
	private final int placeholderRes;
	private final boolean circular;

	/**
	 * Only memory caching follows the flag; both sets keep disk caching on and use power-of-two
	 * downsampling with ARGB_8888.
	 */
	private static DisplayImageOptions buildOptions(boolean circular) {
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_head_portrait_placeholder_figure)
				.showImageForEmptyUri(R.drawable.ic_head_portrait_placeholder_figure)
				.showImageOnFail(R.drawable.ic_head_portrait_placeholder_figure).resetViewBeforeLoading(true).cacheOnDisk(true).cacheInMemory(circular).considerExifParams(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new SimpleBitmapDisplayer()).handler(ServerRegistry.getInstance().getStorage().getHandler()).build();
	}

	public AvatarImageLoader() {
		this(false);
	}

	public AvatarImageLoader(boolean circular) {
		this(circular, R.drawable.ic_head_portrait_placeholder_figure);
	}

	/**
	 * A resource of 0 or less makes the base loader skip showing a placeholder before loading.
	 */
	public AvatarImageLoader(boolean circular, int resource) {
		this.circular = circular;
		placeholderRes = resource;
	}

	@Override
	DisplayImageOptions getOptions() {
		return circular ? circleOptions : defaultOptions;
	}

	@Override
	int getPlaceholderRes() {
		return placeholderRes;
	}
}
