/*
 * Wraps one ChatMessage2 together with the ConversationItem it was assigned to and exposes its
 * fields through TaskStats and UpdateInfo. getCount and getIndex come from the owning group, and
 * the other getters come from the message. The four static predicates test the message's non-owner
 * payload for a delete state, a per-user delete state, audio or a failed upload, and
 * ConversationItem.findMessage uses them to choose among the packets of one type.
 */
package com.zenvitor.language.android.servers.chat;

import com.android.internal.util.Predicate;
import com.zenvitor.chat.callbacks.tasks.TaskStats;
import com.zenvitor.chat.conversation.UpdateInfo;
import com.zenvitor.chat.data.json.PhraseBookItem;
import com.zenvitor.chat.message.ChatMessage2;

import java.util.Date;

public class ChatMessageItem implements TaskStats, UpdateInfo {

    private final ChatMessage2 message;
    private final ConversationItem group;

    public ChatMessageItem(ConversationItem group, ChatMessage2 message) {
        this.message = message;
        this.group = group;
    }

    public ChatMessage2 getMessage() {
        return message;
    }

    /**
     * Looks the message's state up in the group's service-packet map, which is keyed by game id,
     * so this is true once a service packet with that id was assigned to the group.
     */
    public boolean hasGroupEntry() {
        return this.group.getAttachment(message.getState()) != null;
    }

    public PhraseBookItem getDetails(boolean owner) {
        return message.getAttachment(owner);
    }

    public PhraseBookItem getDefaultDetails() {
        return getDetails(false);
    }

    @Override
    public String getTitle() {
        return getMessage().getKey();
    }

    public String getSubject() {
        return message.getUrl();
    }

    @Override
    public int getCount() {
        return group.getSize();
    }

    @Override
    public int getIndex() {
        // The owning group's kind, which is the source message's ordinal.
        return group.getKind();
    }

    public int getTypeId() {
        return this.message.getChatMode();
    }

    /**
     * The message state, which ConversationItem.assign compares to keep the item with the highest
     * one as latest.
     */
    @Override
    public int getTotal() {
        return this.message.getState();
    }

    /**
     * Same value as getTotal, the message state.
     */
    @Override
    public int getReceivedId() {
        return getTotal();
    }

    @Override
    public int getTotalCount() {
        // The message ordinal, while getIndex returns the group's ordinal.
        return this.message.getOrdinal();
    }

    @Override
    public String getStatusText() {
        return message.getFormattedText();
    }

    public boolean isLocked() {
        return message.isSending();
    }

    public Date getDate() {
        return message.getDate();
    }

    /**
     * Each predicate calls its test straight on getDetails(false), with no null check on the
     * payload.
     */
    public static final Predicate<ChatMessageItem> delStatePredicate = new Predicate<ChatMessageItem>() {
        @Override
        public boolean apply(ChatMessageItem message) {
            PhraseBookItem additionalData = message.getDetails(false);
            return additionalData.hasDelState();
        }
    };

    public static final Predicate<ChatMessageItem> delStateUserPredicate = new Predicate<ChatMessageItem>() {
        @Override
        public boolean apply(ChatMessageItem message) {
            PhraseBookItem additionalData = message.getDetails(false);
            return additionalData.hasDelStateUser();
        }
    };

    public static final Predicate<ChatMessageItem> audioPredicate = new Predicate<ChatMessageItem>() {
        @Override
        public boolean apply(ChatMessageItem message) {
            PhraseBookItem additionalData = message.getDetails(false);
            return additionalData.hasAudio();
        }
    };

    public static final Predicate<ChatMessageItem> failedUploadPredicate = new Predicate<ChatMessageItem>() {
        @Override
        public boolean apply(ChatMessageItem message) {
            PhraseBookItem additionalData = message.getDetails(false);
            return additionalData.hasFailedUpload();
        }
    };
}
