/*
 * Shows a profile's background image, an optional edit button, and a row of photo items supplied
 * by an adapter. The background is requested through the profile session's media cache. onReady
 * shows a placeholder, and onResult shows the downloaded file or falls back to onReady. Photo item
 * size and spacing are measured on the first global layout and kept in static fields shared by all
 * instances. Until then layoutPhotoItems does nothing; afterwards it rebuilds the row whenever the
 * adapter reports a change.
 */
package com.zenvitor.language.android.controllers;

import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.BitmapUtils;
import com.zenvitor.android.common.servers.central.FileItem;
import com.zenvitor.android.common.servers.central.download.DownloadItem;
import com.zenvitor.android.common.servers.central.download.FlaggedDownloadItem;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;

public class ProfileBackgroundHolder extends ItemViewHolder implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
	/**
	 * Static, with -1 meaning not yet measured; once measured, the values serve every holder for
	 * the rest of the process.
	 */
	private static int spacing = -1;
	private static int itemSize = -1;
	private static boolean layoutComplete;
	private ProfileSession profileSession;
	private ImageView backgroundImage;
	private View editBackgroundButton;
	private View rootPhotoItemsPanel;
	private LinearLayout photoItemsPanel;
	private BaseAdapter photoAdapter;
	private EditBackgroundListener editListener;
	private FileItem fileListener = new FileItem(){
		@Override
		public void onReady() {
			super.onReady();
			ImageLoaderHelper.setResourceImage(backgroundImage, R.drawable.ic_head_portrait_placeholder_figure);			
		}
		@Override
		public void onResult(DownloadItem downloadItem) {
			super.onResult(downloadItem);
			if(downloadItem.isDownloaded())
				ImageLoaderHelper.displayFile(downloadItem.getFile(), backgroundImage);
			else
				onReady();
		}
	};

	public ProfileBackgroundHolder(ProfileSession profileSession, View itemRootView) {
		super(itemRootView);
		this.profileSession = profileSession;
		initViews();
		registerLayoutListener();
	}
	
	private ProfileSession getProfile() {
		return profileSession;
	}
	
	private void initViews() {
		backgroundImage = (ImageView)itemView.findViewById(R.id.imgBackground);
		editBackgroundButton = itemView.findViewById(R.id.btnEditBackground);
		rootPhotoItemsPanel = itemView.findViewById(R.id.pnlRootProfilePhotoItems);
		photoItemsPanel = (LinearLayout) itemView.findViewById(R.id.pnlProfilePhotoItems);
	}
	
	/**
	 * Only while the sizes are unmeasured does a holder wait for layout. Later holders find
	 * layoutComplete already true, so setAdapter lays out their items directly.
	 */
	private void registerLayoutListener() {
		if (spacing == -1 || itemSize == -1) {
			rootPhotoItemsPanel.getViewTreeObserver().addOnGlobalLayoutListener(this);
		}
	}

	public void setEditListener(EditBackgroundListener value){
		editListener = value;
	}
	
	/**
	 * The server config turns the path into a full URL before the request is queued, with
	 * fileListener receiving the outcome.
	 */
	public void loadBackground(String path) {
		profileSession.getMediaCache().getFileQueue().request(
new FlaggedDownloadItem(getProfile().getServerConfig().getFileUrl(path)), fileListener);
	}
	
	/**
	 * Decodes the resource scaled to 90% of the screen width; for example, a 1080 px screen gives
	 * 972.
	 */
	public void setBackgroundResource(int resource) {
		Bitmap background = BitmapUtils.fromResource(resource, (int) (AppInfo.screen.getWidth() * 0.90f));
		backgroundImage.setImageBitmap(background);
	}
	
	/**
	 * Must be called before any items can be laid out, since layoutPhotoItems reads the adapter.
	 * Each change notification rebuilds the whole row.
	 */
	public void setAdapter(BaseAdapter value){
		photoAdapter = value;
		photoAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				layoutPhotoItems();
			}
		});
		layoutPhotoItems();
	}
	
	@Override
	public void onGlobalLayout() {
		// Item sizes are measured once and shared by all holders
		rootPhotoItemsPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		// The listener removed itself just above, so it fires once per registration; if another
		// holder already measured, it only lays out.
		if (layoutComplete) {
			layoutPhotoItems();
			return;
		}
		layoutComplete = true;
		int width = rootPhotoItemsPanel.getWidth();
		// For a width of 500 and a height of 80: min(100, 80) * 0.12 = 9.6, so spacing is 9, and
		// itemSize is (500 - 54) / 5 = 89.
		spacing = (int) (Math.min(width / 5.0f, rootPhotoItemsPanel.getHeight()) * 0.12f);
		itemSize = (width - spacing * 6) / 5;
		photoItemsPanel.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		layoutPhotoItems();
	}
	
	/**
	 * Each item gets spacing on its left and the last one also on its right, so five items leave
	 * the six gaps that onGlobalLayout subtracted. Item views are created anew each time, with no
	 * view reused.
	 */
	private void layoutPhotoItems() {
		if (!layoutComplete)
			return;
		
		photoItemsPanel.removeAllViews();
		
		for(int i=0; i < photoAdapter.getCount(); ++i) {
			View itemView = photoAdapter.getView(i, null, null); 
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
			if (i + 1 == photoAdapter.getCount()) {
				layoutParams.setMargins(spacing, 0, spacing, 0);
			} else {
				layoutParams.setMargins(spacing, 0, 0, 0);
			}
			photoItemsPanel.addView(itemView, layoutParams);
		}
	}
	
	/**
	 * Hiding the button also removes its click listener.
	 */
	public void setEditBackgroundVisible(boolean isVisible) {
		editBackgroundButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		editBackgroundButton.setOnClickListener(isVisible ? this : null);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == editBackgroundButton.getId()) {
			if(editListener != null)
				editListener.onEditBackground();
		}
	}
	
	public interface EditBackgroundListener {
		void onEditBackground();
	}
}
