/*
 * ImageView that swaps between a normal and a pressed image resource as it is touched; setSkins
 * stores both and shows the one for the current pressed state.
 */
package com.zenvitor.language.android.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ButtonImage extends ImageView {

	public int normalImageRes;
	public int pressedImageRes;
	
	private boolean pressed;
	
	public ButtonImage(Context context) {
		super(context);
	}
	
	public ButtonImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ButtonImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setSkins(int normalImageRes, int pressedImageRes){
		this.normalImageRes = normalImageRes;
		this.pressedImageRes = pressedImageRes;
		updateImage();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The pressed skin shows from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; other actions leave the current
		// image in place.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pressed = true;
				updateImage();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pressed = false;
				updateImage();
				break;
		}
		// Still passes the event on, so click and long-click handling keep working.
		return super.onTouchEvent(event);
	}
	
	private void updateImage(){
		int imageRes = pressed ? pressedImageRes : normalImageRes;
		// A resource id of 0 is skipped, so before setSkins, or after setSkins(normal, 0), the
		// current image stays while pressed.
		if (imageRes != 0)
			setImageResource(imageRes);
	}

}
