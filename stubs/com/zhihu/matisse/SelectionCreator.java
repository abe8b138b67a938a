// Stand-in for com.zhihu.matisse.SelectionCreator of the Matisse media picker (not served on Maven
// Central): countable numbers the picks, maxSelectable caps how many, restrictOrientation fixes the
// screen orientation, gridExpectedSize sets the grid cell size in pixels, then thumbnailScale, theme
// and imageEngine, and forResult(requestCode) opens the picker.
package com.zhihu.matisse;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.Set;

public final class SelectionCreator {
	private final Matisse matisse;
	private final Set<MimeType> mimeTypes;
	private boolean countable;
	private int maxSelectable = 1;
	private int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	private int gridSize;
	private int themeId;
	private float thumbnailScale = 0.5f;
	private ImageEngine imageEngine;

	SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
		this.matisse = matisse;
		this.mimeTypes = mimeTypes;
	}

	public SelectionCreator countable(boolean countable) {
		this.countable = countable;
		return this;
	}

	public SelectionCreator maxSelectable(int maxSelectable) {
		if (maxSelectable < 1)
			throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
		this.maxSelectable = maxSelectable;
		return this;
	}

	public SelectionCreator restrictOrientation(int orientation) {
		this.orientation = orientation;
		return this;
	}

	public SelectionCreator gridExpectedSize(int size) {
		gridSize = size;
		return this;
	}

	public SelectionCreator thumbnailScale(float scale) {
		if (scale <= 0f || scale > 1f)
			throw new IllegalArgumentException("Thumbnail scale must be between (0.0, 1.0]");
		thumbnailScale = scale;
		return this;
	}

	public SelectionCreator theme(int themeId) {
		this.themeId = themeId;
		return this;
	}

	public SelectionCreator imageEngine(ImageEngine engine) {
		imageEngine = engine;
		return this;
	}

	/** Opens the picker; its result comes back under requestCode. */
	public void forResult(int requestCode) {
		if (matisse.getActivity() == null)
			return;
		MatisseActivity.setImageEngine(imageEngine);
		Intent intent = new Intent(matisse.getActivity(), MatisseActivity.class);
		intent.putStringArrayListExtra(MatisseActivity.EXTRA_MIME_TYPES, Matisse.mimeNames(mimeTypes));
		intent.putExtra(MatisseActivity.EXTRA_COUNTABLE, countable);
		intent.putExtra(MatisseActivity.EXTRA_MAX_SELECTABLE, maxSelectable);
		intent.putExtra(MatisseActivity.EXTRA_ORIENTATION, orientation);
		intent.putExtra(MatisseActivity.EXTRA_GRID_SIZE, gridSize);
		intent.putExtra(MatisseActivity.EXTRA_THEME, themeId);
		intent.putExtra(MatisseActivity.EXTRA_THUMBNAIL_SCALE, thumbnailScale);
		matisse.start(intent, requestCode);
	}
}
