/*
 * Shows an image from a local file when that file exists, otherwise from a remote URL, and falls
 * back to the remote URL if the local load fails. loadFile records the remote URL before loading.
 * The failure callback uses it to tell which source failed and to force a reload of the remote
 * one, which skips the base loader's retry delay.
 */
package com.zenvitor.language.android.chatitem;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.servers.ServerRegistry;

import java.io.File;

public class FileImageLoader extends ImageLoader {
	private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheOnDisk(true).cacheInMemory(true).considerExifParams(false)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new SimpleBitmapDisplayer()).handler(ServerRegistry.getInstance().getStorage().getHandler()).build();
	private String currentUrl;

	@Override
	DisplayImageOptions getOptions() {
		return OPTIONS;
	}

	@Override
	public void onLoadingFailed(String url, View view, FailReason failReason) {
		super.onLoadingFailed(url, view, failReason);
		// Only a failure of the local-file URI triggers a reload; a failed remote URL is left
		// alone, so failures cannot loop.
		if (!url.equals(currentUrl))
			super.loadForced(currentUrl, true);
	}

	public void loadUrl(String currentUrl, com.zenvitor.language.android.help_classes.Size size) {
		loadFile(null, currentUrl, size);
	}

	public void loadFile(File file, String currentUrl, com.zenvitor.language.android.help_classes.Size size) {
		this.currentUrl = currentUrl;
		// A null or missing file yields null here; an existing file becomes a decoded file URI.
		String url = Uri.decode(file == null ? null : file.exists() ? Uri.fromFile(file).toString() : null);
		if (StringUtils.isEmpty(url))
			url = currentUrl;
		// With a size, the fetch uses it even when no view is bound; without one, it needs a bound
		// view and uses that view's current dimensions.
		if (size != null)
			super.loadSized(url, size.getWidth(), size.getHeight());
		else
			super.load(url);
	}
}
