/*
 * Collects, for one chat room, the messages and entries acknowledged during a receive pass, keyed
 * by their count, and keeps the highest count seen of each kind. addEntry and addMessage also feed
 * the room's ChatUpdate. addId sorts ids into two lazily created sets by the primary flag. After
 * the bucket is filled, updateInfo moves the highest count into the room's last received and last
 * read ids. It holds back the last received id when the highest message matches the static
 * prerequisites table. getMessages, getEntries and getAllItems expose the contents for storage and
 * callbacks.
 */
package com.zenvitor.chat.messages;

import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.dispatch.ChatUpdate;
import com.zenvitor.chat.message.ChatMessage;
import com.zenvitor.chat.message.ChatMessage2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatBucket {
	protected static final Flags primaryFilter = new Flags(Flags.FLAG_256);
	private static final Flags secondaryFilter = new Flags(Flags.FLAG_1024);
	/**
	 * Maps an order value to the size values that count as a prerequisite in hasPrerequisite; the
	 * static block fills it once with order 1 to {1}, order 2 to {1, 2} and order 3 to {1}.
	 */
	private static final Map<Integer, Set<Integer>> prerequisites = new HashMap<Integer, Set<Integer>>();
	private final ChatRoom info;
	private final Map<Integer, ChatMessage> messagesById = new HashMap<Integer, ChatMessage>();
	private final Map<Integer, ChatMessage2> entriesById = new HashMap<Integer, ChatMessage2>();
	private List<ChatEntry> pendingSecondary;
	/**
	 * Both id sets stay null until addId routes a first id into them.
	 */
	private Set<Integer> primaryIds;
	private Set<Integer> secondaryIds;
	/**
	 * -1 marks that nothing was added; updateInfo only acts on values above 0, so a count of 0 is
	 * treated the same way.
	 */
	private int maxMessageId = -1;
	private int maxEntryId = -1;
	private ChatUpdate chat;
	
	static{
		HashSet<Integer> req1 = new HashSet<Integer>();
		req1.add(1);
		prerequisites.put(1, req1);
		HashSet<Integer> req2 = new HashSet<Integer>();
		req2.add(1);req2.add(2);
		prerequisites.put(2, req2);
		HashSet<Integer> req3 = new HashSet<Integer>();
		req3.add(1);
		prerequisites.put(3, req3);
	}
	
	ChatBucket(String handleDev, ChatRoom info) {
		this.info = info;
		this.chat = new ChatUpdate(handleDev, info);
	}
	
	/**
	 * Ranks that include the primary flag go to primaryIds, all others to secondaryIds.
	 */
	public void addId(int id, int rank){
		if (primaryFilter.isIncludedIn(rank)) {
			if (primaryIds == null)
				primaryIds = new HashSet<Integer>();
			primaryIds.add(id);
		}else{
			if (secondaryIds == null)
				secondaryIds = new HashSet<Integer>();
			secondaryIds.add(id);
		}
	}
	
	public void addEntry(ChatMessage2 messageItem){
		// Items are keyed by count, so a second item with the same count replaces the first, while
		// the maximum is unaffected.
		entriesById.put(messageItem.getCount(), messageItem);
		chat.addOutMessage(messageItem.getKind());
		if (maxEntryId < messageItem.getCount())
			maxEntryId = messageItem.getCount();
		chat.addUser(messageItem.getUrl());
	}

	public void addMessage(ChatMessage messageItem){
		messagesById.put(messageItem.getCount(), messageItem);
		if (maxMessageId < messageItem.getCount())
			maxMessageId = messageItem.getCount();
		// Messages whose rank has FLAG_1024 are also queued; the list is created on the first one,
		// so hasSecondaryMessages is false until then.
		if (secondaryFilter.isIncludedIn(messageItem.getRank())) {
			if (pendingSecondary == null)
				pendingSecondary = new ArrayList<ChatEntry>();
			pendingSecondary.add(messageItem);
		}
		// Pinned messages still register their user but add no out message.
		if (!messageItem.isPinned2())
			chat.addOutMessage(messageItem.getCount());
		chat.addUser(messageItem.getUrl());
	}
	
	public boolean containsEntry(ChatEntry chatItem){
		// The rank picks the map to search: with the primary flag the entries map, otherwise the
		// messages map, looked up by count.
		return primaryFilter.isIncludedIn(chatItem.getRank()) ? entriesById.containsKey(chatItem.getCount()) : messagesById.containsKey(chatItem.getCount()); 
	}

	public Collection<ChatMessage> getMessages() {
		// Returns the map's live value view, not a copy.
		return messagesById.values();
	}
	
	public Collection<ChatMessage2> getEntries() {
		return entriesById.values();
	}

	public boolean hasSecondaryMessages() {
		return pendingSecondary != null;
	}

	public List<ChatEntry> getSecondaryMessages() {
		return pendingSecondary;
	}

	public ChatRoom getInfo() {
		return info;
	}
	
	// Returns 0 when nothing changed; bit 1 marks a change, bit 2 an updated last received id.
	public int updateInfo() {
		int updateFlags = 0;
		// With maxMessageId 5 and maxEntryId 7 this gives 7 and the result is 1 or 3; with both
		// still -1 nothing is touched and 0 is returned.
		int possibleMaxId = Math.max(maxMessageId, maxEntryId);
		if (possibleMaxId > 0) {
			updateFlags = 1;
			if (!hasPrerequisite()) {
				info.updateLastReceivedId(possibleMaxId);
				updateFlags |= 2;
			}
			// The last read id is always updated once there is a count, even when the last
			// received id was held back.
			info.updateLastReadId(possibleMaxId);
			if (maxMessageId > 0) {
				ChatMessage maxMessage = messagesById.get(maxMessageId);
				// Total count and status text come only from the highest message, and only when
				// the last received id moved; with a message at 5 and an entry at 7, the received
				// id becomes 7 but the text is taken from message 5.
				if (maxMessage != null && (updateFlags & 2) == 2) {
					info.updateTotalCount(maxMessage.getOrdinal());
					info.setStatusText(maxMessage.getFormattedText());
				}
			}
		}
		return updateFlags;
	}
	
	/**
	 * True only when the highest message exists, its rank has FLAG_8192 and its size is listed for
	 * its order: order 2 with size 2 gives true, order 3 with size 2 or an unlisted order gives
	 * false.
	 */
	private boolean hasPrerequisite(){
		boolean result = false;
		if (maxMessageId > 0)
		{
			ChatMessage maxMessage = messagesById.get(maxMessageId);
			if (maxMessage != null && new Flags(maxMessage.getRank()).includes(Flags.FLAG_8192)) {
				Set<Integer> maxReq = prerequisites.get(maxMessage.getOrder());
				if (maxReq != null && maxReq.contains(maxMessage.getSize()))
					result = true;
			}
		}
		
		return result;
	}

	
	public boolean isLockedType(){
		return getInfo().getType() == 4;
	}
	
	public boolean isGroupType(){
		return getInfo().getType() == 7;
	}
	
	public List<ChatEntry> getAllItems(){
		// Builds a new list with messages before entries; neither map is changed.
		List<ChatEntry> allItems = new ArrayList<ChatEntry>();
		if (messagesById.size() > 0)
			allItems.addAll(messagesById.values());
		if (entriesById.size() > 0)
			allItems.addAll(entriesById.values());
		return allItems;
	}

	public ChatUpdate getChat() {
		return chat;
	}
}
