/*
 * Holds one snapshot of chat rows plus the leading, trailing, pending, draft and sent sections,
 * and carries a creation stamp so callers can keep the newer one. recount totals the per-row
 * counts into a volatile field that getCount can read from other threads.
 */
package com.zenvitor.language.android.servers.chat.conversations;

import com.zenvitor.language.android.servers.chat.ChatItemList;
import com.zenvitor.language.android.servers.chat.ChatListItem;
import com.zenvitor.language.android.servers.chat.ChatMessageItem2;

import java.util.List;

public class ChatSnapshot extends Stamped{

	private List<ChatListItem> items;
	private ChatSection leadingItem;
	private ChatSection trailingItem;
	private ChatSection pendingItem;
	private ChatSection draftItem;
	private ChatSection sentItem;
	private boolean dirty;
	private volatile int count;
	
	public ChatSnapshot() {
		count = 0;
	}
	
	public List<ChatListItem> getItems() {
		return items;
	}

	public void setItems(List<ChatListItem> items) {
		this.items = items;
	}
	
	public ChatItemList getLeadingItem() {
		return leadingItem;
	}

	public void setLeadingItem(ChatSection leadingItem) {
		this.leadingItem = leadingItem;
	}
	
	public ChatItemList getTrailingItem() {
		return trailingItem;
	}

	public void setTrailingItem(ChatSection trailingItem) {
		this.trailingItem = trailingItem;
	}
	
	public boolean isDirty() {
		return dirty;
	}

	public ChatSection getPendingItem() {
		return pendingItem;
	}

	public void setPendingItem(ChatSection pendingItems) {
		this.pendingItem = pendingItems;
	}
	
	public int getCount() {
		return count;
	}

	public ChatSection getDraftItem() {
		return draftItem;
	}

	public void setDraftItem(ChatSection draftItem) {
		this.draftItem = draftItem;
	}

	public ChatSection getSentItem() {
		return sentItem;
	}

	public void setSentItem(ChatSection sentItem) {
		this.sentItem = sentItem;
	}
	
	int recount() {
		// The list is read once so that a concurrent setItems cannot swap it mid-loop.
		List<ChatListItem> items = this.items;
		if (items == null) {
			count = 0;
			return 0;
		}
		int total = 0;
		for(ChatListItem chatItem : items) {
			// Non-selectable rows are skipped, and selectable ones are cast to ChatMessageItem2.
			// For example, three selectable rows whose getMessageType returns 2 each give a total
			// of 6.
			if (!chatItem.isSelectable())
				continue;
			total += ((ChatMessageItem2)chatItem).getMessageType();
		}
		count = total;
		return total;
	}

}
