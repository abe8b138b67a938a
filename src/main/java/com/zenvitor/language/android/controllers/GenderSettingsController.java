/*
 * Fills a settings row's value panel with an inflated sub-layout holding a one-line text value, an
 * optional image and an age badge whose background and icon follow a gender. The constructor
 * inflates and attaches that sub-layout once and keeps its child views in fields, so each setter
 * only changes one of those views; the header text view is wrapped lazily on the first getHeader
 * call.
 */
package com.zenvitor.language.android.controllers;

import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.ChatEnums.Gender;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;

public class GenderSettingsController extends ItemViewHolder {
	
	/**
	 * Created on the first getHeader call and reused afterwards, so setHeader and setTypeface act
	 * on the same wrapper.
	 */
	private TextHeaderController header;
	private LinearLayout panelValue;
	private ImageView imgValue;
	
	private View panelAge;
	private ImageView imgGender;
	private TextView txtAge;
	private TextView txtValue;
	
	public TextHeaderController getHeader() {
		if (header == null)
			header = new TextHeaderController(itemView);
		
		return header;
	}
	
	public GenderSettingsController(View view) {
		super(view);
		initViews();
	}
	
	private void initViews() {
		panelValue = (LinearLayout)itemView.findViewById(R.id.pnlValue);
		LayoutInflater inflater = LayoutInflater.from(panelValue.getContext());
		// Inflated with no parent, so the sub-layout's own root layout params are dropped; the
		// MATCH_PARENT params passed to addView below decide how it fills pnlValue.
		View view = inflater.inflate(R.layout.layout_settings_value_gender, null);
		
		txtValue = (TextView)view.findViewById(R.id.txtValue); 
		// Long values stay on one line and end in an ellipsis instead of wrapping.
		txtValue.setSingleLine(true);
		txtValue.setEllipsize(TextUtils.TruncateAt.END);
		imgValue = (ImageView)view.findViewById(R.id.img);
		
		panelAge = view.findViewById(R.id.pnlAgeRoot);
		imgGender = (ImageView)panelAge.findViewById(R.id.imgGender);
		txtAge = (TextView)panelAge.findViewById(R.id.txtAge);

		panelValue.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	public void setImageVisible(boolean value){
		imgValue.setVisibility(value ? View.VISIBLE : View.GONE);
	}

	public void setImageDrawable(BitmapDrawable drawble) {
		imgValue.setImageDrawable(drawble);
	}
	
	public void setImageResource(int drawable) {
		ImageLoaderHelper.setResourceImage(imgValue, drawable);
	}
	
	public void setHeader(String text){
		getHeader().setText(text);
	}
	
	public void setValue(String txt){
		this.txtValue.setText(txt);
	}
	
	public void setGender(Gender gender) {
		int drawableIcon;
		int drawableBackground;
		if (gender == Gender.MALE) {
			drawableIcon = R.drawable.ic_settings_age_male;
			drawableBackground = R.drawable.skin_gender_male2;
		} else if (gender == Gender.FEMALE) {
			drawableIcon = R.drawable.ic_settings_age_female;
			drawableBackground = R.drawable.skin_gender_female2;
		} else {
			// Any other value, null included, gets the neutral icon and the gray background.
			drawableIcon = R.drawable.ic_settings_no_gender;
			drawableBackground = R.drawable.skin_gender_gray2;
		}
		panelAge.setBackgroundResource(drawableBackground);
		ImageLoaderHelper.setResourceImage(imgGender, drawableIcon);
	}
	
	public void setTypeface(Typeface tf){
		getHeader().setTypeface(tf);
	}

	/**
	 * INVISIBLE rather than GONE keeps the badge's space, so the value text does not shift when
	 * the age is hidden; setImageVisible, by contrast, collapses the image with GONE.
	 */
	public void setAgeVisible(boolean value) {
		panelAge.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
	}
	
	public void setAge(String txt) {
		txtAge.setText(txt);
	}

}
