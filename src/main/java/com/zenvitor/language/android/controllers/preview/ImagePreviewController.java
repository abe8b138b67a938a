/*
 * Shows one server image inside a zoomable view for the shared preview flow. The base constructor
 * calls createView, which finds the zoom image view and the zoom label and attaches a listener
 * that shows the zoom percentage. setModel then resets that view for the new item, sets its
 * original size or lets it find one, marks the controller busy, and starts loading the file. A tap
 * on the image is passed to the preview listener as a click.
 */
package com.zenvitor.language.android.controllers.preview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.SwipeTouchListener.SwipeCallback;
import com.zenvitor.android.common.ui.controls.ControlZoomImageView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.FileImageLoader;
import com.zenvitor.language.android.chatitem.ServerItem;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.Size;

public class ImagePreviewController extends PreviewController<ServerItem> {

	/**
	 * Fields assigned in createView have no initializers, because createView runs inside the super
	 * constructor and an initializer would overwrite the value afterwards.
	 */
	private ControlZoomImageView zoomImageView;
	private FileImageLoader imageLoader = new FileImageLoader();
	private TextView zoomText;
	
	public ImagePreviewController(Context context) {
		super(context);

		// The tap callback is stored now and only attached to the zoom view in setModel, so taps
		// before the first model do nothing here.
		setZoomListener(new SwipeCallback() {
			@Override
			public void onTap() {
				super.onTap();
				if (callback != null)
					callback.onPreviewClicked(ImagePreviewController.this);
			}
		});
	}

	@Override
	public void setModel(ServerItem model) {
		super.setModel(model);
		// The controller may be reused for several items, so earlier zoom state is cleared before
		// the new size is applied.
		zoomImageView.reset();
		Size size = model.getSize();
        // A known size with width and height both non-zero fixes the original bounds, for example
        // 800 by 600. A null size or either side 0 switches the view to its custom size mode
        // instead.
        if(size != null && size.getWidth() != 0 && size.getHeight() != 0 ) {
            zoomImageView.setOriginalSizeCustom(false);
            zoomImageView.setOriginalSize(size.toRect());
        } else {
            zoomImageView.setOriginalSizeCustom(true);
        }
		setBusy(true);
		zoomImageView.setLockZoom(true);
		zoomImageView.setListener(zoomListener);
		if (autoFit)
			ImageLoaderHelper.resetImage(zoomImageView);

		imageLoader.setView(zoomImageView);
		imageLoader.loadFile(model.getFile(), model.getKey(), size);
	}

	@Override
	View createView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_imagepreview, null, false);
		zoomImageView = (ControlZoomImageView) view.findViewById(R.id.img);
		zoomText = (TextView) view.findViewById(R.id.txtZoomValue);
		zoomText.setVisibility(View.GONE);
		zoomImageView.setZoomListener(new ControlZoomImageView.ZoomListener() {

			@Override
			public void onZoomChanged(float max, float current) {
				// The label is blank at 100% or at maximum zoom. For example, current 1.5 gives
				// 150 and shows "150%", while current 1.0 gives an empty label.
				int zoomLevel = (int) (current * 100);
				if (max == current || zoomLevel == 100)
					zoomText.setText("");
				else
					zoomText.setText(String.format("%s%%", String.valueOf(zoomLevel)));
			}
		});
		return view;
	}

	@Override
	public boolean isZoomed() {
		return zoomImageView.isZoomed();
	}
}
