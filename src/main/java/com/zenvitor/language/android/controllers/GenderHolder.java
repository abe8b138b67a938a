/*
 * Shows a gender picker in a settings row, where the male and female images act as buttons and the
 * current choice is drawn by swapping each image's background drawable. Image taps go through
 * onClick into setGender, which stores the value and repaints both images, so the stored gender
 * and what is drawn change together. The toggleable flag decides whether a second tap on the
 * chosen image clears the choice back to NONE. The header label controller is built lazily and
 * also serves setText and setTypeface.
 */
package com.zenvitor.language.android.controllers;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;

public class GenderHolder extends ItemViewHolder implements View.OnClickListener {
	private TextHeaderController textWidget;
	private TextView valueText;
	private ImageView maleImage;
	private ImageView femaleImage;
	/**
	 * Current selection, returned unchanged by getGender; it starts as NONE because bindViews ends
	 * with setGender(NONE).
	 */
	private ChatEnums.Gender gender;
	/**
	 * When true, tapping the image of the gender already chosen resets to NONE; it defaults to
	 * false, so taps only select.
	 */
	private boolean toggleable;

	public TextHeaderController getTextWidget() {
		// Built on first use, so a row that never sets a label or typeface never creates the
		// controller; later calls reuse the same instance.
		if (textWidget == null)
			textWidget = new TextHeaderController(itemView);
		return textWidget;
	}

	public GenderHolder(View root) {
		super(root);
		bindViews();
	}

	private void bindViews() {
		valueText = (TextView) itemView.findViewById(R.id.txtValue);
		maleImage = (ImageView) itemView.findViewById(R.id.imgGenderMale);
		femaleImage = (ImageView) itemView.findViewById(R.id.imgGenderFemale);

		ImageLoaderHelper.setResourceImage(maleImage, R.drawable.ic_settings_age_male);
		ImageLoaderHelper.setResourceImage(femaleImage, R.drawable.ic_settings_age_female);

		maleImage.setOnClickListener(this);
		femaleImage.setOnClickListener(this);

		// Must come after both images are found, because setGender repaints both of them.
		setGender(ChatEnums.Gender.NONE);
	}

	public void setText(String value) {
		getTextWidget().setText(value);
	}

	public void setValueText(String value) {
		valueText.setText(value);
	}

	public void setClickEnabled(boolean enabled) {
		if (enabled) {
			maleImage.setOnClickListener(null);
			maleImage.setClickable(false);
			femaleImage.setOnClickListener(null);
			femaleImage.setClickable(false);
		} else {
			maleImage.setOnClickListener(this);
			femaleImage.setOnClickListener(this);
		}
	}

	public void setToggleable(boolean enaled) {
		toggleable = enaled;
	}

	/**
	 * Every case paints both images, so a previous choice never stays highlighted; for example
	 * going from MALE to FEMALE turns the male image gray and gives the female image its own skin.
	 * A null gender makes the switch throw a NullPointerException.
	 */
	public void setGender(ChatEnums.Gender gender) {
		this.gender = gender;
		switch (this.gender) {
		case NONE:
			maleImage.setBackgroundResource(R.drawable.skin_gender_gray);
			femaleImage.setBackgroundResource(R.drawable.skin_gender_gray);
			break;
		case MALE:
			maleImage.setBackgroundResource(R.drawable.skin_gender_male);
			femaleImage.setBackgroundResource(R.drawable.skin_gender_gray);
			break;
		case FEMALE:
			maleImage.setBackgroundResource(R.drawable.skin_gender_gray);
			femaleImage.setBackgroundResource(R.drawable.skin_gender_female);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Images are matched by id, so the two layout ids must differ. Example with toggleable on
		// and gender MALE: a male tap gives NONE, while a female tap gives FEMALE.
		if (v.getId() == maleImage.getId()) {
			if (this.toggleable) {
				if (this.gender == ChatEnums.Gender.MALE)
					setGender(ChatEnums.Gender.NONE);
				else
					setGender(ChatEnums.Gender.MALE);
			} else
				setGender(ChatEnums.Gender.MALE);

		} else if (v.getId() == femaleImage.getId()) {
			// With toggleable off, a tap on the female image always selects FEMALE, even if it is
			// already selected.
			if (this.toggleable) {
				if (this.gender == ChatEnums.Gender.FEMALE)
					setGender(ChatEnums.Gender.NONE);
				else
					setGender(ChatEnums.Gender.FEMALE);
			} else
				setGender(ChatEnums.Gender.FEMALE);
		}
	}

	public ChatEnums.Gender getGender() {
		return gender;
	}

	public void setTypeface(Typeface typeface) {
		getTextWidget().setTypeface(typeface);
	}
}
