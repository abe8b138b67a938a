/*
 * Lets the user choose between two modes with a pair of image buttons: lmLearnTogether gives mode
 * 1 and lmLearnAsStudent gives mode 2. It restyles both buttons so exactly one is selected and
 * reports the mode number to a ModeListener. setListener selects the first button at once, so the
 * listener always starts with mode 1.
 */
package com.zenvitor.language.android.ui.view.invite;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;

class ModePicker implements View.OnClickListener {

	private TextView tVLearnTwS;
	private TextView tVLearnAS;
	private ImageButton btnLearnTwS;
	private ImageButton btnLearnAS;
	private View view;
	private ModeListener listener;
	
	ModePicker(LayoutInflater inflater, ViewGroup parent) {
		view = inflater
				.inflate(R.layout.invite_mode_picker, parent, false);
		btnLearnTwS = (ImageButton) view.findViewById(R.id.lmLearnTogether);
		btnLearnAS = (ImageButton) view
				.findViewById(R.id.lmLearnAsStudent);
		tVLearnTwS = (TextView) view.findViewById(R.id.tVLearnTwS);
		tVLearnAS = (TextView) view.findViewById(R.id.tVLearnAS);
		btnLearnTwS.setOnClickListener(this);
		btnLearnAS.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The listener is notified before the buttons are restyled.
		switch (v.getId()) {
		
		case R.id.lmLearnTogether:
			notifyMode(1);
			updateSelection(true);
			break;
		case R.id.lmLearnAsStudent:
			notifyMode(2);
			updateSelection(false);
			break;
		}
	}
	
	/**
	 * Styles both buttons on every call, with opposite flags, so exactly one ends up selected.
	 */
	private void updateSelection(boolean firstSelected) {
		applyStyle(firstSelected, R.drawable.ic_lesson_create_learn_together, btnLearnTwS, tVLearnTwS);
		applyStyle(!firstSelected, R.drawable.ic_lesson_create_student, btnLearnAS, tVLearnAS);
	}
	
	private void applyStyle(boolean select, int drawable, ImageButton imageButton, TextView tvShow) {
		// The chosen colour resource is used to tint the button's icon.
		int textColor = select ? R.color.lrp_purple4 : R.color.lrp_gray3;
		imageButton.setSelected(select);
		tvShow.setSelected(select);
		ImageLoaderHelper.setTintedResourceImage(imageButton, drawable, textColor);
	}

	public void setListener(ModeListener listener) {
		this.listener = listener;
		// Simulates a tap on the first button, so the new listener receives mode 1 at once.
		onClick(btnLearnTwS);
	}
	
	public View getView() {
		return view;
	}
	
	private void notifyMode(int mode) {
		if (listener != null)
			listener.onModeSelected(mode);
	}
}
