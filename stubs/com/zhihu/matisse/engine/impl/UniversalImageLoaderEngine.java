// Stand-in for the Matisse media picker's image engine that the app hands to the picker (real Matisse
// ships only Glide and Picasso engines): loads the grid's pictures through Universal Image Loader
// (com.nostra13.universalimageloader.core.ImageLoader), so it needs that loader configured, as the
// app does at start.
package com.zhihu.matisse.engine.impl;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.zhihu.matisse.engine.ImageEngine;

public class UniversalImageLoaderEngine implements ImageEngine {
	@Override
	public void loadThumbnail(Context context, int size, ImageView view, Uri uri) {
		ImageLoader.getInstance().displayImage(uri.toString(), view, new ImageSize(size, size));
	}
}
