/*
 * Callbacks for click, long click with the pressed view, and delete on one chat message.
 */
package com.zenvitor.language.android.help_classes;

import android.view.View;

import com.zenvitor.language.android.servers.chat.ChatConversation;

public interface MessageActionListener {
	public void onMessageClick(ChatConversation msg);

	public void onMessageLongClick(ChatConversation msg, View view);

	public void onMessageDelete(ChatConversation msg);
}
