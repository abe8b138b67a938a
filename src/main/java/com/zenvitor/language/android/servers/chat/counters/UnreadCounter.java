package com.zenvitor.language.android.servers.chat.counters;

import com.zenvitor.language.android.servers.chat.ChatMessageItem;

/**
 * Counter over one message of a conversation (WalletMessage passes the first message of type
 * 4096). The state is the message's state value (ChatMessageItem.getTotal) and the total is the
 * count of its group (ChatMessageItem.getCount).
 *
 * Written from its caller; which message fields the original read is not known.
 */
public class UnreadCounter implements Counter {

	private final ChatMessageItem item;

	public UnreadCounter(ChatMessageItem item) {
		this.item = item;
	}

	@Override
	public int getState() {
		return item.getTotal();
	}

	@Override
	public int getTotal() {
		return item.getCount();
	}
}
