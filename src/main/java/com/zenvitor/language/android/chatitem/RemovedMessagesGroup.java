/*
 * Aggregate chat cell that stands in for a run of conversation items and renders as
 * AGGREGATE_REMOVE. It keeps two ordered lists: messages holds every item of the group, and
 * removedMessages holds the subset added as removed, which addRemovedMessage also puts into
 * messages. Sort key, offset, unread count, sender id, key, date and sender text are all read from
 * the last item in messages, which is cached together with its date and cleared whenever items are
 * added. With no items, these fall back to 0, "" or values from the current time. The state
 * queries are fixed to false, and the send state is NONE.
 */
package com.zenvitor.language.android.chatitem;

import android.text.SpannableStringBuilder;

import com.zenvitor.android.common.help_classes.spans.EmojiSpanFactory;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.ChatEnums.ChatCellLayout;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.EmojiSet;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.ConversationItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RemovedMessagesGroup extends ChatItemBase2 implements ChatMessage {

    public List<ConversationItem> getRemovedMessages() {
        return removedMessages;
    }

    public enum InsertPosition {Start, End}

    /**
     * Fixed at construction and returned by getType.
     */
    private final int viewType;
    private List<ConversationItem> messages;
    private List<ConversationItem> removedMessages;

	protected RemovedMessagesGroup(ProfileSession profile, int viewType) {
		super(profile);
        this.viewType = viewType;
        messages = new ArrayList<ConversationItem>();
        removedMessages = new ArrayList<ConversationItem>();
	}

    public int getMessageCount() {
        return messages.size();
    }

    public void addMessage(ConversationItem message) {
        addMessage(InsertPosition.End, message);
    }

    /**
     * Start inserts before all current items and End appends. Either way, the cached last item and
     * date are cleared, since the tail may have changed.
     */
    public void addMessage(InsertPosition position, ConversationItem messageItem) {
        if (position == InsertPosition.Start) {
            messages.add(0, messageItem);
        } else {
            messages.add(messageItem);
        }
        resetCache();
    }

    public void addRemovedMessage(ConversationItem messageItem) {
        addRemovedMessage(InsertPosition.End, messageItem);
    }

    /**
     * The item goes into removedMessages at the same end and then through addMessage, so it is
     * counted by getMessageCount and can become the last message.
     */
    public void addRemovedMessage(InsertPosition position, ConversationItem messageItem) {
        if (position == InsertPosition.Start) {
            removedMessages.add(0, messageItem);
        } else {
            removedMessages.add(messageItem);
        }
        addMessage(position, messageItem);
    }

    /**
     * Adds the other group's items as a block at the chosen end of both lists, keeping their
     * order; the other group's lists are left as they were.
     */
    public void appendMessages(InsertPosition position, RemovedMessagesGroup serverMessage) {
        if (position == InsertPosition.Start) {
            messages.addAll(0, serverMessage.messages);
        } else {
            messages.addAll(serverMessage.messages);
        }
        if (position == InsertPosition.Start) {
            removedMessages.addAll(0, serverMessage.removedMessages);
        } else {
            removedMessages.addAll(serverMessage.removedMessages);
        }
        resetCache();
    }

    private Date lastDate;
    private String dateText;
    private ConversationItem lastMessage;

    private void resetCache() {
        lastMessage = null;
        lastDate = null;
    }

    public ConversationItem getLastMessage() {
        // An empty group returns null and stays uncached, so the next call checks again.
        if (lastMessage == null && messages.size() > 0)
            lastMessage = messages.get(messages.size() - 1);

        return lastMessage;
    }

    private Date resolveDate() {
        if (lastDate == null) {
            ConversationItem lastMsg = getLastMessage();
            // With no items, the current time is taken once and cached until the next add, so
            // repeated calls agree.
            lastDate = lastMsg != null ? lastMsg.getDate() : new Date();
        }

        return lastDate;
    }

    private String resolveDateText() {
        if (dateText == null) {
            ConversationItem lastMsg = getLastMessage();
            // Uses the last item's status text, or a stamp formatted from the resolved date when
            // the group is empty.
            dateText = lastMsg != null ? lastMsg.getStatusText() : DateUtils2.formatStamp(resolveDate());
        }

        return dateText;
    }

    @Override
    public int getSortOffset() {
        ConversationItem lastMessage = getLastMessage();
        return lastMessage != null ? lastMessage.getId() : 0;
    }

    @Override
    public int getSortKey() {
        ConversationItem lastMessage = getLastMessage();
        return lastMessage != null ? lastMessage.getSize() : 0;
    }

    @Override
    public int getUnreadCount() {
        ConversationItem lastMessage = getLastMessage();
        return lastMessage != null ? lastMessage.getMaxId() : 0;
    }

    @Override
    public Date getDate() {
        return resolveDate();
    }

    @Override
    public String getSenderName() {
        return resolveDateText();
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    /**
     * The group stands for removed messages and has no conversation entry of its own: it is not
     * itself removed, and nothing is replied to it.
     */
    @Override
    public boolean isDeleted() {
        return false;
    }

    @Override
    public boolean isReplyable() {
        return false;
    }

    @Override
    public boolean isPinned() {
        return false;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public void bindMessage(ChatMessage message) {
    }

    @Override
    public boolean isPending() {
        return false;
    }

    @Override
    public boolean isBroken() {
        return false;
    }

    @Override
    public boolean isFailed() {
        return false;
    }

    @Override
    public boolean hasFlag(int flag) {
        return false;
    }

    @Override
    public int getSenderId() {
        ConversationItem lastMessage = getLastMessage();
        return lastMessage != null ? lastMessage.getKind() : 0;
    }

    public int getPriority() {
        return 0;
    }

    @Override
    public ChatCellLayout getCellLayout() {
        return ChatCellLayout.AGGREGATE_REMOVE;
    }

    @Override
    public int getType() {
        return viewType;
    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    @Override
    public boolean isEdited() {
        return false;
    }

    @Override
    public SendState getSendState() {
        return SendState.NONE;
    }

    @Override
    public String getKey() {
        ConversationItem lastMessage = getLastMessage();
        return lastMessage != null ? lastMessage.getTitle() : "";
    }

    @Override
    public boolean isOwnedBy(ChatMessage message) {
        // An empty group owns no message, whatever the base check would say.
        return getLastMessage() != null && super.isOwnedBy(message);
    }

    public CharSequence getRemovedText() {
        // More than one item picks the plural string with one icon token; otherwise (one or zero
        // items) the singular string with another token is used. The token, two spaces and the
        // bracketed text then go through styleText, so three items give the plural form.
        if (getMessageCount() > 1){
            return styleText(String.format("%s  [%s]", "<i#014>", ProgramAccess.getStringById(R.string.messages_has_been_removed)));
        } else {
            return styleText(String.format("%s  [%s]", "<i#013>", ProgramAccess.getStringById(R.string.message_has_been_removed)));
        }
    }

    /**
     * Replaces icon tokens matching EmojiSpanFactory.EMOJI_TAG_PATTERN with emoji icons sized to the text_14
     * dimension.
     */
    private CharSequence styleText(CharSequence message) {
        SpannableStringBuilder text = new SpannableStringBuilder(message);
        SpanFormatter.applySpans(text, EmojiSpanFactory.EMOJI_TAG_PATTERN, new EmojiSpanFactory(ProgramAccess.getResources().getDimensionPixelSize(R.dimen.text_14), EmojiSet.instance));
        return text;
    }

    public String getTimestampText() {
        // Any formatting failure is logged and gives "".
        try {
            return DateUtils2.getInstance().formatTime(getDate());
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
            return "";
        }
    }
}
