/*
 * Shows a single picture moment. Binding attaches this view to an ImagePresenter, and shouldBind
 * detaches the previous presenter first. Size queries fall back to the image view's laid-out size,
 * and the image also serves as the avatar view.
 */
package com.zenvitor.language.android.controllers.moments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.moments.items.ImagePresenter;
import com.zenvitor.language.android.moments.items.ImageView2;

public class MomentPictureHolder extends MomentViewHolder<ImagePresenter> implements ImageView2 {

	private LPImageView image;
	private int width;
	private int height;

	public MomentPictureHolder(ViewGroup parent) {
        super(parent, R.layout.control_message_picture_single);
        findViews();
        initPlaceholder();
	}
	
	void setAspectRatio(float aspectRatio) {
		image.setAspectRatio(aspectRatio);
	}
	
	void setImageFocusable(boolean focusable) {
		image.setFocusable(focusable);
	}
	
	public void setImageClickListener(View.OnClickListener listener) {
		image.setOnClickListener(listener);
	}

	private void findViews() {
		image = (LPImageView) getView().findViewById(R.id.img);
	}

	@Override
	public boolean shouldBind(ImagePresenter oldData, ImagePresenter newData) {
		super.shouldBind(oldData, newData);
		if (oldData != null)
			oldData.detachView(this);
		return true;
	}


    /**
     * A width or height field of 0 means none is stored, so the image's current laid-out size is
     * returned, which is 0 before the first layout.
     */
    @Override
    public int getWidth() {
        return width == 0 ? image.getWidth() : width;
    }

    @Override
    public int getHeight() {
        return height == 0 ? image.getHeight() : height;
    }

	@Override
	protected void bindItem(ImagePresenter item) {
        // The presenter receives this view and can read its size and image through the ImageView2
        // methods.
        item.attachView(this);
	}

	@Override
	public ImageView getAvatarView() {
		return image;
	}
	
	private void initPlaceholder() {
	}
}
