package com.zenvitor.language.android.ui.fragments;

import android.view.View;

import com.zenvitor.language.android.servers.chat.ChatConversation;

/**
 * Marked deprecated. Picking a conversation reports it to the result listener instead of opening
 * it; the item action panel is hidden.
 */
@Deprecated
public class FragmentForwardMessageFavorites extends FragmentFavorites {
	public static int REQUEST_CODE = 1000;
	
	@Override
	protected void initViews() {
		// Cleared before the base setup runs, so it works with the panel hidden and no item action
		// listener.
		actionPanel.setVisibility(View.GONE);
		itemActionListener = null;
		super.initViews();
	}
	
	@Override
	protected void onItemClick(ChatConversation conversation) {
		if (resultListener != null)
			resultListener.onConversationChosen(this, REQUEST_CODE, conversation);
	}	
	
	@Override
	protected void onItemLongClick(ChatConversation conversation) {
		if (resultListener != null)
			resultListener.onConversationChosen(this, REQUEST_CODE, conversation);
	}

	@Override
	protected void onItemButtonClick(ChatConversation v, View sendButton) {
	}
}
