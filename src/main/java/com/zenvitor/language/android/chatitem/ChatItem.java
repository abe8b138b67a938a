package com.zenvitor.language.android.chatitem;

import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.help_classes.CooldownTimer;
import com.zenvitor.language.android.help_classes.VerificationStatus;
import com.zenvitor.language.android.help_classes.messages.FileAttachment;
import com.zenvitor.language.android.help_classes.messages.StringMessage;
import com.zenvitor.language.android.servers.chat.ConversationItem;

/**
 * Row model for a chat message. It is bound to a view of type T with setView and released with
 * unbind, and it combines message state with profile access.
 */
public interface ChatItem<T extends ChatBase> extends ChatMessage, ProfileHolder {

    boolean isLoaded();

    ChatEnums.MessageStatus getDeliveryState();

    ConversationItem getChatSession();

    CooldownTimer getProgressTimer();

    void bindView(T view);

    String getDebugLabel();

    int getType();

    boolean isExpanded();

    boolean isSelected();

    boolean isMarked();

    AudioMessageItem getAudioItem();

    MessageDurationItem getDurationItem();

    MessageTextItem getExtraItem();

    /** An audio message: it has its audio part. */
    default boolean isAudio() {
        return getAudioItem() != null;
    }

    /** A text message: it has its text part. */
    default boolean isText() {
        return getExtraItem() != null;
    }

    /** Feedback can be given while the message has its duration part. */
    default boolean isFeedbackAllowed() {
        return getDurationItem() != null;
    }

    boolean isRestricted();

    VerificationStatus getVerificationStatus();

    boolean isVerified();

    com.zenvitor.language.android.servers.chat.ChatBaseHost getSession();

    boolean isHighlighted();

    /** Whether the status view has shown the sent tick for this message; kept on the model across rebinds. */
    boolean isSentShown();

    void setSentShown(boolean shown);

    /** Whether the status view has switched to the sending spinner for this message. */
    boolean isProgressShown();

    void setProgressShown(boolean shown);

    @Override
    SendState getSendState();

    @Override
    int getMaxId();

    void sendAttachment(ChatItemHolder holder);

    void setStringMessage(final StringMessage s);

    void setAttachment(final FileAttachment item);

    void setSelected(boolean isSelected);

    void unbindView(T view);

    void setExpanded(boolean expanded);

    void setPosition(int position);

    CooldownTimer getActionTimer();

    void setPinned(boolean pinned);

    void setChatSession(ConversationItem session);

    String getMessageGuid();

    int getMessageId();

    int getChatId();

    int getSequenceNumber();

    String getServerKey();

    int getFlags();

    boolean isFlagSet(int flag);

    ConversationItem getSession3();

    void requestSource(int textLength);

    /** Sends the user's feedback (emotion) on an incoming message: the packet requestSource builds, with the emotion. */
    default void sendResponse(int feedback) {
        requestSource(feedback);
    }

    boolean isSystem();

    boolean isFailed();

    boolean isRemoved();

    boolean hasDraft();

    boolean hasQuote();

    boolean hasForward();

    int getLevel();

    boolean isLocal();

    boolean isConsumed();

    ConversationItem getSessionItem();

    int getAudioDuration();

    boolean hasDetails();
}
