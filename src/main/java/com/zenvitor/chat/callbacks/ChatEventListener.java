/*
 * Callback contract that receives chat entries one at a time or as a list, and also takes a title
 * and a broadcaster profile.
 */
package com.zenvitor.chat.callbacks;

import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.dispatch.ChatBroadcaster;

import java.util.List;

public interface ChatEventListener {
	void setProfile(ChatBroadcaster profile);
	void addMessage(ChatEntry message);
	void setTitle(String title);
	void addMessages(List<ChatEntry> listWaitMessages);
}
