/*
 * Callback that carries out one of four action kinds on a conversation item.
 */
package com.zenvitor.language.android.help_classes;

import com.zenvitor.language.android.servers.chat.ConversationItem;

public interface ChatActionHandler {
	public static enum ActionType {
		OPEN, PLAY, SWITCH, SEND
	};
	
	public void performAction(ConversationItem chatItem, ActionType actionType);
}
