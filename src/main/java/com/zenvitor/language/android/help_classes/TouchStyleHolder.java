/*
 * Changes a view's background colour, its "txt" text colour and its "img" bitmap as touch events
 * arrive, and forwards taps to an optional click listener. Callers first store a normal pair of
 * styles (resting and pressed) and may add an active pair; the touched flag picks which pair
 * applyNormalStyle and applyTouchedStyle read. A tap through setTarget calls the listener and
 * then, only when an active style exists, switches to the active pair and reapplies the resting
 * look. Colours are resource ids resolved through ProgramAccess, and any null part of a style
 * leaves that part of the view as it is.
 */
package com.zenvitor.language.android.help_classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.language.android.R;

public class TouchStyleHolder implements TouchListener {

	private final Context context;
	private final View view;
	private final View.OnClickListener listener;
	private TextView textView;
	private ImageView imageView;
	private Integer normalBackground;
	private Integer touchedBackground;
	private Integer normalTextColor;
	private Integer touchedTextColor;
	private Bitmap normalImage;
	private Bitmap touchedImage;

	private boolean hasActiveStyle;
	private Integer activeNormalBackground;
	private Integer activeTouchedBackground;
	private Integer activeNormalTextColor;
	private Integer activeTouchedTextColor;
	private Bitmap activeNormalImage;
	private Bitmap activeTouchedImage;
	private boolean touched;

	public TouchStyleHolder(Context context, View view, View.OnClickListener listener)
	{
		this.context = context;
		this.view = view;
		this.listener = listener;

		// Child lookups are optional: a missing or wrongly typed child leaves the field null, and
		// every later step skips it.
		View txt = this.view.findViewById(R.id.txt);
		if (txt != null && txt instanceof TextView)
			this.textView = (TextView)txt;

		View img = this.view.findViewById(R.id.img);
		if (img != null && img instanceof ImageView)
			this.imageView = (ImageView)img;
	}

	/**
	 * Applies the resting style straight away, unlike the other setters.
	 */
	public void setNormal(Integer backgroundColor, Integer touchedColor) {
		normalBackground = backgroundColor;
		touchedBackground = touchedColor;
		applyNormalStyle();
	}

	/**
	 * Text colours are stored after setNormal has already applied the style, so they show from the
	 * next state change on; the image setter below has the same order.
	 */
	public void setNormalWithText(Integer backgroundColor, Integer touchedColor, Integer textColor1, Integer textColor2) {
		setNormal(backgroundColor, touchedColor);
		normalTextColor = textColor1;
		touchedTextColor =textColor2;
	}

	public void setNormalWithImages(Integer backgroundColor, Integer touchedColor, Integer textColor1, Integer textColor2, Bitmap image1, Bitmap image2) {
		setNormalWithText(backgroundColor, touchedColor, textColor1, textColor2);
		normalImage = image1;
		touchedImage = image2;
	}

	/**
	 * Only stores values and turns the mode on; nothing is drawn until setState or setTouched
	 * runs.
	 */
	public void setActiveStyle(Integer backgroundColor, Integer touchedColor, Integer textColor1, Integer textColor2, Bitmap image1, Bitmap image2) {
		hasActiveStyle = true;
		activeNormalBackground = backgroundColor;
		activeTouchedBackground = touchedColor;
		activeNormalTextColor = textColor1;
		activeTouchedTextColor = textColor2;
		activeNormalImage = image1;
		activeTouchedImage = image2;
	}

	@Override
	public void setState(TouchState eState) {
		// With an active style, returning to rest is posted to the view's queue 50 ms later
		// instead of applied at once; without one it happens immediately. Any state other than
		// NORMAL or TOUCHED is ignored.
		if (eState == TouchState.NORMAL) {
			if (hasActiveStyle) {
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						applyNormalStyle();
					}
				}, 50);
			}
			else
				applyNormalStyle();
		}
		else if (eState == TouchState.TOUCHED)
			applyTouchedStyle();
	}

	private void applyTouchedStyle() {
		// touched picks the active pressed colour over the normal one; a null result keeps the
		// current background.
		Integer backgroundColor = touched ? activeTouchedBackground : touchedBackground;
		if (backgroundColor != null)
			view.setBackgroundColor(ProgramAccess.getColorById(backgroundColor));

		if (textView != null) {
			Integer textColor = touched ? activeTouchedTextColor : touchedTextColor;
			if (textColor != null)
				textView.setTextColor(ProgramAccess.getColorById(textColor));
		}

		if (imageView != null) {
			Bitmap image = touched ? activeTouchedImage : touchedImage;
			if (image != null)
				imageView.setImageBitmap(image);
		}
	}

	private void applyNormalStyle() {
		Integer backgroundColor = touched ? activeNormalBackground : normalBackground;
		if (backgroundColor != null)
			view.setBackgroundColor(ProgramAccess.getColorById(backgroundColor));

		if (textView != null) {
			Integer textColor = touched ? activeNormalTextColor : normalTextColor;
			if (textColor != null)
				textView.setTextColor(ProgramAccess.getColorById(textColor));
		}

		if (imageView != null) {
			Bitmap image = touched ? activeNormalImage : normalImage;
			if (image != null)
				imageView.setImageBitmap(image);
		}
	}

	@Override
	public void setTarget(View target) {
		// The listener gets the target view, not the held view, and runs before the style switch.
		if (listener != null)
			listener.onClick(target);

        setTouched(true);
	}

    /**
     * Ignored unless setActiveStyle was called, so without an active style the flag stays false
     * and the normal pair is always used.
     */
    public void setTouched(boolean touched) {
        if (hasActiveStyle) {
            this.touched = touched;
            setState(TouchState.NORMAL);
        }
    }
}
