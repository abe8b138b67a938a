/*
 * Turns a chat update Bundle into a MessageBatch for one chat controller. The update's What value
 * chooses what to load: the chat room, changed messages given by id, or an index range read from
 * the message DAO. An incomplete range is requested from the chat module and read again, at most
 * five times. Once loadInitial sets controllerMode, later loads also return filtered raw items
 * instead of display cells with date headers. Reading messages widens the controller's first and
 * last items.
 */
package com.zenvitor.language.android.loaders.messages;

import android.os.Bundle;
import android.util.Pair;

import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.Conversation;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.dispatch.ChatModule;
import com.zenvitor.chat.dispatch.ChatUpdate;
import com.zenvitor.chat.dispatch.ListItem;
import com.zenvitor.language.android.chatitem.ChatCell;
import com.zenvitor.language.android.chatitem.ChatMessage;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.IntRange;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.ChatController;
import com.zenvitor.language.android.servers.chat.ChatProfileProvider;
import com.zenvitor.language.android.servers.chat.ConversationItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageLoader {
	// not shown
	private static final Flags systemFlag = new Flags(Flags.SYSTEM);
	// exclude from visible
	private static final Flags deletedFlag = new Flags(Flags.DELETED);
	private static final Flags hiddenFlag = new Flags(Flags.HIDDEN);

	private ChatController controller;
	private ChatProfileProvider provider;
	private boolean controllerMode;
	private ProfileSession profile;

	public MessageLoader(ProfileSession profile, ChatController controller,
			ChatProfileProvider provider) {
		this.controller = controller;
		this.provider = provider;
		this.profile = profile;
	}

	/**
	 * Sets controller mode for this load and every later one on this loader.
	 */
	public MessageBatch loadInitial(Bundle... extras) {
		controllerMode = true;
		return load(extras);
	}

	/**
	 * Only the first Bundle is read, and its What value is tested with ListItem.has. A 1 loads the
	 * chat room by the controller's chat name, a 4 maps the given out-message ids, and a 2 loads a
	 * range. Any exception is logged and the partly filled batch is returned.
	 */
	public MessageBatch load(Bundle... extras) {
		MessageBatch result = new MessageBatch();
		try {
			ChatUpdate.BundleReader chatUpdate = new ChatUpdate.BundleReader(extras[0]);
			ListItem invalidate = new ListItem(chatUpdate.getWhat());

			if (invalidate.has(1)) {
				ChatRoom chat = findChat(controller.getChatInfo().getName());
				result.setChat(chat);
			}

			if (invalidate.has(4)) {
				if (controllerMode)
					result.setServerMap(buildMessageMap(chatUpdate.getOutMessages(), controller));
				else
					result.setMessageMap(buildServerMessageMap(chatUpdate.getOutMessages(),
							(ChatBaseHost) controller));
			}
			if (invalidate.has(2))
				loadRange(result, extras[0]);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
		return result;
	}

	/**
	 * Reads "Direction" as an ordinal and "From"/"To" as an explicit range, each -1 when absent.
	 * While the range is non-empty and retries remain, computeRange checks that every index is
	 * present. If one is missing, the chat module is asked for the range and it is fetched again
	 * into a fresh list. The transaction ids are gathered once, from the first fetch's sizes and
	 * group ids.
	 */
	private void loadRange(MessageBatch result, Bundle extras) {
		Direction direction = Direction.values()[extras.getInt(
				"Direction", 0)];
		result.setDirection(direction);

		int currentIndex = extras.getInt("From", -1);
		int currentLimit = extras.getInt("To", -1);

		List<ConversationItem> serverMessages = new ArrayList<>();

		Set<Integer> transactionIds = null;
		Pair<Boolean, IntRange> status = new Pair<>(
				false,
				fetchRange(direction, serverMessages, currentIndex,
						currentLimit));

		int maxRetry = 5;
		ChatModule chatModule = profile.getChatModule();
		while (!status.second.isEmpty() && maxRetry > 0) {
			status = computeRange(serverMessages, status.second);
			if (status.first)
				break;

			maxRetry--;
			try {
				if (transactionIds == null) {
					transactionIds = new HashSet<>();
					for (ConversationItem message : serverMessages) {
						transactionIds.add(message.getSize());
						Set<Integer> history = message.getGroupIds();
						if (history != null)
							transactionIds.addAll(history);
					}
				}

				Conversation notification = new Conversation();
				notification.setChat(controller.getChatInfo());
				notification.setIds(transactionIds);
				notification.setFrom(status.second.start);
				notification.setTo(status.second.end + 1);
				notification.setIcid(controller.getLabel());

				if (chatModule.handleMessage(notification)) {
					serverMessages = new ArrayList<>();
					status = new Pair<>(status.first, fetchRange(direction,
							serverMessages, currentIndex, currentLimit));
				}
			} catch (Exception e) {
				AppLogger.logThrowable(e);
			}
		}
		// Still incomplete with retries left means the loop stopped on an empty range, so nothing
		// is added; after five failed retries, whatever was fetched is still added.
		if (!status.first && maxRetry > 0)
			return;

		if (controllerMode)
			addVisible(serverMessages, controller, result);
		else
			addServerMessages(serverMessages, (ChatBaseHost) controller, result, direction);
	}

	/**
	 * An explicit From/To pair wins. Forward with a last item gives last+1 up to the view limit,
	 * just the limit when they are equal, and empty beyond it. With no last item, it runs from the
	 * end index to the limit. Backward steps up to 30 down from the first item, or from the start
	 * index: a first item at 100 with end index 0 gives 69 to 99. Negative lower bounds become 1
	 * and are then raised to the end index.
	 */
	protected IntRange fetchRange(Direction direction, List<ConversationItem> items,
			int currentIndex, int currentLimit) {
		boolean initialized = controller.getLastItem() == null && controller.getFirstItem() == null;
		ChatRoom chat = controller.getChatInfo();

		IntRange range = null;
		int limitOfView = controller.getStartIndex() == 0 ? 1 : controller
				.getStartIndex();
		if (currentIndex >= 0 && currentLimit > 0) {
			range = new IntRange(currentIndex, currentLimit);
		} else {
			if (direction == Direction.FORWARD) {
				ConversationItem lastItem = controller.getLastItem();
				if (lastItem != null) {
					if (lastItem.getKind() < limitOfView) {
						range = new IntRange(lastItem.getKind() + 1,
								limitOfView);
					} else if (lastItem.getKind() == limitOfView) {
						range = new IntRange(lastItem.getKind(), limitOfView);
					} else
						range = IntRange.EMPTY;
				} else
					range = new IntRange(controller.getEndIndex(),
							limitOfView);

			} else {
				ConversationItem lastItem = controller.getFirstItem();
				int startIndex = lastItem != null && lastItem.getSize() > 0
						? lastItem.getKind() - 1
						: controller.getStartIndex();
				if (startIndex >= 1) {
					int newLimit = startIndex - 30;
					if (newLimit < 0)
						newLimit = 1;
					int rangeEnd = controller.getEndIndex();
					newLimit = newLimit < rangeEnd ? rangeEnd : newLimit;
					range = new IntRange(newLimit, startIndex);
				} else
					range = IntRange.EMPTY;
			}
		}

		// An empty range reads nothing; before the controller has any first or last item, the
		// query also passes Flags.PROFILE.
		if (!range.isEmpty()) {
			if (initialized)
				items.addAll(profile.getDataAccess().messageDao().getMessagesInRangeUntil(chat.getId(), range.start,
						range.end, Flags.PROFILE));
			else
				items.addAll(profile.getDataAccess().messageDao().getMessagesInRange(chat.getId(), range.start,
						range.end));
		}
		return range;
	}

	private ChatRoom findChat(final String id) {
		return profile.getDataAccess().chatDao().getMessageByKey(id, false);
	}

	/**
	 * Controller-mode map of the given ids: this chat's stored items keyed by title, without
	 * system, deleted or hidden ones. A null or empty id list gives an empty map.
	 */
	private Map<String, ConversationItem> buildMessageMap(List<Integer> proposedIndexes, ChatController chatAdapter) {
		if (proposedIndexes == null || proposedIndexes.size() == 0)
			return new HashMap<>();

		Map<String, ConversationItem> visibleMessages = new HashMap<>();
		List<ConversationItem> items = profile.getDataAccess().messageDao().getItemsByIds(chatAdapter.getChatInfo().getId(),
				proposedIndexes);

		for (ConversationItem message : items) {
			if (systemFlag.isIncludedIn(message.getFlags()))
				continue;
			if (deletedFlag.isIncludedIn(message.getFlags()))
				continue;
			if (hiddenFlag.isIncludedIn(message.getFlags()))
				continue;
			visibleMessages.put(message.getTitle(), message);
		}

		return visibleMessages;
	}

	/**
	 * Every item first widens the controller bounds. System items then update the counters and are
	 * skipped, and deleted items become children of the last kept item. Hidden items are kept only
	 * when completed. The remaining items become cells keyed by title.
	 */
	private Map<String, ChatMessage> buildServerMessageMap(List<Integer> proposedIndexes,
														   ChatBaseHost chatAdapter) {
		if (proposedIndexes == null || proposedIndexes.size() == 0)
			return new HashMap<>();

		Map<String, ChatMessage> visibleMessages = new HashMap<>();
		List<ConversationItem> items = profile.getDataAccess().messageDao().getItemsByIds(chatAdapter.getChatInfo().getId(),
				proposedIndexes);

		ConversationItem previousMessage = null;
		for (ConversationItem message : items) {
			updateBoundsOrSkip(message, chatAdapter);

			if (handleSystemFlag(message, chatAdapter))
				continue;
			if (handleDeletedFlag(message, previousMessage))
				continue;
			if (isHiddenFlag(message) && !isCompleted(message))
				continue;

			ChatMessage chatMessage = ChatCell.createCell(message, profile, chatAdapter);
			visibleMessages.put(message.getTitle(), chatMessage);
			previousMessage = message;
		}

		return visibleMessages;
	}

	private boolean handleSystemFlag(ConversationItem message, ChatBaseHost chatAdapter) {
		boolean isSystemMessage = systemFlag.isIncludedIn(message.getFlags());
		if (isSystemMessage) {
			applyDeferredAction(message, chatAdapter);
		}
		return isSystemMessage;
	}

	private boolean isHiddenFlag(ConversationItem message) {
		return hiddenFlag.isIncludedIn(message.getFlags());
	}

	private boolean handleDeletedFlag(ConversationItem message, ConversationItem previousMessage) {
		boolean isDeleted = deletedFlag.isIncludedIn(message.getFlags());
		if (isDeleted && previousMessage != null)
			previousMessage.addChild(message);
		return isDeleted;
	}

	private boolean isCompleted(ConversationItem message) {
		return message.getRank() == 2 && message.getWeight() == 2;
	}

	/**
	 * Returns false for items the controller has not read, and callers skip those. For a read item
	 * of size above zero, acceptMessage runs when it is below the first item by size and
	 * deleteItem when it is above the last. Both run when the controller has no items yet.
	 */
	private boolean updateBounds(ConversationItem message, ChatController chatAdapter) {
		if (!chatAdapter.isRead(message))
			return false;

		if (message.getSize() <= 0)
			return true;

		ConversationItem first = chatAdapter.getFirstItem();
		if (first == null || message.getSize() < first.getSize())
			chatAdapter.acceptMessage(message);

		ConversationItem last = chatAdapter.getLastItem();
		if (last == null || message.getSize() > last.getSize())
			chatAdapter.deleteItem(message);

		return true;
	}

	/**
	 * Applies the same bound update, but only to items of size above zero that the controller
	 * reports as deleted; all other items return true.
	 */
	private boolean updateBoundsOrSkip(ConversationItem message, ChatController chatAdapter) {
		if (message.getSize() > 0 && controller.isDeleted(message)) {
			boolean updated = false;
			ConversationItem first = chatAdapter.getFirstItem();
			if (first == null || message.getSize() < first.getSize()) {
				chatAdapter.acceptMessage(message);
				updated = true;
			}
			ConversationItem last = chatAdapter.getLastItem();
			if (last == null || message.getSize() > last.getSize()) {
				chatAdapter.deleteItem(message);
				updated = true;
			}
			return updated;
		} else
			return true;
	}

	/**
	 * Copies the owner's roles into the controller's counters. Any failure, including a missing
	 * owner or detail, is logged, and the item is still skipped as a system item.
	 */
	private static void applyDeferredAction(final ConversationItem message, final ChatBaseHost chatAdapter) {
		try {
			chatAdapter.setCounters(message.getOwner().getDetail(false).getRoles());
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	/**
	 * Backs an index off by 5 without going below 1: 0 and 3 give 1, and 20 gives 15.
	 */
	public static int adjustOffset(int value) {
		if (value == 0)
			return 1;
		else {
			int offset = value - 5;
			if (offset < 1)
				offset = 1;
			return offset;
		}
	}

	/**
	 * Controller mode keeps read items that are not hidden, system or deleted, in fetch order.
	 */
	private void addVisible(final List<ConversationItem> result,
							final ChatController chatAdapter, final MessageBatch range) {
		for (final ConversationItem message : result) {
			if (!updateBounds(message, chatAdapter))
				continue;
			if (hiddenFlag.isIncludedIn(message.getFlags()))
				continue;
			if (systemFlag.isIncludedIn(message.getFlags()))
				continue;
			if (deletedFlag.isIncludedIn(message.getFlags()))
				continue;
			range.addServerMessage(message);
		}
	}

	/**
	 * After the bounds check, every read item is reported removed, and sent items are then
	 * skipped. Forward loads add a header before any item whose body is null. Backward loads add
	 * one whenever the item's text, used as a date, differs from the last header added.
	 */
	private void addServerMessages(final List<ConversationItem> result,
								   final ChatBaseHost chatAdapter, final MessageBatch range,
								   Direction direction) {
		String prevDate = "";
		ConversationItem previousMessage = null;
		for (final ConversationItem message : result) {
			if (!updateBounds(message, chatAdapter))
				continue;

			chatAdapter.onItemRemoved(message);

			if (chatAdapter.isSent(message))
				continue;
			if (isHiddenFlag(message) && !isCompleted(message))
				continue;
			if (handleSystemFlag(message, chatAdapter))
				continue;
			if (handleDeletedFlag(message, previousMessage))
				continue;

			if (direction == Direction.FORWARD) {
				if (chatAdapter.getMessageBody(message) == null) {
					ChatMessage messageHeader = chatAdapter.getMessageHeader(message);
					range.addMessage(messageHeader);
				}
			} else {
				String date = chatAdapter.getMessageText(message);
				if (!prevDate.equals(date)) {
					ChatMessage messageHeader = chatAdapter.getMessageHeader(message);
					range.addMessage(messageHeader);
					prevDate = date;
				}
			}

			ChatMessage messageBody = ChatCell.createCell(message, profile, chatAdapter);
			range.addMessage(messageBody);
			previousMessage = message;
		}
	}

	// return messages exists in given range
	private Pair<Boolean, IntRange> computeRange(List<ConversationItem> messages,
			IntRange proposedRange) {
		// Returns true only when every index from start to end appears, with a duplicate index
		// counted once; too few messages returns false with the range unchanged. When the chat is
		// still empty and no PROFILE item lies in the range, the start moves back to the first
		// index of the last COMPATIBILITY item. If there is no such item it moves 30 lower, never
		// below 1: start 40 becomes 10.
		List<ConversationItem> serverMessages = sortByIndex(messages);
		if (serverMessages.size() == 0
				|| serverMessages.size() < proposedRange.length())
			return new Pair<>(false, proposedRange);

		int remain = proposedRange.length() + 1;
		boolean[] loaded = new boolean[remain];

		boolean initialState = controller.getLastItem() == null
				&& controller.getFirstItem() == null;
		boolean profileFound = !initialState;
		for (ConversationItem message : serverMessages) {
			if (message.getKind() < proposedRange.start 
					|| message.getKind() > proposedRange.end)
				continue;

			if (initialState && !profileFound
					&& (message.getFlags() & Flags.PROFILE) == Flags.PROFILE)
				profileFound = true;

			int index = message.getKind() - proposedRange.start;
			if (!loaded[index]) {
				loaded[index] = true;
				remain--;
			}
		}

		if (!profileFound && serverMessages.size() > 0) {
			int lastIndex = -1;
			for (int i = serverMessages.size() - 1; i >= 0; --i) {
				ConversationItem message = serverMessages.get(i);
				if ((message.getFlags() & Flags.COMPATIBILITY) == Flags.COMPATIBILITY) {
					lastIndex = message.getDetail(false).getFirstIndex();
					break;
				}
			}

			if (proposedRange.start > 1) {
				lastIndex = lastIndex == -1 
						? proposedRange.start - 30 
						: lastIndex;
				lastIndex = lastIndex < 1 ? 1 : lastIndex;
				proposedRange = new IntRange(lastIndex, proposedRange.end);
			}
		}

		return new Pair<>(remain == 0, proposedRange);
	}

	private List<ConversationItem> sortByIndex(
			final List<ConversationItem> messages) {
		ArrayList<ConversationItem> listCopy = new ArrayList<>(messages);
		Collections.sort(listCopy, new Comparator<ConversationItem>() {
			@Override
			public int compare(ConversationItem lhs, ConversationItem rhs) {
				return lhs.getKind() - rhs.getKind();
			}
		});
		return listCopy;
	}
}
