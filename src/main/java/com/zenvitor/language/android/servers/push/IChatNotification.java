/*
 * Read access to a chat notification's chat, sender, ids, types, metadata and entries, with the
 * latest entry separately, plus active and inactive calls.
 */
package com.zenvitor.language.android.servers.push;

import com.zenvitor.language.android.entities.chat.EntryMeta;

import java.util.List;

public interface IChatNotification {
	String getChatId();
	String getUserId();
	String getUserName();
	String getAvatar();
	int getId();
	int getSubType();
	int getType();
	EntryMeta getMeta();
	List<NotificationEntry> getItems();
	NotificationEntry getLast();
	String getOrigin();

	void active();
	void inactive();
}
