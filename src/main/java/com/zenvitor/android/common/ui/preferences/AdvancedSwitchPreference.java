/*
 * A SwitchPreference that keeps its switch but uses smaller, ellipsized text: the title at 70% of
 * its themed size and the summary at 90% of the reduced title.
 */
package com.zenvitor.android.common.ui.preferences;

import android.content.Context;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdvancedSwitchPreference extends SwitchPreference {

	public AdvancedSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AdvancedSwitchPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdvancedSwitchPreference(Context context) {
		super(context);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View v = super.onCreateView(parent);
		TextView tvTitle = (TextView) v.findViewById(android.R.id.title);
		// Pixel units because getTextSize returns pixels; the default sp unit would scale it
		// again.
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTitle.getTextSize() * 0.7f);
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		TextView tvSummary = (TextView) v.findViewById(android.R.id.summary);
		// Based on the shrunk title: a 30px title becomes 21px, so the summary becomes 18.9px.
		tvSummary.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTitle.getTextSize() * 0.9f);
		tvSummary.setEllipsize(TextUtils.TruncateAt.END);
		return v;
	}
}
