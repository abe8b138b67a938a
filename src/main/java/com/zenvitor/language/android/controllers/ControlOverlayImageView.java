/*
 * Image view that draws an optional resource bitmap over its normal image, scaled to fit the
 * padded area with its aspect ratio kept and centred. Passing null as the id turns the overlay
 * off, and the bitmap is fetched through ImageLoaderHelper on every draw.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.zenvitor.language.android.help_classes.ImageLoaderHelper;

public class ControlOverlayImageView extends AppCompatImageView {

	private Integer overlaySourceId;

	public ControlOverlayImageView(Context context) {
		super(context);
	}

	public ControlOverlayImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ControlOverlayImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOverlayProxySource(Integer resourceId) {
		this.overlaySourceId = resourceId;
	}

	private Bitmap getOverlayDrawable(){
		if (overlaySourceId != null){
			Bitmap bmp = ImageLoaderHelper.loadResourceBitmap(overlaySourceId);
            if (bmp != null)
                return bmp;
        }

		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        Bitmap overlayDrawable = getOverlayDrawable();
		if (overlayDrawable != null){
			int growHeight = canvas.getHeight() - (getPaddingTop() + getPaddingBottom());
			int growWidth = canvas.getWidth() - (getPaddingLeft() + getPaddingRight());
			// Example: a 200x100 padded area and a 50x50 bitmap give scale min(4, 2) = 2, so the
			// overlay is 100x100, starting 50 pixels right of the left padding and at the top
			// padding.
			float scale = Math.min((float)growWidth / overlayDrawable.getWidth(), (float)growHeight / overlayDrawable.getHeight());
			int width = (int)(overlayDrawable.getWidth() * scale);
			int height = (int)(overlayDrawable.getHeight() * scale);
			int left = (growWidth - width) / 2 + getPaddingLeft();
			int top = (growHeight - height) / 2 + getPaddingTop();
			canvas.drawBitmap(overlayDrawable, new Rect(0, 0, overlayDrawable.getWidth(), overlayDrawable.getHeight()),
					new Rect(left, top, width + left, height + top), null);
		}
	}
}
