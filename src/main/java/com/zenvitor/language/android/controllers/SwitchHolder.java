/*
 * Sets up a settings row whose value panel holds a right-aligned switch, inflated in the
 * constructor, with a header title and an optional summary created lazily. Checked state and the
 * change listener pass straight through to the switch, and setEnabled extends the base class's
 * enabling to the switch and the title text.
 */
package com.zenvitor.language.android.controllers;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.zenvitor.android.common.help_classes.ViewUtils;
import com.zenvitor.language.android.R;

public class SwitchHolder extends ItemViewHolder {
	public SwitchHolder(View root) {
		super(root);
		// Found before initSwitch, which inflates the switch into this panel.
		valuePanel = (LinearLayout)itemView.findViewById(R.id.pnlValue);
		initSwitch();
	}

	private LinearLayout valuePanel;
	private TextViewController summaryWidget;
	private TextHeaderController textWidget;
	private CompoundButton switchButton;
	
	public TextViewController getSummaryWidget() {
		if (summaryWidget == null)
			summaryWidget = new TextViewController(itemView, R.id.viewStubSummary);
		return summaryWidget;
	}

	public TextHeaderController getTextWidget() {
		if (textWidget == null)
			textWidget = new TextHeaderController(itemView);
		return textWidget;
	}
	
	private void initSwitch() {
		valuePanel.setGravity(Gravity.RIGHT);
		LayoutInflater inflate = LayoutInflater.from(valuePanel.getContext());
		// Inflated with the panel as parent but not attached, so the switch layout's own layout
		// params apply, then added explicitly.
		switchButton = (CompoundButton)inflate.inflate(R.layout.control_settings_switch, valuePanel, false);
		valuePanel.addView(switchButton);
		valuePanel.setVisibility(View.VISIBLE);
	}

	public void setTitle(String value) {
		getTextWidget().setText(value);
	}
	
	public void setChecked(boolean value) {
		// CompoundButton calls its change listener when the state actually changes, so setting the
		// first value before attaching a listener keeps it from firing.
		switchButton.setChecked(value);
	}
	
	public boolean isChecked() {
		return switchButton.isChecked();
	}
	
	public void setSummary(String value) {
		getSummaryWidget().setText(value);
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		switchButton.setOnCheckedChangeListener(listener);
	}

	@Override
	public void setEnabled(boolean value) {
		super.setEnabled(value);
		ViewUtils.setEnabled(switchButton, value);
		// Builds the title controller if it does not exist yet, so its text view follows the same
		// enabled state.
		ViewUtils.setEnabled(getTextWidget().getTextView(), value);
	}
	
}
