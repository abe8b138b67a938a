/*
 * Displays a trust level inside a FrameLayout as a text label whose minimum width grows with the
 * level. Limits and thresholds come from the profile returned by the provider's getBeProfile. The
 * label is refreshed when setLevel is called, and whenever a global layout pass finds a new
 * nonzero width, because the bar width depends on the measured width.
 */
package com.zenvitor.language.android.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.LinkVariablesManager;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.BeProvider;
import com.zenvitor.language.android.servers.ServerRegistry;

public class ViewTrustScore extends FrameLayout implements
		ViewTreeObserver.OnGlobalLayoutListener {

	private final TextView levelView;
	private final LinkVariablesManager.LinkVariables.VariableValues trustConfig;
	private int lastWidth;
	private int level;

	public ViewTrustScore(Context context) {
		this(context, null);
	}

	public ViewTrustScore(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public ViewTrustScore(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		trustConfig = getRemoteConfigService().getBeProfile();
		// Starts at the lowest allowed level. The label is first drawn once a layout pass reports
		// a width.
		level = trustConfig.getTsDef();
		levelView = (TextView) LayoutInflater.from(context).inflate(
				R.layout.control_level_txt, null);
		addView(levelView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	/**
	 * Clamps the level into [tsDef, tsMax] before drawing. With tsDef 0 and tsMax 100, 150 becomes
	 * 100 and −5 becomes 0.
	 */
	public void setLevel(int level) {
		this.level = level;
		if (this.level < trustConfig.getTsDef())
			this.level = trustConfig.getTsDef();
		else if (this.level > trustConfig.getTsMax())
			this.level = trustConfig.getTsMax();
		updateView();
	}

	private void updateView() {
		// The width is proportional to the level: a 300 px view with tsMax 100 and level 40 gives
		// 120 px. At tsMax the full width is used directly, with no float arithmetic.
		int width = level == trustConfig.getTsMax() ? getWidth()
				: (int) ((float) getWidth() / (float) trustConfig.getTsMax() * (float) level);
		levelView.setBackgroundResource(levelDrawable(level));
		levelView.setMinimumWidth(width);
		levelView.setText(levelText(level));
		requestLayout();
	}

	/**
	 * Levels at or above tsPerfect are green, using the full green variant only at tsMax. Levels
	 * at or above tsGood are green, and anything lower is orange.
	 */
	private int levelDrawable(int level) {
		if (level >= trustConfig.getTsPerfect()) {
			return (level == trustConfig.getTsMax()) ? R.drawable.bg_trust_level_green_full
					: R.drawable.bg_trust_level_green;
		} else if (level >= trustConfig.getTsGood()) {
			return R.drawable.bg_trust_level_green;
		}
		return R.drawable.bg_trust_level_orange;
	}

	private String levelText(int level) {
		if (level >= trustConfig.getTsPerfect()) {
			return ProgramAccess.getStringById(R.string.perfect);
		} else if (level >= trustConfig.getTsGood()) {
			return ProgramAccess.getStringById(R.string.good);
		}
		return ProgramAccess.getStringById(R.string.low);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing before adding keeps the listener registered only once on the current observer,
		// even though the constructor already added it.
		getViewTreeObserver().removeGlobalOnLayoutListener(this);
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeGlobalOnLayoutListener(this);
		super.onDetachedFromWindow();
	}

	@Override
	public void onGlobalLayout() {
		// The width is zero before the first layout, so the update waits for a positive width and
		// repeats only when the width changes.
		if (getWidth() > 0 && lastWidth != getWidth()) {
			lastWidth = getWidth();
			updateView();
		}
	}

	BeProvider getRemoteConfigService() {
		return ServerRegistry.getProvider();
	}

}
