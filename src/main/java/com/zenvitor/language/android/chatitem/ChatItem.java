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

    ChatEnums.MessageStatus getStatus();

    ConversationItem getConversationItem();

    CooldownTimer getTimer();

    void setView(T view);

    String getLabel();

    int getViewType();

    boolean isExpanded();

    boolean isSelected();

    boolean isMarked();

    AudioMessageItem getAudioItem();

    MessageDurationItem getDurationItem();

    TextMessageItem getTextItem();

    boolean isRestricted();

    VerificationStatus getVerification();

    boolean isVerified();

    com.zenvitor.language.android.servers.chat.ChatBaseHost getHost();

    boolean isHighlighted();

    @Override
    SendState getSendState();

    @Override
    int getMaxId();

    void setHolder(ChatItemHolder holder);

    void setStringMessage(final StringMessage s);

    void setAttachment(final FileAttachment item);

    void setSelected(boolean isSelected);

    void unbind(T view);

    void setExpanded(boolean expanded);

    void setPosition(int position);

    CooldownTimer getCooldown();
}
