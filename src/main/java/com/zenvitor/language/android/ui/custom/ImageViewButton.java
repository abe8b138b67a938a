/*
 * An ImageView that shows one image resource normally and another while a finger is down. The two
 * ids come from the ImageViewButton styleable or from setImagesResources. Touch down switches to
 * the pressed image, and up or cancel switches back to the normal one. Every event still goes on
 * to ImageView, so clicks keep working.
 */
package com.zenvitor.language.android.ui.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;

@SuppressLint("AppCompatCustomView")
public class ImageViewButton extends ImageView {
    private int normalResId;
    private int pressedResId;
    private boolean pressed;

    public ImageViewButton(Context context) {
        this(context, null);
    }

    public ImageViewButton(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ImageViewButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageViewButton, defStyle, 0);
        // Index 0 is the normal image and index 1 the pressed one; a missing attribute gives -1,
        // which means no image.
        setImagesResources(a.getResourceId(0, -1), a.getResourceId(1, -1));
        a.recycle();
    }

    public void setImagesResources(int normalResId, int pressedResId) {
        this.normalResId = normalResId;
        this.pressedResId = pressedResId;
        updateImage();
    }

    private void updateImage() {
        int resId = pressed ? pressedResId : normalResId;
        // For -1 the current image is kept: with no pressed id, the normal image simply stays
        // shown during a press.
        if (resId == -1)
            return;
        // The bitmap is loaded again on each change of state.
        setImageBitmap(ImageLoaderHelper.loadResourceBitmap(resId));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                updateImage();
                break;
            case MotionEvent.ACTION_UP:
                pressed = false;
                updateImage();
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                updateImage();
                break;
        }
        return super.onTouchEvent(event);
    }
}
