/*
 * Image loader for moment pictures that pairs a prebuilt display option set with a per-instance
 * placeholder. The public constructors use the moments placeholder with either the default or the
 * memory-cached option set. createPhrasebookLoader pairs the phrasebook placeholder with the round
 * option set. The option sets show the head-portrait drawable while loading, for empty URIs and on
 * failure, on top of the placeholder the base loader shows first.
 */
package com.zenvitor.language.android.chatitem;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.servers.ServerRegistry;

public class MomentImageLoader extends ImageLoader implements ImageTextView {
	private static final DisplayImageOptions defaultOptions = buildOptions(false);
	private static final DisplayImageOptions circleOptions = buildOptions(true);
	/**
	 * Built with the same argument as circleOptions, so it has identical settings but is a
	 * separate instance.
	 */
	private static final DisplayImageOptions roundOptions = buildOptions(true);
	private final int placeholderRes;
	private final DisplayImageOptions options;

	/**
	 * The flag controls only memory caching; all other settings are shared by the three sets.
	 */
	private static DisplayImageOptions buildOptions(boolean circular) {
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_head_portrait_placeholder_figure)
						.showImageForEmptyUri(R.drawable.ic_head_portrait_placeholder_figure)
						.showImageOnFail(R.drawable.ic_head_portrait_placeholder_figure).resetViewBeforeLoading(true).cacheOnDisk(true).cacheInMemory(circular).considerExifParams(false)
						.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new SimpleBitmapDisplayer()).handler(ServerRegistry.getInstance().getStorage().getHandler()).build();
	}

	public MomentImageLoader() {
		this(false);
	}
	
	public MomentImageLoader(boolean circular) {
		this(circular, R.drawable.ic_moments_placeholder_figure);
	}

	private MomentImageLoader(boolean circular, int resource) {
		placeholderRes = resource;
		options = circular ? circleOptions : defaultOptions;
	}

	/**
	 * Lets the factory pass an option set directly instead of choosing one by flag.
	 */
	private MomentImageLoader(DisplayImageOptions options, int resource) {
		placeholderRes = resource;
		this.options = options;
	}

	@Override
	DisplayImageOptions getOptions() {
		return options;
	}

	@Override
	int getPlaceholderRes() {
		return placeholderRes;
	}
	
	public static MomentImageLoader createPhrasebookLoader() {
		return new MomentImageLoader(roundOptions, R.drawable.ic_placeholder_phrasebook);
	}
}
