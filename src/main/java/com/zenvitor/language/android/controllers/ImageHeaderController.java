/*
 * Wraps an item view's pnlImgHeader frame, adds one ImageView that fills it and scales bitmaps
 * with FIT_CENTER, and makes the frame visible as soon as the controller is built; setImage then
 * only swaps the bitmap.
 */
package com.zenvitor.language.android.controllers;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenvitor.language.android.R;

public class ImageHeaderController extends ItemViewHolder{
	private FrameLayout frame;
	private ImageView img;
	
	ImageHeaderController(View view) {
		super(view);
		frame = (FrameLayout)itemView.findViewById(R.id.pnlImgHeader);
		initImage();
	}
	
	private void initImage() {
		img = new ImageView(frame.getContext());
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		frame.addView(img, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		frame.setVisibility(View.VISIBLE);
	}
	
	public void setImage(Bitmap bitmap) {
		img.setImageBitmap(bitmap);
	}
	
}
