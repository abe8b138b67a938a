/*
 * A plain Preference that shows a text value at the right of its row, inside the widget frame,
 * styled from the title. onCreateView builds the value TextView and tags it. onBindView, which
 * runs on every bind including recycled rows, finds the tagged view in the bound row and writes
 * the current value. setValue stores the value and updates whichever view was last created or
 * bound.
 */
package com.zenvitor.android.common.ui.preferences;

import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdvancedTextPreference extends Preference {
	/**
	 * Text shown at the right; null or empty shows nothing.
	 */
	private String value;
	private TextView valueView;
	private LinearLayout widgetFrame;
	/**
	 * Shared marker for finding the value view inside a row's widget frame; plain Object equality
	 * is identity, so no other tag can match it.
	 */
	private static final Object VALUE_TAG = new Object();

	public AdvancedTextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AdvancedTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdvancedTextPreference(Context context) {
		super(context);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View v = super.onCreateView(parent);
		TextView tvTitle = (TextView) v.findViewById(android.R.id.title);
		// Pixel units, because getTextSize returns pixels.
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTitle.getTextSize() * 0.7f);
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		TextView tvSummary = (TextView) v.findViewById(android.R.id.summary);
		tvSummary.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTitle.getTextSize() * 0.9f);
		tvSummary.setEllipsize(TextUtils.TruncateAt.END);

		this.widgetFrame = (LinearLayout) v.findViewById(android.R.id.widget_frame);
		// A new value view is built on every onCreateView; onBindView points the view reference at
		// the row being bound.
		this.valueView = new TextView(getContext());
		valueView.setTag(VALUE_TAG);
		valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTitle.getTextSize() * 0.9f);
		valueView.setTextColor(tvTitle.getCurrentTextColor());
		valueView.setTypeface(tvTitle.getTypeface());
		valueView.setGravity(Gravity.CENTER_VERTICAL);
		valueView.setMaxLines(2);
		valueView.setEllipsize(TextUtils.TruncateAt.END);
		// Full frame height, so CENTER_VERTICAL centres the text against the row.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		widgetFrame.addView(valueView, lp);
		// Preference hides the widget frame when no widget layout is set, so it is shown here
		// again to hold the value.
		widgetFrame.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(value))
			valueView.setText(value);
		return v;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		this.widgetFrame = (LinearLayout) view.findViewById(android.R.id.widget_frame);
		// Looked up by tag instead of reusing the field, because the bound row may be recycled and
		// hold a value view from an earlier onCreateView call.
		this.valueView = (TextView) widgetFrame.findViewWithTag(VALUE_TAG);
		valueView.setText(value);
	}

	public void setValue(String value) {
		this.value = value;
		// Before any view exists only the field is stored; onCreateView and onBindView show it
		// later.
		if (valueView != null)
			valueView.setText(value);
	}
}
