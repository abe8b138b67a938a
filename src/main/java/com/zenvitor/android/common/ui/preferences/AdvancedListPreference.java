/*
 * A ListPreference whose row shrinks its title to 70% of the themed size and its summary to 90% of
 * that reduced title size, both ending in an ellipsis when too long.
 */
package com.zenvitor.android.common.ui.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdvancedListPreference extends ListPreference {

	public AdvancedListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdvancedListPreference(Context context) {
		super(context);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View v = super.onCreateView(parent);
		TextView tvTitle = (TextView) v.findViewById(android.R.id.title);
		// Pixel units are used because getTextSize returns pixels; the default sp unit would scale
		// the value a second time.
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTitle.getTextSize() * 0.7f);
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		TextView tvSummary = (TextView) v.findViewById(android.R.id.summary);
		// Scaled from the already shrunk title, not the summary's own size: a 20px title becomes
		// 14px, so the summary becomes 14 × 0.9 = 12.6px.
		tvSummary.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTitle.getTextSize() * 0.9f);
		tvSummary.setEllipsize(TextUtils.TruncateAt.END);
		return v;
	}
}
