package com.zenvitor.language.android.help_classes.services;

import android.view.View;

import com.zenvitor.language.android.help_classes.TrustBadge;

public interface ViewBinder {
	public void setClickListener(ClickListener listener);
	public String getKey();
	public TrustBadge getHolder();

	/**
	 * The id of the chat the bound header belongs to, or null while there is none.
	 */
	public String getChatId();

	/**
	 * Set through setClickListener, and receives the clicked view.
	 */
	public interface ClickListener {
		public void onItemClick(View v);
	}
}
