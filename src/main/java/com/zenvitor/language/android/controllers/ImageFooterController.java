/*
 * Horizontal strip of image thumbnails with an add button. setAdapter registers an observer and
 * builds the strip. Each later data change rebuilds it by dropping all child views and asking the
 * adapter for new ones at the fixed footer size. scrollToItem selects one thumbnail and smoothly
 * scrolls the strip to it.
 */
package com.zenvitor.language.android.controllers;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class ImageFooterController implements android.view.View.OnClickListener {
	private final View rootView;
	private final int footerWidth;
	private final int footerHeight;
	private FooterClickListener listener;
	private BaseAdapter adapter;
	private View addButton;
	private LinearLayout footerPanel;
	private HorizontalScrollView scrollView;

	public ImageFooterController(View rootView, FooterClickListener listener) {
		this.rootView = rootView;
		this.listener = listener;
		footerWidth = ProgramAccess.getResources().getDimensionPixelSize(R.dimen.img_footer_width);
		footerHeight = ProgramAccess.getResources().getDimensionPixelSize(R.dimen.img_footer_height);
		bindViews();
		setupListeners();
	}

	private void bindViews() {
		addButton = rootView.findViewById(R.id.btnAddImage);
		scrollView = (HorizontalScrollView) rootView.findViewById(R.id.scroll);
		footerPanel = (LinearLayout) rootView.findViewById(R.id.pnlImagesFooter);
	}

	private void setupListeners() {
		addButton.setOnClickListener(this);
	}

	/**
	 * Each call adds another observer to the given adapter; earlier observers are not removed.
	 */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		this.adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				refreshImages();
			}
		});
		refreshImages();
	}

	private void refreshImages() {
		footerPanel.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Because no convertView is passed, the adapter builds each view anew, and every view
			// gets the footer width and height.
			View view = adapter.getView(i, null, null);
			LinearLayout.LayoutParams lpImgItem = new LinearLayout.LayoutParams(footerWidth, footerHeight);
			footerPanel.addView(view, lpImgItem);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == addButton.getId() && listener != null)
			listener.onAddImage();
	}

	public interface FooterClickListener {
		void onAddImage();
	}

	public void scrollToItem(final int position) {
		// Runs 20 ms later on the panel's message queue, so child positions are read when it runs,
		// not when it is called.
		footerPanel.postDelayed(new Runnable() {
			@Override
			public void run() {
				int toX = 0;
				// Only children tagged with a LocalImageItemView count: the one at index position
				// is selected and the rest are deselected. If none matches, for example a position
				// past the end, toX stays 0 and the strip scrolls back to its start.
				for (int i = 0; i < footerPanel.getChildCount(); i++) {
					View child = footerPanel.getChildAt(i);
					Object tag = child.getTag();
					if (tag instanceof LocalImageItemView) {
						LocalImageItemView itemView = (LocalImageItemView) tag;
						itemView.setSelected(i == position);
						if (itemView.isSelected()) {
							toX = child.getLeft();
						}
					}
				}
				scrollView.smoothScrollTo(toX, 0);
			}
		}, 20);
	}
}
