/*
 * Loads one of two fixed URLs instead of whatever URL it is asked for. Before any failure it loads
 * the fallback URL; once a load has failed, every later load uses the loading URL. A failure on
 * any URL other than the loading URL forces a load of the loading URL, which bypasses the base
 * loader's retry delay.
 */
package com.zenvitor.language.android.chatitem;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.zenvitor.language.android.servers.ServerRegistry;

public class FallbackImageLoader extends ImageLoader {
	/**
	 * Shared no-op instance with null URLs, on which view binding and fallback loading do nothing.
	 */
	public static FallbackImageLoader EMPTY = new FallbackImageLoader(null, null) {
		@Override
		public void setView(ImageView view) {
		}

		@Override
		public void clearView(ImageView view) {
		}

		@Override
		public void loadFallback() {
		}
	};
	public static final DisplayImageOptions DEFAULT_OPTIONS = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheOnDisk(true).cacheInMemory(true).considerExifParams(false)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new SimpleBitmapDisplayer()).handler(ServerRegistry.getInstance().getStorage().getHandler()).build();
	private final String fallbackUrl;
	private final String loadingUrl;

	FallbackImageLoader(String fallbackUrl, String loadingUrl) {
		this.fallbackUrl = fallbackUrl;
		this.loadingUrl = loadingUrl;
	}

	@Override
	DisplayImageOptions getOptions() {
		return DEFAULT_OPTIONS;
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		super.onLoadingFailed(imageUri, view, failReason);
		// Without this check, a failing loading URL would force-load itself again after each
		// failure.
		if (!imageUri.equals(loadingUrl))
			super.loadForced(loadingUrl, true);
	}

	public void loadFallback() {
		load(fallbackUrl);
	}

	@Override
	public void load(String url) {
		// The url argument is ignored; the choice rests only on whether a failure has already
		// happened.
		super.load(isPending() ? loadingUrl : fallbackUrl);
	}
}
