/*
 * Two buttons select a search type: btnFindAPal gives SEARCH and btnPracticeBot gives
 * PRACTICE_BOT. Each button's icon is tinted by whether it is selected, and the choice is reported
 * to a SearchTypeListener. The constructor selects btnFindAPal before any listener is set, so the
 * listener hears about a type only after a tap.
 */
package com.zenvitor.language.android.ui.view.invite;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class SearchTypePicker extends ServiceBase implements View.OnClickListener {

	private Button btnFindAPal;
	private Button btnPracticeBot;
	private SearchType selectedType;
	private SearchTypeListener listener;
	private View mLayout;
	
	public enum SearchType {
		SEARCH,
		PRACTICE_BOT,
		SHAKE
	}

	SearchTypePicker(ProfileSession profile, ViewGroup container, LayoutInflater inflater) {
		super(profile);
		mLayout = inflater.inflate(R.layout.invite_search_type, container, false);
		btnPracticeBot = (Button)mLayout.findViewById(R.id.btnPracticeBot);
		btnFindAPal = (Button)mLayout.findViewById(R.id.btnFindAPal);
		btnPracticeBot.setOnClickListener(this);
		btnFindAPal.setOnClickListener(this);
		onClick(btnFindAPal);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnFindAPal:
				// false marks btnFindAPal as the selected button and true marks btnPracticeBot.
				updateButtons(false);
				selectedType = SearchType.SEARCH;
				notifyListener();
				break;
			case R.id.btnPracticeBot:
				updateButtons(true);
				selectedType = SearchType.PRACTICE_BOT;
				notifyListener();
				break;
		}
	}

	private void notifyListener() {
		if (listener != null)
			listener.onSearchTypeSelected(selectedType);
	}

	public void setListener(SearchTypeListener listener) {
		this.listener = listener;
	}

	private void updateButtons(boolean secondButtonSelected) {
		applyStyle(secondButtonSelected, R.drawable.ic_lesson_practice_bot, btnPracticeBot);
		applyStyle(!secondButtonSelected, R.drawable.ic_search,btnFindAPal);
	}

	private void applyStyle(boolean firstSelected, int drawable, Button button) {
		// The selected button gets the purple colour and the other one gets gray, used to tint its
		// icon.
		int textColor = firstSelected ? R.color.lrp_purple4 : R.color.lrp_gray3;

		button.setSelected(firstSelected);

		// The icon is loaded again on every call, then tinted and placed at the start of the
		// button's text.
		Drawable icon = mLayout.getContext().getResources().getDrawable(drawable);
		Drawable tinted = tintDrawable(icon, ProgramAccess.getColor(textColor));

		button.setCompoundDrawablesWithIntrinsicBounds(tinted, null, null, null);
	}

	private static Drawable tintDrawable(Drawable d, int color) {
		// DrawableCompat.wrap returns a drawable that accepts a tint on older API levels; the tint
		// is set on that wrapper, which is returned.
		Drawable wrappedDrawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(d);
		android.support.v4.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, color);
		return wrappedDrawable;
	}

	public View getView() {
		return mLayout;
	}

	public void setVisible(boolean visible) {
		// Hides only the practice-bot button; btnFindAPal stays visible.
		btnPracticeBot.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
