/*
 * Decides when to push a conversation update to the chat host as the user scrolls. tryForward and
 * tryBackward each widen the lowest and highest items seen, by weight, and compare those weights
 * with the host's getTotalCount and getReadCount values. When a path's condition holds, it sends
 * an UpdateInfo through chat.onChatEvent and then calls onUpdated. While paused, both paths return
 * before touching the bounds. The shared LatestMessageTracker supplies the forward path's update
 * and the value that publishCache sends.
 */
package com.zenvitor.language.android.loaders.messages;

import com.zenvitor.chat.conversation.UpdateInfo;
import com.zenvitor.language.android.chatitem.ChatMessage;
import com.zenvitor.language.android.chatitem.ChatMessageInfo;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;

public abstract class AbstractMessageSync {
	
	private final ChatBaseHost chat;
	private final LatestMessageTracker cache = new LatestMessageTracker();
	/**
	 * Lowest-weight and highest-weight items seen so far; they only move outward and are never
	 * reset.
	 */
	private ChatMessage lowerBound;
	private ChatMessage upperBound;
	private boolean paused;

	public AbstractMessageSync(ChatBaseHost chat) {
		this.chat = chat;
	}

	private int getMinIndex(){
		return chat.getChatInfo().getTotalCount();
	}

	private int getMaxIndex(){
		return chat.getChatInfo().getReadCount();
	}

	public void pause(){
		paused = true;
	}

	public void resume(){
		paused = false;
	}
	
	public boolean isPaused() {
		return paused;
	}

	public final void tryForward(ChatMessage itemCurrInUi, ChatMessage itemLast) {
		if(paused || itemCurrInUi == null || !itemCurrInUi.isExpandable())
			return;
		
		updateLower(itemCurrInUi);
		updateUpper(itemLast);
		int minIndex = getMinIndex();
		int lowerIndex = itemCurrInUi.getWeight();
		// Example: host count 10 and item weight 11 pass because 10 >= 10; the count equalling
		// getMaxIndex also passes, whatever the weight.
		if ((minIndex == 0 && lowerIndex == 1) || minIndex >= lowerIndex - 1 || minIndex == getMaxIndex()) {
			UpdateInfo latest = cache.resolve(upperBound);
			// Sent only if the resolved count reaches the item's weight and exceeds the host's
			// count, so this path never moves the host's count backward.
			if (latest.getTotalCount() >= lowerIndex && latest.getTotalCount() > minIndex) {
				chat.onChatEvent(latest);
				onUpdated();
			}
		}
	}
	
	private ChatMessage updateLower(ChatMessage currItem){
		lowerBound = currItem != null && (lowerBound == null || lowerBound.getWeight() > currItem.getWeight()) ? currItem : lowerBound;
		return lowerBound;
	}
	
	private ChatMessage updateUpper(ChatMessage lastItem){
		// On equal weights the stored item stays.
		upperBound = upperBound == null || upperBound.getWeight() < lastItem.getWeight() ? lastItem : upperBound; 
		return upperBound;
	}
	
	public final void tryBackward(ChatMessage currItem, ChatMessage lastItem) {
		if(paused || lastItem == null || !lastItem.isExpandable())
			return;
	
		ChatMessage l = updateLower(currItem);
		ChatMessage u = updateUpper(lastItem);
		int minIndex = getMinIndex();
	
		// By precedence a host count of 0 fires regardless of the upper weight; otherwise, with
		// count 5, max 5, lower weight 6 and upper weight 9, the update fires.
		if ((minIndex == 0) || (minIndex >= getIndex(l)
				|| (minIndex == getMaxIndex() && getIndex(l) == minIndex + 1)) && minIndex < u.getWeight()) {
			// The backward path builds its update from the upper bound and does not consult the
			// cache.
			UpdateInfo latest = new ChatMessageInfo(u);
			chat.onChatEvent(latest);
			onUpdated();
		}
	}
	
	private int getIndex(ChatMessage item){
		return item == null ? 0 : item.getWeight();
	}
	

	public final LatestMessageTracker getCache(){
		return cache;
	}

	/**
	 * Sends null until resolve(ConversationItem) has stored an update; onUpdated is not called
	 * here.
	 */
	public void publishCache(){
		chat.onChatEvent(cache.getLatest());
	}
	
	public void onUpdated() {}
}
