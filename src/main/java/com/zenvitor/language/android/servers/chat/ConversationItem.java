/*
 * Wraps one ChatMessage (source) and gathers the ChatMessage2 packets about it through assign.
 * Service packets are indexed by their payload's game id. Other packets are wrapped as
 * ChatMessageItem, grouped by chat mode, and the one with the highest state is kept as latest.
 * Each packet's positive state is also recorded so containsId can match it. The status checks read
 * the first fitting packet of type 4 or the presence of type 64, and most other getters map to
 * source fields or are alternate names for them.
 */
package com.zenvitor.language.android.servers.chat;

import android.util.SparseArray;

import com.android.internal.util.Predicate;
import com.zenvitor.android.common.audio.ProgressCallback;
import com.zenvitor.android.common.dao.Persistable;
import com.zenvitor.chat.callbacks.tasks.ItemDescriptor;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.conversation.UpdateInfo;
import com.zenvitor.chat.data.json.PhraseBookItem;
import com.zenvitor.chat.message.ChatMessage;
import com.zenvitor.chat.message.ChatMessage2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConversationItem implements Persistable<ChatMessage2>, ItemDescriptor, UpdateInfo {
    private ChatMessage source;
    /**
     * The item with the greatest state among non-service packets. Because assign uses a strict
     * comparison, ties keep the earlier packet.
     */
    private ChatMessageItem latest = null;
    /**
     * Created on the first non-service packet. While it is null, the lookups report no messages.
     */
    private SparseArray<List<ChatMessageItem>> messagesByType;
    /**
     * Created on the first service packet. A later packet with the same game id replaces the
     * earlier one.
     */
    private SparseArray<ChatMessage2> attachmentsByType;
    private List<ConversationItem> children;
    /**
     * Only positive states are recorded, so this stays null until such a packet arrives.
     */
    private Set<Integer> groupIds;
    /**
     * Null means not computed yet. copyFrom resets it so hasNotices reads the new source.
     */
    private Boolean cachedHasNotices;

    public ConversationItem(ChatMessage object) {
        source = object;
    }

    @Override
    public ChatMessage getOwner() {
        return source;
    }

    public void addChild(ConversationItem value) {
        if (children == null)
            children = new ArrayList<ConversationItem>();
        children.add(value);
    }

    @Override
    public String getLabel() {
        return source.getUrl();
    }

    @Override
    public int getId() {
        return source.getId();
    }

    @Override
    public int getSize() {
        return source.getCount();
    }

    public int getFlags() {
        return source.getRank();
    }

    public int getRank() {
        return source.getOrder();
    }

    public int getWeight() {
        return source.getSize();
    }

    public int getCount() {
        return source.getUnread();
    }

    public Date getDate() {
        return source.getDate();
    }

    public String getTitle() {
        return source.getPreview();
    }

    public PhraseBookItem getDefaultDetails() {
        return getDetail(false);
    }

    @Override
    public PhraseBookItem getDetail(boolean owner) {
        return source.getAttachment(owner);
    }

    public boolean hasFlags(int value) {
        // Compares the whole value. For flags 5, hasFlags(4) is false while hasAllFlags(4) is
        // true, because 5 & 4 == 4.
        return getFlags() == value;
    }

    public boolean hasAllFlags(int value) {
        return (getFlags() & value) == value;
    }

    public boolean isDeleted() {
        return source.isSending();
    }

    public boolean isAttachmentOnly() {
        return source.isOutgoing();
    }

    @Override
    public int getKind() {
        return source.getOrdinal();
    }

    @Override
    public void assign(ChatMessage2 value) {
        if (value.isService()) {
            if (attachmentsByType == null)
                attachmentsByType = new SparseArray<ChatMessage2>();
            PhraseBookItem ex = value.getAttachment(false);
            int ck = ex.getGameId();
            // A service packet with a game id of 0 or less is not indexed, but its state is still
            // recorded as a group id below.
            if (ck > 0)
                attachmentsByType.put(ck, value);
        } else {
            if (messagesByType == null)
                messagesByType = new SparseArray<List<ChatMessageItem>>();
            ChatMessageItem item = new ChatMessageItem(this, value);
            if (latest == null || item.getTotal() > latest.getTotal())
                latest = item;
            // Packets are grouped by chat mode and kept in arrival order, so two mode-4 packets
            // share one list.
            List<ChatMessageItem> row = messagesByType.get(value.getChatMode());
            if (row == null) {
                row = new ArrayList<ChatMessageItem>();
                messagesByType.put(value.getChatMode(), row);
            }
            row.add(item);
        }
        // Save group id to do search by
        addGroupId(value.getState());
    }

    public void addMessage(ChatMessage2 value) {
        assign(value);
    }

    public Set<Integer> getGroupIds() {
        return groupIds;
    }

    private void addGroupId(int groupId) {
        // Add group id to the list of ids this chat contains
        if (groupId > 0) {
            if (groupIds == null)
                groupIds = new HashSet<Integer>();
            groupIds.add(groupId);
        }
    }

    public int getMaxId() {
        ChatMessageItem message = getLatest();
        // The larger of latest's state and the source count. For example, count 10 with latest
        // state 12 gives 12, and with no packets it gives 10.
        return message == null ? source.getCount() : Math.max(message.getTotal(), source.getCount());
    }

    public ChatMessageItem getLatest() {
        return latest;
    }

    public boolean containsId(int value) {
        // Check if group contains a chat id within
        return source.getCount() == value || (groupIds != null && groupIds.contains(value));
    }

    public List<ChatMessageItem> getMessagesOfType(int value) {
        if (messagesByType != null) {
            List<ChatMessageItem> row = messagesByType.get(value);
            if (row != null)
                return row;
        }
        // The empty list is new on each call and is not stored, so adding to it does not change
        // this item.
        return new ArrayList<ChatMessageItem>();
    }

    public ChatMessageItem findFirstOfType(int value) {
        return findMessage(value, null);
    }

    public ChatMessageItem findMessage(int kind, Predicate<ChatMessageItem> flagPredicate) {
        // First message of the given type that the predicate accepts; a null predicate accepts any
        if (messagesByType == null)
            return null;
        List<ChatMessageItem> row = messagesByType.get(kind);
        if (row != null) {
            for (ChatMessageItem message : row) {
                if (flagPredicate == null)
                    return message;
                if (flagPredicate.apply(message))
                    return message;
            }
        }
        return null;
    }

    public boolean hasMessagesOfType(int value) {
        // Lists are never removed, so this stays true once any packet of the type was assigned.
        return messagesByType != null && messagesByType.get(value) != null;
    }

    public String getAttachmentName() {
        PhraseBookItem ex = source.getAttachment(false);
        return ex.getRefName();
    }

    /**
     * Package-private so that ChatMessageItem.hasGroupEntry can look up a service packet by game
     * id.
     */
    ChatMessage2 getAttachment(int gameId) {
        return attachmentsByType != null ? attachmentsByType.get(gameId) : null;
    }

    @Override
    public int getReceivedId() {
        return getSize();
    }

    @Override
    public int getTotalCount() {
        return getKind();
    }

    @Override
    public String getStatusText() {
        return source.getFormattedText();
    }

    public boolean isSingleMessage() {
        ChatMessage message = getOwner();
        return message.getSortIndex() == 1;
    }

    public boolean needsAttention() {

        // A delivered source needs attention at once. Otherwise the first type-4 packet with a
        // delete state decides, by whether that state is non-zero.
        if (source.isDelivered())
            return true;

        ChatMessageItem lm = findMessage(4, ChatMessageItem.delStatePredicate);
        if (lm != null) {
            PhraseBookItem ex = lm.getDetails(false);
            return ex.getDelState() != 0;
        }

        return false;
    }

    public boolean hasUndelivered() {
        // Same pattern as needsAttention, but for the per-user delete state and without the
        // delivered shortcut.
        ChatMessageItem lm = findMessage(4, ChatMessageItem.delStateUserPredicate);
        if (lm != null) {
            PhraseBookItem ex = lm.getDetails(false);
            return ex.getDelStateUser() != 0;
        }
        return false;
    }

    public boolean hasPending() {
        ChatMessageItem lm = findMessage(4, ChatMessageItem.failedUploadPredicate);
        if (lm != null) {
            PhraseBookItem ex = lm.getDetails(false);
            return ex.getFailedUpload() != 0;
        }

        return false;
    }

    public boolean isBlocked() {
        // Blocked only when every BLOCKED bit is set and no type-64 packet has been assigned.
        boolean value = (getFlags() & Flags.BLOCKED) == Flags.BLOCKED;
        if (value) {
            ChatMessageItem secondItem = findFirstOfType(64);
            value = secondItem == null;
        }
        return value;
    }

    public void copyFrom(ConversationItem value) {
        // The collections are taken by reference, not copied, so a later assign on either item
        // changes what both of them see.
        source = value.source;
        messagesByType = value.messagesByType;
        attachmentsByType = value.attachmentsByType;
        children = value.children;
        groupIds = value.groupIds;
        latest = value.latest;
        cachedHasNotices = null;
    }

    public int compareDate(Date date) {
        return source.getDate().compareTo(date);
    }

    public void applyState(ProgressCallback callback) {
        source.setListener(callback);
    }

    public boolean hasNotices() {
        // Computed once from the payload. Later changes to the payload are not seen until copyFrom
        // clears the cache.
        if (cachedHasNotices == null) {
            PhraseBookItem extra = source.getAttachment(false);
            cachedHasNotices = extra.getVstl() != 0 || extra.getSstl() != 0;
        }
        return cachedHasNotices;
    }

    public boolean isPinned() {
        return source.isService();
    }

    public boolean isEarlierThanMessage(ChatMessage message) {
        // Strictly earlier, so equal dates give false.
        return compareDate(message.getDate()) < 0;
    }

    public boolean isEarlierThanItem(ConversationItem message2) {
        return compareDate(message2.getDate()) < 0;
    }

    // Other names the chat cells use for the members above.

    /** The sender's user id (getLabel). */
    public String getUserId() {
        return getLabel();
    }

    public String getSenderKey() {
        return getLabel();
    }

    /** A bit test on getFlags (hasAllFlags); hasFlags compares the whole value. */
    public boolean hasFlag(int value) {
        return hasAllFlags(value);
    }

    public boolean hasType(int value) {
        return hasAllFlags(value);
    }

    public boolean isFlagSet(int value) {
        return hasAllFlags(value);
    }

    /** The message's payload (getDetail). */
    public PhraseBookItem getPhraseItem(boolean owner) {
        return getDetail(owner);
    }

    public PhraseBookItem getInfo(boolean owner) {
        return getDetail(owner);
    }

    public PhraseBookItem getPayload() {
        return getDefaultDetails();
    }

    public PhraseBookItem getContent() {
        return getDefaultDetails();
    }

    /** The number packets about this message carry first (getSize), as MessageFactory2's packets take it. */
    public int getChatId() {
        return getSize();
    }

    /** The number the packets' payload carries (getKind, the source's ordinal). */
    public int getSequenceNumber() {
        return getKind();
    }

    /** A packet of that type (1 source, 8 reply, 34, 256 forward ...) was assigned to this message. */
    public boolean hasAttachment(int type) {
        return hasMessagesOfType(type);
    }

    /** No fetch packet (type 64) came for this message yet. */
    public boolean needsFetch() {
        return !hasMessagesOfType(64);
    }

    public void registerProgressCallback(ProgressCallback callback) {
        applyState(callback);
    }

    /** A service message (isPinned). */
    public boolean isSystem() {
        return isPinned();
    }

    /** Its upload failed (hasPending: a type-4 packet with failedUpload). */
    public boolean isFailed() {
        return hasPending();
    }

    public boolean isOutgoing() {
        return isAttachmentOnly();
    }

    /**
     * Removed for everyone or for this user (a remove packet's del_state or del_state_user), as the
     * message loaders group removed messages. Not isDeleted: that is the entry's incoming bit
     * (ChatCell.createCell builds the cell's side from it); not source.isHidden: that tests type bits.
     */
    public boolean isRemoved() {
        return needsAttention() || hasUndelivered();
    }

    public boolean isEdited() {
        return source.isEdited();
    }

    public boolean isStarred() {
        return source.isStarred();
    }

    public boolean isLocal() {
        return source.isLocal();
    }

    public int getLevel() {
        return source.getLevel();
    }

    /** The sender's block state (sstl), as the block notice reads it beside the receiver's. */
    public int getSenderBlockState() {
        return getDefaultDetails().getSstl();
    }

    /** The receiver's block state (vstl). */
    public int getReceiverBlockState() {
        return getDefaultDetails().getVstl();
    }

    /** Both items come from the same sender (getLabel). */
    public boolean isFrom(ConversationItem other) {
        // Null-safe: a null other gives false, and TextUtils.equals treats two null labels as
        // equal.
        return other != null && android.text.TextUtils.equals(getLabel(), other.getLabel());
    }
}
