/*
 * Shows a spinner row backed by a sprite animator that starts as soon as the view is created. Each
 * bind stops and restarts the animation.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;

import com.zenvitor.android.common.view.BaseItemView;
import com.zenvitor.android.common.view.ItemView;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.CopyableHolder;
import com.zenvitor.language.android.help_classes.SpriteAnimatorPreset;

public class ProgressItemView extends BaseItemView<CopyableHolder> {
	private ControlSpriteAnimator spinner;

	public ProgressItemView(Context context) {
		this(context, R.layout.layout_li_progress);
	}

	public ProgressItemView(Context context, int layoutId) {
		super(context, layoutId);
	}

	@Override
	protected void onViewCreated() {
		spinner = (ControlSpriteAnimator)getView().findViewById(R.id.progress);
		spinner.setProgressStyle(SpriteAnimatorPreset.createDefault());
		spinner.start();
	}

	@Override
	protected void onBindItem(CopyableHolder model) {
		spinner.stop();
		spinner.start();
	}

	@Override
	public ItemView newInstance() {
		// Passing layoutResId lets copies of a row built with the two-argument constructor keep
		// that custom layout.
		return new ProgressItemView(context, layoutResId);
	}
}
