/*
 * Loads chat data on a background thread and hands the result to a listener on the UI thread. The
 * request's "what" value selects up to three jobs: looking up the room, building cells for given
 * ids, and filling a range of history. History is read from the local DAO; if any number in the
 * range is missing, the chat module is asked to fetch it, up to three times, with a re-read after
 * each accepted request. The items are then turned into rows, with headers inserted, flagged items
 * grouped and calls merged. Exceptions are logged, and the partly filled batch is still delivered.
 */
package com.zenvitor.language.android.loaders.messages;

import android.os.AsyncTask;
import android.os.Bundle;

import com.zenvitor.chat.conversation.Conversation;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.dispatch.ChatModule;
import com.zenvitor.chat.dispatch.ChatUpdate;
import com.zenvitor.chat.dispatch.ListItem;
import com.zenvitor.language.android.chatitem.CallChatItem;
import com.zenvitor.language.android.chatitem.ChatCell;
import com.zenvitor.language.android.chatitem.ChatMessage;
import com.zenvitor.language.android.chatitem.RemovedMessagesGroup;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.IntRange;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.ChatController;
import com.zenvitor.language.android.servers.chat.ChatEventAdapter;
import com.zenvitor.language.android.servers.chat.ChatProfileProvider;
import com.zenvitor.language.android.servers.chat.ConversationItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageLoadTask extends AsyncTask<Bundle, Void, MessageBatch>{

	/**
	 * A backward load reaches at most this many numbers below the newest number it asks for.
	 */
	private final static int _defaultOffsetPosition = 30;
	// Items with this flag are not shown; their owner's details are passed to the chat instead
	private final static Flags FILTER_READ_MARK = new Flags(Flags.READ_MARK);
	// Items with this flag are attached to the previous item
	private final static Flags FILTER_ATTACHED = new Flags(Flags.ATTACHED);
	/**
	 * Pending items never become rows directly; at most one is kept through keepLatestOwn and
	 * appended last.
	 */
	private final static Flags FILTER_PENDING = new Flags(Flags.PENDING);
	private ProfileSession user;
	private ChatBaseHost chat;
	private ChatProfileProvider chatHolder;
	private ChatEventAdapter listener;

	public MessageLoadTask(ProfileSession user, ChatBaseHost chat, ChatProfileProvider chatHolder, ChatEventAdapter listener){
		this.user = user;
		this.chatHolder = chatHolder;
		this.chat = chat;
		this.listener = listener;
	}

	private ProfileSession getUser(){
		return user;
	}

	private void notifyListener(MessageBatch messageBatch){
		if (listener != null)
			listener.onMessagesLoaded(messageBatch);
	}

	@Override
	protected MessageBatch doInBackground(Bundle... params) {
		return loadMessages(params);
	}

	/**
	 * All jobs share one try block, so an exception in an earlier job skips the later ones while
	 * the batch is still returned.
	 */
	protected final MessageBatch loadMessages(Bundle... params){
		MessageBatch messageBatch = new MessageBatch();

		try {
			ChatUpdate.BundleReader bundle = new ChatUpdate.BundleReader(params[0]);
			ListItem what = new ListItem(bundle.getWhat());

			if (what.contains(1))
				messageBatch.setChat(findConversation(getUser(), chat.getChatInfo().getName()));

			if (what.contains(4))
				messageBatch.setMessageMap(loadEntities(bundle.getOutMessages(), chat, getUser()));

			if (what.contains(2))
				collectMessages(messageBatch, params[0]);

		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
		return messageBatch;
	}

	@Override
	protected void onPostExecute(MessageBatch messageBatch) {
		onResult(messageBatch);
	}

	/**
	 * AsyncTask's default onPostExecute does nothing; the listener may be null.
	 */
	protected void onResult(MessageBatch messageBatch) {
		super.onPostExecute(messageBatch);
		notifyListener(messageBatch);
	}

	private void collectMessages(MessageBatch messageBatch, Bundle params) {
        // The bundle stores the Direction ordinal, and 0 is the first constant. An out-of-range
        // value throws, which loadMessages catches, leaving the batch without history.
        Direction direction = Direction.values()[params.getInt("Direction", 0)];
		messageBatch.setDirection(direction);
        // From and To are used only when From >= 0 and To > 0; otherwise computeRange derives the
        // range from the host's loaded items.
        int param_start = params.getInt("From", -1);
        int param_end = params.getInt("To", -1);

		List<ConversationItem> history = new ArrayList<>();
        IntRange range = computeRange(direction, history, param_start, param_end);
        ChatModule helper = getUser().getChatModule();
        Set<Integer> senders = null;
        // Each pass checks coverage and, when numbers are missing, makes one request. For example,
        // range 70–100 with some numbers absent requests, re-reads and rechecks. After three tries
        // whatever was read is dispatched anyway, but an empty range dispatches nothing.
        int attempts = 3;
        boolean found = false;
        while (!range.isEmpty() && attempts > 0) {
            found = hasAllInRange(history, range);
            if (found)
                break;
            attempts--;
            try {
				// Built once from the first read, using each item's getSize and group ids, and
				// reused for later requests.
				if (senders == null) {
					senders = new HashSet<>();
					for (ConversationItem item : history) {
                        senders.add(item.getSize());
						Set<Integer> groupIds = item.getGroupIds();
						if (groupIds != null)
							senders.addAll(groupIds);
					}
				}

                Conversation cmd = new Conversation();
                cmd.setRoom(chat.getChatInfo());
                cmd.setParticipantIds(senders);
                cmd.setStartMessageNumber(range.start);
                // The request's end is one past the last number that hasAllInRange checks.
                cmd.setEndMessageNumber(range.end + 1);
                cmd.setIcid(chat.getLabel());
                boolean sent = helper.handleMessage(cmd);
                // A false return still uses up an attempt, and the same list is checked again.
                if (sent){
					history = new ArrayList<>();
					range = computeRange(direction, history, param_start, param_end);
				}

            } catch (Exception ex) {
                AppLogger.logThrowable(ex);
            }
        }
        if (found || attempts <= 0)
            dispatch(history, chat, messageBatch);
    }

	/**
	 * Each distinct in-range kind is marked once, so duplicates don't count. The method returns
	 * true only when range.length() + 1 distinct kinds are found, and it returns false early if
	 * there are fewer items than range.length().
	 */
	private static boolean hasAllInRange(List<ConversationItem> items, IntRange range) {
		if (items.size() == 0 || items.size() < range.length())
			return false;
		int[] pool = new int[range.length() + 1];
		int size = pool.length;
		for (ConversationItem item : items) {
			if (item.getKind() >= range.start && item.getKind() <= range.end) {
				int index = item.getKind() - range.start;
				if (pool[index] == 0) {
					pool[index] = 1;
					size--;
				}
			}
		}
		return size == 0;
	}

    /**
     * Fills history as a side effect and returns the range it read. A forward load continues after
     * the last loaded item, or starts at getEndIndex if nothing is loaded. A backward load steps
     * below the first item.
     */
    protected IntRange computeRange(Direction direction, List<ConversationItem> history, int from, int to) {
        // The room's last message number is the host's start index and its first one the end
        // index (ChatSessionBase, as MessageLoader reads them).
        int end = chat.getStartIndex();
		// A start index of 0 is treated as 1, so no range ends below 1.
		if (end == 0)
			end = 1;
		IntRange previous;
		if (from >= 0 && to > 0)
			previous = new IntRange(from, to);
		else if (direction == Direction.FORWARD) {
			ConversationItem last = chat.getLastItem();
			if (last != null)
				previous = last.getKind() <= end ? new IntRange(last.getKind() + 1, end) : IntRange.EMPTY;
			else
				previous = new IntRange(chat.getEndIndex(), end);
		} else {
			ConversationItem first = chat.getFirstItem();
			// The first item's kind counts only when its getSize is positive; otherwise the window
			// ends at the end number.
			int last = (first != null && first.getSize() > 0) ? first.getKind() - 1 : end;
			if (last >= 1) {
				// Example: first kind 101 gives last 100 and start 70, then raised to the chat's
				// first message number if that is higher.
				int start = last - _defaultOffsetPosition;
				if (start < 1)
					start = 1;
				int firstNumber = chat.getEndIndex();
				if (start < firstNumber)
					start = firstNumber;
				previous = new IntRange(start, last);
			} else //we can not add anything
				previous = IntRange.EMPTY;
		}
		if (!previous.isEmpty()) {
			List<ConversationItem> items = getUser().getDataAccess().messageDao().getMessagesInRange(chat.getChatInfo().getId(), previous.start, previous.end);
			history.addAll(items);
		}
		return previous;
	}
	
	/**
	 * Example: 0 gives 1, 3 gives 1 after clamping, and 20 gives 15.
	 */
	public static int computeOffset(int from){
		if (from == 0)
			return 1; //we start from 1
		from = from - 5;
		return from < 1 ? 1 : from;
	}

	private ChatRoom findConversation(ProfileSession user, String nickName) {
		return user.getDataAccess().chatDao().getMessageByKey(nickName, false);
	}

	/**
	 * Builds cells keyed by getTitle, so a later item with the same title replaces an earlier one.
	 * Each item first widens the host's bounds. Read marks update counters and are dropped, and
	 * attached items join the previous kept item. prevItem advances only for items that become
	 * cells.
	 */
	private Map<String, ChatMessage> loadEntities(List<Integer> entityIds, ChatBaseHost chat, ProfileSession user) {
		ConversationItem prevItem = null;
		MessageSlot slot = new MessageSlot();
		Map<String, ChatMessage> senders = new HashMap<>();
		if (entityIds == null || entityIds.size() == 0)
			return senders;
		List<ConversationItem> user_items = user.getDataAccess().messageDao().getItemsByIds(chat.getChatInfo().getId(), entityIds);
		for (ConversationItem item : user_items) {
			expandBounds(item, chat);
			if (handleReadMark(item, chat))
				continue;
			if (handleAttached(item, prevItem))
				continue;
			if (isPending(item) && !keepLatestOwn(chat, item, slot))
				continue;
			ChatMessage cell = ChatCell.createCell(item, getUser(), chat);
			senders.put(item.getTitle(), cell);
			prevItem = item;
		}
		if (slot.hasMessage()) {
			ChatMessage latestOwnCell = ChatCell.createCell(slot.getMessage(), getUser(), chat);
			senders.put(slot.getMessage().getTitle(), latestOwnCell);
		}
		return senders;
	}

	private boolean handleReadMark(ConversationItem item, ChatBaseHost chat){
		boolean readMark = FILTER_READ_MARK.isIncludedIn(item.getFlags());
		if (readMark) {
			updateRead(item, chat);
			return true;
		}
		return false;
	}

	private boolean isPending(ConversationItem item){
		return FILTER_PENDING.isIncludedIn(item.getFlags());
	}

	// Remembers the newest matching own item; it is added after the other items
	private boolean keepLatestOwn(ChatBaseHost chat, ConversationItem item, MessageSlot slot){
		// An item matches when its rank and weight are 2, its label equals the user id, the host's
		// unread count equals its kind, and its getSize beats the slot's current one. The method
		// returns false even on a match, so the caller skips the item, which reappears only
		// through the slot.
		boolean latest = (item.getRank() == 2 && item.getWeight() == 2 && item.getLabel().compareTo(getUser().getUserId()) == 0 && this.chat.getChatInfo().getUnreadCount() == item.getKind() && item.getSize() > slot.getMessageId());
		if (latest)
			slot.setMessage(item);
		return false;
	}

	/**
	 * Returns true even with no previous item, so an attached item that comes first is dropped.
	 */
	private boolean handleAttached(ConversationItem item, ConversationItem prevItem){
		boolean attached = FILTER_ATTACHED.isIncludedIn(item.getFlags());
		if (attached && prevItem != null)
			prevItem.addChild(item);
		return attached;
	}

	private void dispatch(List<ConversationItem> history, ChatBaseHost chat, MessageBatch messageBatch) {
		if (messageBatch.getDirection() == Direction.FORWARD)
			dispatchForward(history, chat, messageBatch);
		else
			dispatchBackward(history, chat, messageBatch);
	}

	/**
	 * The filters run in order: acceptMessage first, so bounds widen even for items skipped later;
	 * then onItemRemoved; then sent, pending, read-mark and attached items are skipped. A run of
	 * type-1 owner items that need attention or are undelivered collapses into one group row,
	 * consecutive calls merge when tryMerge succeeds, and any other row ends both runs.
	 */
	private void dispatchForward(List<ConversationItem> history, ChatBaseHost chat, MessageBatch messageBatch) {
		MessageSlot slot = new MessageSlot();
		ConversationItem prev = null;
		RemovedMessagesGroup deleted = null;
		CallChatItem call = null;
		for (ConversationItem item : history) {
			if (!acceptMessage(item, chat))
				continue;
			chat.onItemRemoved(item);
			if (chat.isSent(item))
				continue;
			if (isPending(item) && !keepLatestOwn(chat, item, slot))
				continue;
			if (handleReadMark(item, chat))
				continue;
			if (handleAttached(item, prev))
				continue;
			if (item.isDeleted())
				chat.onPositionChanged(item.getSize());
			// A header is added whenever the host has no body for the item, and both runs reset so
			// no group spans a header.
			if (chat.getMessageBody(item) == null) {
				messageBatch.addMessage(chat.getMessageHeader(item));
				deleted = null;
				call = null;
			}
			if (item.getOwner().getType() == 1 && (item.needsAttention() || item.hasUndelivered())) {
				if (deleted == null) {
					deleted = ChatCell.createBlankItem(getUser(), -100);
					messageBatch.addMessage(deleted);
				}
				deleted.addMessage(item);
				call = null;
			} else if ((item.getFlags() & Flags.CALL) == Flags.CALL) {
				// When the merge succeeds, the existing row stays current, so later calls keep
				// merging into it; otherwise the new row starts a fresh run.
				CallChatItem callItem = (CallChatItem) ChatCell.createCell(item, getUser(), chat);
				if (call == null)
					messageBatch.addMessage(callItem);
				else if (call.tryMerge(callItem) == false)
					messageBatch.addMessage(callItem);
				else
					callItem = call;
				deleted = null;
				call = callItem;
			} else {
				messageBatch.addMessage(ChatCell.createCell(item, getUser(), chat));
				deleted = null;
				call = null;
			}
			prev = item;
		}
		if (slot.hasMessage()) {
			ChatMessage y = ChatCell.createCell(slot.getMessage(), getUser(), chat);
			messageBatch.addMessage(y);
		}
	}

	/**
	 * Works like dispatchForward, except that a header is added whenever the item's text differs
	 * from the previous kept item's text. For example, texts A, A, B give headers before the first
	 * and third items. Starting from "" means a first item with empty text gets no header.
	 */
	private void dispatchBackward(List<ConversationItem> history, ChatBaseHost chat, MessageBatch messageBatch) {
		RemovedMessagesGroup deleted = null;
		MessageSlot slot = new MessageSlot();
		CallChatItem call = null;
		String latest = "";
		ConversationItem prev = null;
		for (ConversationItem item : history) {
			if (!acceptMessage(item, chat))
				continue;
			chat.onItemRemoved(item);
			if (chat.isSent(item))
				continue;
			if (isPending(item) && !keepLatestOwn(chat, item, slot))
				continue;
			if (handleReadMark(item, chat))
				continue;
			if (handleAttached(item, prev))
				continue;
			if (item.isDeleted())
				chat.onPositionChanged(item.getSize());
			String text = chat.getMessageText(item);
			if (!latest.equals(text)) {
				messageBatch.addMessage(chat.getMessageHeader(item));
				latest = text;
				deleted = null;
				call = null;
			}
			if (item.getOwner().getType() == 1 && (item.needsAttention() || item.hasUndelivered())) {
				if (deleted == null) {
					deleted = ChatCell.createBlankItem(getUser(), -100);
					messageBatch.addMessage(deleted);
				}
				deleted.addMessage(item);
				call = null;
			} else if ((item.getFlags() & Flags.CALL) == Flags.CALL){
				CallChatItem callItem = (CallChatItem)ChatCell.createCell(item, getUser(), chat);
				if (call == null || call.tryMerge(callItem) == false)
					messageBatch.addMessage(callItem);
				else
					callItem = call;
				deleted = null;
				call = callItem;
			} else {
				messageBatch.addMessage(ChatCell.createCell(item, getUser(), chat));
				deleted = null;
				call = null;
			}
			prev = item;
		}
		if (slot.hasMessage()) {
			ChatMessage y = ChatCell.createCell(slot.getMessage(), getUser(), chat);
			messageBatch.addMessage(y);
		}
	}

	/**
	 * Rejects items the host's isRead refuses, and accepts items with getSize <= 0 without
	 * touching bounds. Otherwise an item below the first item's size goes to acceptMessage, and
	 * one above the last item's size goes to deleteItem. With no loaded items, both calls happen.
	 */
	private boolean acceptMessage(ConversationItem item, ChatController chat) {
		boolean accepted = chat.isRead(item);
		if (!accepted)
			return false;
		if (item.getSize() <= 0)
			return true;
		ConversationItem first = chat.getFirstItem();
		if (first == null || item.getSize() < first.getSize())
			chat.acceptMessage(item);
		ConversationItem last = chat.getLastItem();
		if (last == null || item.getSize() > last.getSize())
			chat.deleteItem(item);
		return true;
	}

	/**
	 * Same bound widening, applied only to items the host's isDeleted reports; returns true when
	 * the item isn't checked.
	 */
	private boolean expandBounds(ConversationItem item, ChatBaseHost controller){
		if (item.getSize() > 0 && chat.isDeleted(item)) {
			boolean changed = false;
			ConversationItem first = controller.getFirstItem();
			if (first == null || item.getSize() < first.getSize()) {
				controller.acceptMessage(item);
				changed = true;
			}
			ConversationItem last = controller.getLastItem();
			if (last == null || item.getSize() > last.getSize()) {
				controller.deleteItem(item);
				changed = true;
			}
			return changed;
		}
		return true;
	}

	/**
	 * A failure is logged, and the item is still dropped as a read mark.
	 */
	private static void updateRead(ConversationItem item, ChatBaseHost chat) {
		try {
			chat.setCounters(item.getOwner().getDetail(false).getRoles());
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	/**
	 * getMessageId returns 0 while the slot is empty, so the first match with a positive getSize
	 * fills it; after that only a larger getSize replaces it.
	 */
	private static class MessageSlot {
		private ConversationItem message;

		boolean hasMessage() {
			return message != null;
		}

        public ConversationItem getMessage() {
            return message;
        }

        public void setMessage(ConversationItem message) {
            this.message = message;
        }

        public int getMessageId(){
			return message != null ? message.getSize() : 0;
		}
    }
}
