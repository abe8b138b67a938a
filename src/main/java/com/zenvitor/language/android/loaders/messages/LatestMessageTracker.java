/*
 * Keeps two lock-free "highest so far" values: the newest message update and the item with the
 * highest received id. Both are advanced by compare-and-set loops, so concurrent callers can only
 * move them forward. resolve(ConversationItem) feeds both values, and resolve(ChatMessage) reads
 * them to choose the update for a UI item.
 */
package com.zenvitor.language.android.loaders.messages;

import com.zenvitor.chat.conversation.UpdateInfo;
import com.zenvitor.language.android.chatitem.ChatMessage;
import com.zenvitor.language.android.chatitem.ChatMessageInfo;
import com.zenvitor.language.android.servers.chat.ConversationItem;

import java.util.concurrent.atomic.AtomicReference;

public class LatestMessageTracker {

	private AtomicReference<UpdateInfo> latestMessage = new AtomicReference<UpdateInfo>();
	private AtomicReference<UpdateInfo> latestPosition = new AtomicReference<UpdateInfo>();
	
	public void resolve(ConversationItem message){
		// Save latest message
		while (true) {
			UpdateInfo current = latestMessage.get();
			// A failed compare-and-set re-reads and rechecks, so a stale value never overwrites a
			// newer one; for example, stored 40 and incoming max id 45 replace it, while incoming
			// 40 leaves it.
			if (current == null || message.getMaxId() > current.getReceivedId()) {
				UpdateInfo latest = message.getLatest();
				UpdateInfo next = latest != null ? latest : message;
				if (latestMessage.compareAndSet(current, next)) {
					break;
				}
			}
			else
				break;
		}

		// Save latest received message info
		while (true) {
			UpdateInfo current = latestPosition.get();
			// Strict comparison: an equal received id keeps the first stored item.
			if (current == null || current.getReceivedId() < message.getReceivedId()) {
				if (latestPosition.compareAndSet(current, message)) {
					break;
				}
			}
			else
				break;
		}
	}

	private boolean isCurrent(int messageId){
		UpdateInfo current = latestPosition.get();
		return current != null && current.getReceivedId() == messageId;
	}

	public UpdateInfo getLatest(){
		return latestMessage.get();
	}

	public UpdateInfo resolve(final ChatMessage message){
		UpdateInfo info;
		if (isCurrent(message.getMessageId())){
			UpdateInfo latest = latestMessage.get();
			// Example: stored received id 10 and item sequence number 12 discard the stored
			// update, so a fresh info is built from the item.
			if (latest != null && latest.getReceivedId() < message.getSequenceNumber())
				latest = null;
			info = latest != null ? latest : new ChatMessageInfo(message);
		}
		else
			info = new ChatMessageInfo(message);
		return info;
	}



}
