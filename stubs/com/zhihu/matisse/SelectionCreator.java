// Stand-in for the selection builder of the Matisse media picker (obfuscated method names as the
// app calls them): a(boolean) = number the picks, b(int) = most pictures to pick, c(int) = screen
// orientation, d(int) = grid cell size in pixels, a(int) = theme, thumbnailScale, imageEngine, and
// e(requestCode) opens the picker.
package com.zhihu.matisse;

import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.Set;

public final class SelectionCreator {
	private final Matisse matisse;
	private final Set<MimeType> mimeTypes;
	private boolean countable;
	private int maxSelectable = 1;
	private int orientation = -1;
	private int gridSize;
	private int themeId;
	private float thumbnailScale = 0.5f;
	private ImageEngine imageEngine;

	SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
		this.matisse = matisse;
		this.mimeTypes = mimeTypes;
	}

	public SelectionCreator a(boolean countable) {
		this.countable = countable;
		return this;
	}

	public SelectionCreator b(int maxSelectable) {
		if (maxSelectable < 1)
			throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
		this.maxSelectable = maxSelectable;
		return this;
	}

	public SelectionCreator c(int orientation) {
		this.orientation = orientation;
		return this;
	}

	public SelectionCreator d(int size) {
		gridSize = size;
		return this;
	}

	public SelectionCreator thumbnailScale(float scale) {
		if (scale <= 0f || scale > 1f)
			throw new IllegalArgumentException("Thumbnail scale must be between (0.0, 1.0]");
		thumbnailScale = scale;
		return this;
	}

	public SelectionCreator a(int themeId) {
		this.themeId = themeId;
		return this;
	}

	public SelectionCreator imageEngine(ImageEngine engine) {
		imageEngine = engine;
		return this;
	}

	/** Opens the picker; its result comes back under requestCode. */
	public void e(int requestCode) {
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
