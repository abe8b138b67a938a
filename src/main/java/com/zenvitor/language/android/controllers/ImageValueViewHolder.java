/*
 * Wraps an ImageView, either given or created from the application context, that shows one country
 * flag scaled to fit, and stores itself as the image's tag.
 */
package com.zenvitor.language.android.controllers;

import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.zenvitor.language.android.chatitem.CountryFlagItem;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class ImageValueViewHolder implements TagMarker {
	private ImageView image;
	private CountryFlagItem value;

	public ImageValueViewHolder() {
		this(new ImageView(ProgramAccess.getContext()));
	}

	public ImageValueViewHolder(ImageView img) {
		image = img;
		image.setTag(this);
		image.setScaleType(ScaleType.FIT_CENTER);
	}

	public ImageView getImage() {
		return image;
	}

	public void bind(CountryFlagItem value) {
		// Before rebinding, the previous item's flag is cleared and the view made visible again;
		// binding null leaves the image empty instead of loading a flag.
		if (this.value != null) {
			getImage().setVisibility(View.VISIBLE);
			this.value.clearFlagView(image);
		}
		this.value = value;
		if (this.value != null)
			this.value.loadFlag(image);
		else
			image.setImageDrawable(null);
	}
}
