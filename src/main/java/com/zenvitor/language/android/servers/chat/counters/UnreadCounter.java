package com.zenvitor.language.android.servers.chat.counters;

import com.zenvitor.chat.data.json.PhraseBookItem;
import com.zenvitor.chat.message.Payment;
import com.zenvitor.language.android.servers.chat.ChatMessageItem;

/**
 * Counter over one message of a conversation (WalletMessage passes the first message of type
 * 4096, the payment update). The state is the status of the payment the message carries (-1 when
 * it carries none, the value WalletMessage uses for an unreadable state); the total is that status
 * too, as the cell words it (WalletMessage.getCount, in place of the payment's own Payment.getQuantity).
 *
 * Written from its caller; the original is not in the sources.
 */
public class UnreadCounter implements Counter {

	private final ChatMessageItem item;

	public UnreadCounter(ChatMessageItem item) {
		this.item = item;
	}

	@Override
	public int getState() {
		PhraseBookItem details = item.getDefaultDetails();
		Payment order = details == null ? null : details.getOrder();
		return order == null ? -1 : order.getStatus();
	}

	@Override
	public int getTotal() {
		return getState();
	}
}
