/*
 * Turns a pair of male and female buttons into a single choice. A tap marks one button as
 * selected, tints both icons to match and reports the gender to the GenderListener. select replays
 * the same path for a known gender, so restoring a saved value also notifies the listener.
 */
package com.zenvitor.language.android.ui.view.registration;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.Button;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class GenderPicker implements View.OnClickListener {
	private View root;
	private Button maleButton;
	private Button femaleButton;
	private GenderListener listener;

	public GenderPicker(View root, GenderListener listener) {
		this.root = root;
		this.listener = listener;
		maleButton = (Button) root.findViewById(R.id.btnMale);
		femaleButton = (Button) root.findViewById(R.id.btnFemale);

		maleButton.setOnClickListener(this);
		femaleButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Any other view id leaves NONE, which is still reported to the listener without changing
		// either button.
		ChatEnums.Gender newGender = ChatEnums.Gender.NONE;

		switch (id) {
			case R.id.btnMale:
				newGender = ChatEnums.Gender.MALE;
				updateSelection(true);
				break;
			case R.id.btnFemale:
				newGender = ChatEnums.Gender.FEMALE;
				updateSelection(false);
				break;
		}

		getListener().onGenderSelected(newGender);
	}

	private void updateSelection(boolean male) {
		styleButton(male, R.drawable.ic_male, maleButton);
		styleButton(!male, R.drawable.ic_female, femaleButton);
	}

	private void styleButton(boolean selected, int drawableId, Button button) {
		// The selected button gets a white icon and the other button gets a purple one.
		int colorId = selected ? R.color.white : R.color.lrp_purple4;
		button.setSelected(selected);
		Drawable d = tintDrawable(root.getContext().getResources().getDrawable(drawableId), ProgramAccess.getColor(colorId));
		button.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
	}

	private static Drawable tintDrawable(Drawable drawable, int color) {
		// Wrapping returns a drawable that DrawableCompat can tint, and that wrapped drawable is
		// what gets returned and set on the button.
		drawable = DrawableCompat.wrap(drawable);
		DrawableCompat.setTint(drawable, color);
		return drawable;
	}

	private GenderListener getListener() {
		return listener;
	}

	/**
	 * NONE and any other value fall through without changing the buttons or calling the listener.
	 */
	public void select(ChatEnums.Gender gender) {
		switch (gender) {
			case MALE:
				onClick(maleButton);
				break;
			case FEMALE:
				onClick(femaleButton);
				break;
		}
	}

	public interface GenderListener {
		void onGenderSelected(ChatEnums.Gender gender);
	}
}
