/*
 * A CheckBoxPreference shown as a plain button row, with the checkbox taken out of the layout. Its
 * title and summary are shrunk and ellipsized like the other preference rows: title at 70%,
 * summary at 90% of the new title.
 */
package com.zenvitor.android.common.ui.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdvancedPreferenceButton extends CheckBoxPreference {

	public AdvancedPreferenceButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AdvancedPreferenceButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdvancedPreferenceButton(Context context) {
		super(context);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View v = super.onCreateView(parent);
		TextView tvTitle = (TextView) v.findViewById(android.R.id.title);
		// Pixel units, since getTextSize returns pixels; sp would rescale it.
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTitle.getTextSize() * 0.7f);
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		TextView tvSummary = (TextView) v.findViewById(android.R.id.summary);
		tvSummary.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTitle.getTextSize() * 0.9f);
		tvSummary.setEllipsize(TextUtils.TruncateAt.END);
		// Hide the checkbox widget so the preference acts as a plain button
		View wdg = v.findViewById(android.R.id.checkbox);
		// Null when the row's layout has no checkbox id, and the row is then left as it is.
		if(wdg != null)
			((ViewGroup)v).removeView((View)wdg.getParent());
		return v;
	}
}
