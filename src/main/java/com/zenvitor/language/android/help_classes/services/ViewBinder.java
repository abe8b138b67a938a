package com.zenvitor.language.android.help_classes.services;

import android.view.View;

import com.zenvitor.language.android.help_classes.TrustBadge;

public interface ViewBinder {
	public void setClickListener(ClickListener listener);
	public String getKey();
	public TrustBadge getHolder();

	/**
	 * Set through setClickListener, and receives the clicked view.
	 */
	public interface ClickListener {
		public void onItemClick(View v);
	}
}
