/*
 * Chat item whose tag is "chat:" followed by the key, e.g. "chat:abc".
 */
package com.zenvitor.language.android.servers.web.notify;

public class ChatTagItem extends ChatItem {
	public ChatTagItem(int mask, String tag) {
		super(mask, tag);
	}

	@Override
	public String getTag() {
		return "chat" + ":" + getKey();
	}
}
