package com.zenvitor.language.android.ui.fragments;

import android.view.View;

import com.zenvitor.language.android.servers.chat.ChatConversation;

/**
 * Marked deprecated. Picking a conversation reports it to the event listener instead of opening
 * it; the header panel is hidden and the item menu is not shown.
 */
@Deprecated
public class FragmentForwardMessageFavorites extends FragmentFavorites {
	public static int REQUEST_CODE = 1000;
	
	@Override
	protected void bindViews() {
		// The header panel is hidden once the base setup has found it.
		super.bindViews();
		if (headerRoot != null)
			headerRoot.setVisibility(View.GONE);
	}
	
	@Override
	protected void openConversation(ChatConversation conversation) {
		if (eventListener != null)
			eventListener.onEvent(this, REQUEST_CODE, conversation);
	}	
	
	@Override
	protected void selectProfile(ChatConversation conversation) {
		if (eventListener != null)
			eventListener.onEvent(this, REQUEST_CODE, conversation);
	}

	@Override
	protected void showItemMenu(ChatConversation v, View sendButton) {
	}
}
