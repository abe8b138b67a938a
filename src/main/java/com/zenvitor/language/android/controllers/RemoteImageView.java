/*
 * Shows one remote image. The constructor inflates the layout and asks the model to load through a
 * FileItem callback. The callback shows a gray placeholder when ready or when the download has not
 * finished, and shows the downloaded file once it has.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zenvitor.android.common.servers.central.FileItem;
import com.zenvitor.android.common.servers.central.download.DownloadItem;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;

public class RemoteImageView {
	private final com.zenvitor.language.android.chatitem.CentralListener model;
	private final View rootView;
	private final Context context;
	private ImageView imageView;

	public View getView() {
		return rootView;
	}

	public RemoteImageView(Context context, com.zenvitor.language.android.chatitem.CentralListener model)
	{
		this.model = model;
		this.context = context;
		this.rootView = LayoutInflater.from(this.context).inflate(R.layout.layout_remote_image, null);
		// Views are found before loadImage so the callbacks have imageView. loadListener itself is
		// set by its field initializer, which runs before this constructor body.
		findViews();
		setupEmpty();
		loadImage();
	}

	private void findViews() {
		imageView = (ImageView)rootView.findViewById(R.id.img);
	}

	private void loadImage() {
		model.load(loadListener);
	}

	private FileItem loadListener = new FileItem() {

		@Override
		public void onReady() {
			super.onReady();
			ImageLoaderHelper.setResourceImage(imageView, R.drawable.gray_big);
		}

		@Override
		public void onResult(DownloadItem download) {
			super.onResult(download);
			if (download.isDownloaded()) {
				ImageLoaderHelper.displayFile(download.getFile(), imageView);
			} else
				onReady();
		}
	};

	private void setupEmpty() {
	}
}
