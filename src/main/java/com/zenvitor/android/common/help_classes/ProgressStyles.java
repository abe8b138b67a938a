package com.zenvitor.android.common.help_classes;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;

/**
 * The loading sprite the progress dialogs and views run: the coloured logo sheet, 6 rows of 9
 * frames, one cycle in 2 s.
 */
public class ProgressStyles {

	public static ControlSpriteAnimator.ProgressStyle getProgressStyle() {
		return new ControlSpriteAnimator.ProgressStyle(R.drawable.lp_logo_loader, 6, 9, 2000);
	}

	public static ControlSpriteAnimator.ProgressStyle defaultStyle() {
		return getProgressStyle();
	}
}
