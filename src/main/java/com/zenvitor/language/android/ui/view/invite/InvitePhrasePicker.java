/*
 * Inflates the phrase-book row of the invite wizard, shows the chosen language name and flag, and
 * passes taps on the row to a WizardCallbacks listener as a request to open the phrase book. The
 * owner calls setListener to make the row clickable, then setLanguage and loadFlag once a book is
 * picked.
 */
package com.zenvitor.language.android.ui.view.invite;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;

public class InvitePhrasePicker extends ServiceBase implements View.OnClickListener {

	private WizardCallbacks listener;
	private TextView tVLanguage;
	private ImageView iVFlag;
	private View view;
	
	/**
	 * Inflated without attaching to the parent; the caller adds getView() to its own layout.
	 */
	InvitePhrasePicker(ProfileSession profile, ViewGroup parent, LayoutInflater inflater) {
		super(profile);
		view = inflater.inflate(R.layout.invite_choose_phrase_part, parent, false);
		tVLanguage = (TextView) view.findViewById(R.id.tVInviteLanguage);
		iVFlag = (ImageView)view.findViewById(R.id.iVFlagPhrasebook);
	}
	
	@Override
	public void onClick(View v) {
		// Only the row id is handled, and a tap does nothing while the listener is null.
		switch (v.getId()) {
			case R.id.rLPhrasePicker:
				if (listener != null)
					listener.showPhraseBook();
				break;
		}
	}
	
	public void setLanguage(String text) {
		tVLanguage.setText(text);
	}

	public void setListener(WizardCallbacks listener) {
		this.listener = listener;
		// The click handler is attached here and not in the constructor, so the row ignores taps
		// until a listener has been set.
		view.findViewById(R.id.rLPhrasePicker).setOnClickListener(this);
	}
	
	/** Display the selected language flag. */
	public void loadFlag(String iconFilename) {
		// The icon file is looked up in the profile's flags folder.
		ImageLoaderHelper.displayFile(new java.io.File(getProfile().getStorage().getFlagsDirectory(), iconFilename), iVFlag);
	}

	public View getView() {
		return view;
	}
}
