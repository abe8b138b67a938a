/*
 * Base for chat-list rows backed by a ConversationItem: nearly every query reads through
 * chatSession and its owner ChatEntry, so setChatSession must run before the getters, and it also
 * calls resetState to drop anything cached for a previous entry. Views attach through bindView and
 * unbindView into a WeakChatHolder, which also loads the avatar, and subclasses reach the view
 * through getBoundView. The send methods build a ChatMessage2 with MessageFactory2, add it to the
 * conversation and pass it to the chat host. All of them except markAudioPlayed add and send
 * nothing when isValid fails. Delivery state and audio state share the audioState field, which
 * getDeliveryState recomputes and keeps.
 */
package com.zenvitor.language.android.chatitem;

import android.util.SparseArray;

import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.conversation.MessageFactory2;
import com.zenvitor.chat.message.ChatMessage2;
import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.controllers.BaseChatCell;
import com.zenvitor.language.android.data_access_layer.tables.ChatItemDao;
import com.zenvitor.language.android.entities.ChatEnums.MessageStatus;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.CooldownTimer;
import com.zenvitor.language.android.help_classes.MessageTimes;
import com.zenvitor.language.android.help_classes.VerificationStatus;
import com.zenvitor.language.android.help_classes.messages.FileAttachment;
import com.zenvitor.language.android.help_classes.messages.MediaMessage;
import com.zenvitor.language.android.help_classes.messages.StringMessage;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.ChatMessageItem;
import com.zenvitor.language.android.servers.chat.ConversationItem;
import com.zenvitor.chat.conversation.CodeSets;


import java.util.Date;

public abstract class ChatItemBase2<T extends ChatBase> extends ChatCell implements ChatItem<T> {
    private final static Flags AUDIO_FLAGS = new Flags(Flags.MESSAGE_AUDIO);
    /**
     * Conversation entry this row shows; null until setChatSession, and most getters read through
     * it without a null check, so they need it set first.
     */
    private ConversationItem chatSession;
    private WeakChatHolder<T> itemSlots;
    /**
     * Holders built by getAudioItem, getDurationItem and getExtraItem; the array is created on the
     * first put and dropped again by resetState.
     */
    private SparseArray<ChatItemHolder> subItems;
    /**
     * Set only by sendRecorded and cleared by resetState; read through isConsumed.
     */
    private boolean consumed;
    /**
     * Both timers are created on first request by their getters and set back to null by
     * resetState.
     */
    private CooldownTimer progressState;
    private CooldownTimer actionState;
    private boolean selected;
    private boolean pinned;
    private boolean expanded;
    private int position;
    private boolean sentShown;
    private boolean progressShown;
    private StringMessage pendingText;
    private FileAttachment pendingAttachment;
    /**
     * Shared by getDeliveryState and markAudioPlayed: it holds either an audio state (AUDIO_NEW,
     * AUDIO_PLAYED) or a delivery state (SEND_PROGRESS, SENT, READ) and keeps the last value
     * between calls until resetState sets NONE.
     */
    private MessageStatus audioState = MessageStatus.NONE;

    protected ChatItemBase2(boolean recipient, ProfileSession profileSession, ChatBaseHost conversationHost) {
        super(recipient, profileSession, conversationHost);
        this.itemSlots = new WeakChatHolder<T>(new AvatarImageLoader(true));
    }

    /**
     * For rows that are not messages (dividers, removed-message groups, loading rows): not own and
     * without a chat host.
     */
    protected ChatItemBase2(ProfileSession profileSession) {
        this(false, profileSession, null);
    }

    /**
     * Sending needs both the chat host and this item's conversation entry.
     */
    protected boolean isValid() {
        return hasSession() && chatSession != null;
    }

    /**
     * Same flag as isOwn, which the layouts read as the left-hand (incoming) side.
     */
    public boolean isIncoming() {
        return isOwn();
    }

    @Override
    public boolean isPinned() {
        return pinned;
    }

    @Override
    public void setPinned(boolean flag) {
        this.pinned = flag;
    }

    @Override
    public boolean isSentShown() {
        return sentShown;
    }

    @Override
    public void setSentShown(boolean shown) {
        this.sentShown = shown;
    }

    @Override
    public boolean isProgressShown() {
        return progressShown;
    }

    @Override
    public void setProgressShown(boolean shown) {
        this.progressShown = shown;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean flag) {
        this.selected = flag;
    }

    /**
     * The timer is created on first request and kept until resetState drops it, so after a session
     * change the next call returns a new timer.
     */
    @Override
    public CooldownTimer getProgressTimer() {
        if (this.progressState == null) {
            this.progressState = new CooldownTimer();
        }
        return this.progressState;
    }

    /**
     * Same lazy creation and reset as getProgressTimer.
     */
    @Override
    public CooldownTimer getActionTimer() {
        if (this.actionState == null) {
            this.actionState = new CooldownTimer();
        }
        return this.actionState;
    }

    /**
     * The view is stored first, so a subclass's bindView can use getBoundView after calling super.
     * A banned sender gets the banned drawable unless debug mode is on; in debug mode the normal
     * avatar is loaded.
     */
    @Override
    public void bindView(T view) {
        this.itemSlots.set(view);
        ConversationItem chatSession = getChatSession();
        if (getSession().isUserBanned(chatSession.getUserId()) && !AppConfig.getInstance().getLocalSettings().isDebugMode())
            view.getAvatarView().setImageResource(R.drawable.ic_user_avatar_banned);
        else {
            String avatarUrl;
            if (CodeSets.isSpecialCode(chatSession.getSenderKey())) {
                // System senders take the avatar of the user "1007" (its code is its user id, as
                // ChatUsersTask loads it). This needs that user to be cached.
                avatarUrl = getProfileSession().getDataAccess().getProfileCache().getProfile("1007").getAvatarUrl();
            } else
                avatarUrl = getSession().getAvatarUrl(chatSession.getUserId());
            itemSlots.setImageUrl(avatarUrl);
        }
    }

    @Override
    public void unbindView(T view) {
        this.itemSlots.clear(view);
    }

    protected T getBoundView() {
        return itemSlots.get();
    }

    // True while a view is bound to this item (VideoMessage and PictureMessageItem check it).
    protected boolean isAttached() {
        return getBoundView() != null;
    }

    /**
     * Refreshes the bound cell by binding it again to its current entity; nothing happens when no
     * view is bound or the view is not a BaseChatCell.
     */
    public void notifyBoundView() {
        T bounded = getBoundView();
        if (bounded != null && bounded instanceof BaseChatCell) {
            BaseChatCell cell = (BaseChatCell) bounded;
            cell.bind(cell.getEntity());
        }
    }

    /**
     * Drops everything derived from the current entry: audio and delivery state, the consumed
     * mark, cached sub-items and both timers.
     */
    public void resetState() {
        audioState = MessageStatus.NONE;
        consumed = false;
        if (subItems != null) {
            subItems.clear();
            subItems = null;
        }
        actionState = null;
        progressState = null;
    }

    @Override
    public void setChatSession(ConversationItem session) {
        this.chatSession = session;
        // Without this reset a reused item would keep sub-items, timers and audio state from the
        // entry it showed before.
        resetState();
    }

    @Override
    public ConversationItem getChatSession() {
        return chatSession;
    }

    @Override
    public String getMessageGuid() {
        return getMessage().getGuid();
    }

    @Override
    public int getMessageId() {
        return chatSession.getOwner().getId();
    }

    @Override
    public int getChatId() {
        return chatSession.getChatId();
    }

    public String getRawText() {
        return chatSession.getOwner().getRawText();
    }

    @Override
    public int getSequenceNumber() {
        return chatSession.getSequenceNumber();
    }

    @Override
    public String getServerKey() {
        return chatSession.getOwner().getKey();
    }

    @Override
    public int getFlags() {
        return chatSession.getFlags();
    }

    @Override
    public boolean isFlagSet(int flag) {
        return chatSession.isFlagSet(flag);
    }

    @Override
    public Date getDate() {
        return chatSession.getOwner().getDate();
    }

    public ChatEntry getMessage() {
        return chatSession.getOwner();
    }

    public ChatEntry getEntry() {
        return getMessage();
    }

    @Override
    public ConversationItem getSession3() {
        return chatSession;
    }

    @Override
    public boolean isSameMessage(ChatMessage item) {
        // Keys here are entry titles; a null item never matches.
        return item != null && android.text.TextUtils.equals(getKey(), item.getKey());
    }

    /**
     * Only an incoming message whose checkFlag(1) is unset (the test hasQuote uses) sends the
     * source request; the draft is cleared, then the packet is added to the conversation and given
     * to the host.
     */
    @Override
    public void requestSource(int textLength) {
        if (!isValid())
            return;

        if (isIncoming() && !checkFlag(1)) {
            clearDraft();
            ChatMessage2 cp = MessageFactory2.createSourceRequest(1, getChatId(), textLength, getSequenceNumber(), getRawText(), (getSession3()));
            getSession3().addMessage(cp);
            getSession().createChat(cp);
        }
    }

    /**
     * Goes through postMessage with draft removal, as sendMedia does.
     */
    public void sendAudio(FileAttachment aud) {
        ChatMessage2 cp = MessageFactory2.createMessagePacket(aud, (getSession3()));
        postMessage(cp, true);
    }

    /** Sending drops the chat's saved draft text, which ChatInputController2 keeps under the chat label. */
    private void clearDraft() {
        getProfileSession().getPreferences().setChatText(getSession().getLabel(), "");
    }

    /**
     * Common send path: clears the draft if asked, adds the packet to this conversation, then
     * creates the chat through the host; without a host or entry nothing is added or sent.
     */
    private void postMessage(ChatMessage2 cp, boolean removeDraft) {
        if (!isValid())
            return;

        if (removeDraft)
            clearDraft();

        getSession3().addMessage(cp);
        getSession().createChat(cp);
    }

    /**
     * Unlike postMessage it keeps the draft and passes the packet to the host's resolveMessage
     * instead of createChat; the cast requires the packet to also be a ChatEntry, otherwise
     * ClassCastException is thrown.
     */
    private void queueMessage(ChatMessage2 msg) {
        if (!isValid())
            return;

        getSession3().addMessage(msg);
        getSession().resolveMessage((ChatEntry) msg);
    }

    public void sendMedia(MediaMessage media) {
        ChatMessage2 cp = MessageFactory2.createFromMedia(media, getSession3());
        postMessage(cp, true);
    }

    @Override
    public void sendAttachment(ChatItemHolder wrapper) {
        if (!isValid())
            return;

        // A part that is already complete is never sent again.
        if (wrapper.isComplete())
            return;

        ChatMessage2 cp = MessageFactory2.createBroadcastPacket(wrapper.getMessage());
        // Order here: queueMessage adds the packet to the conversation and resolves it, the web
        // request is queued, and then the host's createChat receives the same packet.
        queueMessage(cp);
        // The decorator carries the conversation label and the part's index. The message is added
        // to the conversation only after the request is handed to the web client.
        getProfileSession().getWebFacade().getWeb().enqueue(com.zenvitor.language.android.servers.web.notify.ChatItem.createDecorator(getSession().getLabel(), wrapper.getIndex(), cp));

        getSession().createChat(cp);
    }

    /**
     * Returns without sending while audioState is already AUDIO_PLAYED, so repeated calls send one
     * notice until something else changes audioState. Unlike the other send paths it does not
     * check isValid.
     */
    void markAudioPlayed() {
        if (audioState == MessageStatus.AUDIO_PLAYED)
            return;

        audioState = MessageStatus.AUDIO_PLAYED;

        ChatMessage2 cp = MessageFactory2.createAudioPlayed(getChatId(), getSequenceNumber(), getRawText());
        getSession3().addMessage(cp);
        getSession().createChat(cp);
    }

    // Статусы

    @Override
    public boolean isSystem() {
        return chatSession.isSystem();
    }

    @Override
    public boolean isFailed() {
        return chatSession.isFailed();
    }

    @Override
    public boolean isOutgoing() {
        return chatSession.isOutgoing();
    }

    @Override
    public boolean isRemoved() {
        return chatSession.isRemoved();
    }

    @Override
    public boolean isEdited() {
        return chatSession.isEdited();
    }

    /**
     * Sends with no time shift.
     */
    public void sendMessageNow() {
        sendWithDelay(0);
    }

    /**
     * Only for messages that are not already outgoing. A positive delay shifts the packet's time
     * by that many milliseconds, while 0 or a negative value leaves it unchanged. The owner entry
     * is written to the database after the packet is handed to the host.
     */
    public void sendWithDelay(int durationMSec) {
        if (!isValid())
            return;

        if (!isOutgoing()) {
            ChatMessage2 cp = MessageFactory2.createSendMessage(getChatId(), getSequenceNumber(), getRawText());
            if (durationMSec > 0)
                MessageTimes.shiftMessageTime(cp, durationMSec);
            getSession3().addMessage(cp);
            getSession().createChat(cp);

            saveSession(getProfileSession().getDataAccess().getChatItemDao());
        }
    }

    /**
     * Same flow as sendWithDelay with a recorded-message packet; it also sets flag 1 on the owner
     * entry and marks the item consumed before saving, so the stored entry carries the flag.
     */
    public void sendRecorded(int durationMSec) {
        if (!isValid())
            return;

        if (!isOutgoing()) {
            ChatMessage2 latestVersion = MessageFactory2.createRecordedMessage(getChatId(), getSequenceNumber(), getRawText());
            if (durationMSec > 0)
                MessageTimes.shiftMessageTime(latestVersion, durationMSec);
            getSession3().addMessage(latestVersion);
            getSession().createChat(latestVersion);

            getMessage().setFlag(1);
            consumed = true;

            saveSession(getProfileSession().getDataAccess().getChatItemDao());
        }
    }

    /**
     * Writes the owner entry as a one-element list. A database error is logged and swallowed, so
     * the packet already given to the host stays sent.
     */
    private void saveSession(ChatItemDao table) {
        try {
            table.insertItems(java.util.Collections.singletonList(getSession3().getOwner()));
        } catch (DBaseException e) {
            AppLogger.logThrowable(e);
        }
    }

    @Override
    public boolean hasDraft() {
        return checkFlag(2);
    }

    @Override
    public boolean hasQuote() {
        return checkFlag(1);
    }

    @Override
    public boolean hasForward() {
        return checkFlag(34);
    }

    /**
     * hasDraft, hasQuote and hasForward all come from here, testing the entry's attachments for
     * codes 2, 1 and 34.
     */
    public boolean checkFlag(int flag) {
        return chatSession.hasAttachment(flag);
    }

    /**
     * Without a host or entry the state is NONE. An incoming message, or one already READ, takes
     * the audio branch; any other message is rated by server id: an id of 0 or less means
     * SEND_PROGRESS, otherwise the host's last-read id decides between READ and SENT.
     */
    @Override
    public MessageStatus getDeliveryState() {
        if (!isValid())
            return MessageStatus.NONE;

        ChatEntry cp = getMessage();
        if (isIncoming() || audioState == MessageStatus.READ) {
            // The audio state is computed only while still NONE and only for entries whose rank
            // matches AUDIO_FLAGS; a found audio sub-message with play count 0 gives AUDIO_NEW, a
            // higher count gives AUDIO_PLAYED, and no sub-message gives AUDIO_NEW.
            if (audioState == MessageStatus.NONE && AUDIO_FLAGS.contains(cp.getRank())) {
                ChatMessageItem subItem = chatSession.findMessage(4, ChatMessageItem.audioPredicate);
                if (subItem != null) {
                    audioState = subItem.getDetails(false).getPlayCount() == 0 ?
                            MessageStatus.AUDIO_NEW : MessageStatus.AUDIO_PLAYED;
                } else
                    audioState = MessageStatus.AUDIO_NEW;
            }
        } else {
            if (cp.getServerId() <= 0) {
                audioState = MessageStatus.SEND_PROGRESS;
            } else {
                // Example: server id 42 with last-read id 50 gives READ, and with 40 it gives
                // SENT. Once READ, later calls take the first branch and keep READ.
                if (getSession().getLastReadId() >= cp.getServerId())
                    audioState = MessageStatus.READ;
                else
                    audioState = MessageStatus.SENT;
            }
        }
        return audioState;
    }

    @Override
    public int getLevel() {
        return chatSession.getLevel();
    }

    @Override
    public String getDebugLabel() {
        ChatEntry msg = getMessage();
        if (AppConfig.getInstance().getLocalSettings().isDebugMode())
            return String.format("ID:%s / VID:%s / T:%s / G:%s", msg.getServerId(), msg.getVersion(),
                    DateUtils2.formatFull(msg.getDate()), shortGuid(msg));
        else
            return DateUtils2.getInstance().format(msg.getDate());
    }

    /**
     * Example: "abcdef123456" gives "abcdef12"; an empty GUID or one of 8 characters or fewer
     * gives "".
     */
    private static String shortGuid(ChatEntry msg) {
        if (StringUtils.isEmpty(msg.getGuid()) || msg.getGuid().length() <= 8)
            return "";
        return msg.getGuid().substring(0, 8);
    }

    @Override
    public boolean isLocal() {
        return chatSession.isLocal();
    }

    @Override
    public SendState getSendState() {
        // NONE unless a subclass returns a resolver from getExtraPayload.
        return getExtraPayload() == null ? SendState.NONE : getExtraPayload().resolveStatus();
    }

    @Override
    public void copyFrom(ChatMessage from) {
        // Takes over the other item's ConversationItem object and resets cached state; from must
        // be a ChatItemBase2 or the cast throws ClassCastException.
        setChatSession(((ChatItemBase2) from).getSession3());
    }

    @Override
    public boolean isConsumed() {
        return consumed;
    }

    @Override
    public ConversationItem getSessionItem() {
        return getSession3();
    }

    /**
     * Wraps the first entry of type 34 in an AudioMessageItem on first use and caches it in
     * subItems; returns null when the conversation has no such entry.
     */
    @Override
    public AudioMessageItem getAudioItem() {
        ChatItemHolder cih = getSubItem(34);
        if (cih == null && getSession3().findFirstOfType(34) != null) {
            cih = new AudioMessageItem(getProfileSession(), getSession3().findFirstOfType(34));
            putSubItem(cih);
        }
        return (AudioMessageItem) cih;
    }

    @Override
    public MessageDurationItem getDurationItem() {
        // Same lazy wrap-and-cache as getAudioItem, for entries of type 1.
        ChatItemHolder cih = getSubItem(1);
        if (cih == null && getSession3().findFirstOfType(1) != null) {
            cih = new MessageDurationItem(getProfileSession(), getSession3().findFirstOfType(1));
            putSubItem(cih);
        }
        return (MessageDurationItem) cih;
    }

    @Override
    public int getAudioDuration() {
        MessageDurationItem subItem = getDurationItem();
        // 0 when the conversation has no duration entry.
        return subItem == null ? 0 : subItem.getLength();
    }

    @Override
    public MessageTextItem getExtraItem() {
        // Same lazy wrap-and-cache as getAudioItem, for entries of type 2.
        ChatItemHolder cih = getSubItem(2);
        if (cih == null && getSession3().findFirstOfType(2) != null) {
            cih = new MessageTextItem(getProfileSession(), getSession3().findFirstOfType(2));
            putSubItem(cih);
        }
        return (MessageTextItem) cih;
    }

    private ChatItemHolder getSubItem(int flag) {
        return subItems == null ? null : subItems.get(flag);
    }

    private void putSubItem(ChatItemHolder item) {
        if (subItems == null)
            subItems = new SparseArray<ChatItemHolder>();
        subItems.put(item.getIndex(), item);
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return getSessionType();
    }

    @Override
    public boolean isStarred() {
        return chatSession.isStarred();
    }

    protected MessageStatusResolver getExtraPayload() {
        return null;
    }

    @Override
    public boolean hasDetails() {
        return false;
    }

    // Row methods of ChatMessage, read from this item's conversation entry the way DateLineItem
    // and RemovedMessagesGroup read them (key = title, sort key = size, sort offset = id,
    // unread count = max id, sender id = kind, sender name = status text).

    @Override
    public boolean isFavorite() {
        return isStarred();
    }

    /**
     * Read once the given last-read server id has reached this message's server id.
     */
    @Override
    public boolean isRead(int lastReadId) {
        // Example: server id 10 is read once lastReadId is 10 or more; an id of 0 or less never
        // counts as read.
        int serverId = getMessage().getServerId();
        return serverId > 0 && serverId <= lastReadId;
    }

    @Override
    public boolean isSynced() {
        return !isLocal();
    }

    /**
     * The message's status bitmask (see Flags).
     */
    @Override
    public int getRank() {
        return getMessage().getRank();
    }

    @Override
    public boolean isSending() {
        // Calls getDeliveryState, which may also update audioState.
        return getDeliveryState() == MessageStatus.SEND_PROGRESS;
    }

    /**
     * The chat host's last-read server id; 0 without a host.
     */
    @Override
    public int getLastReadId() {
        return getSession() == null ? 0 : getSession().getLastReadId();
    }

    @Override
    public int getTotalCount() {
        return chatSession.getTotalCount();
    }

    @Override
    public int getReceivedId() {
        return chatSession.getReceivedId();
    }

    @Override
    public int getMaxId() {
        return chatSession.getMaxId();
    }

    @Override
    public CharSequence getStatusText() {
        return chatSession.getStatusText();
    }

    @Override
    public boolean hasFlag(int flag) {
        return chatSession.hasFlags(flag);
    }

    @Override
    public boolean isDelivered() {
        // Only SENT and READ count; like isSending, this updates audioState through
        // getDeliveryState.
        MessageStatus state = getDeliveryState();
        return state == MessageStatus.SENT || state == MessageStatus.READ;
    }

    @Override
    public void bindMessage(ChatMessage message) {
        copyFrom(message);
    }

    @Override
    public boolean isDeleted() {
        return chatSession.isRemoved();
    }

    @Override
    public boolean isBlocked() {
        return chatSession.isBlocked();
    }

    @Override
    public int getUnreadCount() {
        return chatSession.getMaxId();
    }

    @Override
    public String getTitle() {
        return chatSession.getTitle();
    }

    @Override
    public String getKey() {
        return chatSession.getTitle();
    }

    @Override
    public int getSenderId() {
        return chatSession.getKind();
    }

    @Override
    public String getSenderName() {
        return chatSession.getStatusText();
    }

    @Override
    public int getSortKey() {
        return chatSession.getSize();
    }

    @Override
    public int getSortOffset() {
        return chatSession.getId();
    }

    /**
     * Only messages the server knows can widen the loaded range; rows that are no message (date
     * lines, dividers: no conversation entry) never do.
     */
    @Override
    public boolean isExpandable() {
        return chatSession != null && !isLocal();
    }

    @Override
    public boolean isHidden() {
        return isRemoved();
    }

    @Override
    public boolean isOwnedBy(ChatMessage message) {
        // Sender ids here are entry kinds, so rows of the same kind count as owned; null never
        // matches.
        return message != null && message.getSenderId() == getSenderId();
    }

    @Override
    public boolean isSelectable() {
        return !isSystem();
    }

    @Override
    public boolean isLocked() {
        return isBlocked();
    }

    /**
     * Pending while the message exists only on this device.
     */
    @Override
    public boolean isPending() {
        return isLocal();
    }

    @Override
    public boolean isBroken() {
        return getSendState() == SendState.BROKEN;
    }


    // Row state of ChatItem.

    /**
     * Loaded once the item has both the chat host and its conversation entry.
     */
    @Override
    public boolean isLoaded() {
        return isValid();
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public boolean isMarked() {
        return isStarred();
    }

    @Override
    public boolean isRestricted() {
        return isBlocked();
    }

    @Override
    public boolean isVerified() {
        VerificationStatus status = getVerificationStatus();
        // Any status other than the two NotVerified values counts as verified.
        return status != VerificationStatus.NotVerified && status != VerificationStatus.NotVerifiedExtended;
    }

    @Override
    public boolean isHighlighted() {
        // Selection and pinning both highlight the row.
        return isSelected() || isPinned();
    }

    /**
     * Text put on this item before it is sent (e.g. by the comment input).
     */
    @Override
    public void setStringMessage(final StringMessage s) {
        pendingText = s;
    }

    public StringMessage getStringMessage() {
        return pendingText;
    }

    /**
     * The attachment is stored on the item before the input's listener sees it.
     */
    @Override
    public void setAttachment(final FileAttachment item) {
        pendingAttachment = item;
    }

    public FileAttachment getAttachment() {
        return pendingAttachment;
    }

    // What the user may do with the message (ChatItemBase3 rows allow none of it).

    @Override
    public boolean isEditable() {
        return isOwn() && !isSystem() && !isRemoved();
    }

    @Override
    public boolean isDeletable() {
        return !isSystem() && !isRemoved();
    }

    @Override
    public boolean isForwardable() {
        return !isSystem() && !isRemoved();
    }

    @Override
    public boolean isReplyable() {
        return !isSystem() && !isRemoved() && !isLocal();
    }

    @Override
    public boolean isPinnable() {
        return !isSystem() && !isRemoved() && !isLocal();
    }

    // Position of the row in the message list.

    @Override
    public int getIndex() {
        // The index is the entry's size, or 0 without an entry; isIndexed then needs a message row
        // whose size is above 0.
        return chatSession == null ? 0 : chatSession.getSize();
    }

    @Override
    public boolean isIndexed() {
        return isMessage() && getIndex() > 0;
    }

    @Override
    public int getWeight() {
        return chatSession == null ? 0 : chatSession.getWeight();
    }

    @Override
    public long getTimestamp() {
        Date date = getDate();
        // 0 when the entry has no date.
        return date == null ? 0 : date.getTime();
    }

    /**
     * Example: sort keys 0 and 5 differ in being below 1, so the row with key 0 is not before the
     * row with key 5. Keys 5 and 8 compare directly, and keys 5 and 5 fall back to the entry ids.
     */
    @Override
    public boolean isBefore(ChatMessage other) {
        // A message the server has not numbered yet (one just sent) comes after the numbered ones.
        if ((getSortKey() < 1) != (other.getSortKey() < 1))
            return other.getSortKey() < 1;
        if (getSortKey() != other.getSortKey())
            return getSortKey() < other.getSortKey();
        return getSortOffset() < other.getSortOffset();
    }

    @Override
    public long getStableId() {
        // Derived from the key (the entry title), so rows with equal titles get equal ids.
        return getKey().hashCode();
    }
}
