/*
 * Base for one chat session. It holds the chat room, the current user's summary (head) and
 * summaries of the other participants keyed by user id, and it builds outgoing ChatEntry packets.
 * resolveMessage stamps an entry with the chat's name and id and the owner's id and key, records
 * its preview id, and for hidden entries sets the participants' group ids. dispatch then passes a
 * ChatChanges batch to the module's event dispatcher. setCallback must have set the chat before
 * anything that builds messages runs, because those paths dereference chat without a check. Stale
 * summaries are replaced lazily by setState.
 */
package com.zenvitor.language.android.servers.chat;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.chat.conversation.ChatChanges;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.MessageFactory2;
import com.zenvitor.chat.data.json.Kind;
import com.zenvitor.chat.data.json.PhraseBookItem;
import com.zenvitor.chat.dispatch.PendingQueue;
import com.zenvitor.chat.message.ChatMessage;
import com.zenvitor.chat.message.ChatMessage2;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileSummary;
import com.zenvitor.language.android.entities.profile.ProfileUserView;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.servers.chat.a.MessageStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public abstract class ChatSessionBase implements ChatController {

    private final ProfileSession profile;
    /**
     * Null until setCallback. The getters fall back to fixed values while it is null, but the
     * methods that build messages do not.
     */
    protected com.zenvitor.chat.conversation.ChatRoom chat;
    /**
     * The current user. setProfile never puts it in nodes, and setState replaces it with a copy
     * once it is no longer up to date.
     */
    private ProfileSummary head;
    /**
     * The other participants, keyed by user id. SparseArray iterates in ascending key order.
     */
    private final SparseArray<ProfileSummary> nodes;
    /**
     * Preview ids of entries resolved by this session. isSent matches row titles against them.
     */
    private final Set<String> pendingKeys;
    /**
     * Titles already reported by isRead. isDeleted tests membership here.
     */
    private final Set<String> handledKeys;
    private ConversationItem primaryItem;
    private ConversationItem secondaryItem;

    public ChatSessionBase(ProfileSession session) {
        profile = session;
        head = new ProfileUserView(session, session.getDetails());
        nodes = new SparseArray<ProfileSummary>();
        pendingKeys = new HashSet<String>();
        handledKeys = new HashSet<String>();
    }

    public ProfileSession getProfileSession() {
        return profile;
    }

    protected PendingQueue getChatConfig() {
        return getProfileSession().getChatServices().getChatModule().getServices().getPendingQueue();
    }

    protected MessageStore getChatProvider() {
        return getProfileSession().getMessaging().getMessageStore();
    }

    @Override
    public void setCallback(ChatRoom information) {
        this.chat = information;
    }

    @Override
    public ChatRoom getChatInfo() {
        return chat;
    }

    /**
     * True only when a chat is set and it is either locked or hidden.
     */
    public boolean isOpen() {
        return chat != null && (chat.isLocked() || chat.isHidden());
    }

    public int getChatId() {
        return chat == null ? -1 : chat.getId();
    }

    @Override
    public ProfileDetails getProfile() {
        // Null while no participant is in nodes (the chat screens then bind no profile); SparseArray
        // orders by key, so this is the one with the lowest id.
        return nodes.size() == 0 ? null : nodes.valueAt(0).getProfile();
    }

    /**
     * The key must be head's user id or a key in nodes. Otherwise nodes.get returns null and
     * setState throws a NullPointerException.
     */
    public String getTextAt(int key) {
        ProfileSummary pd = setState(key);
        return pd.getNickname();
    }

    /** The avatar of the participant whose user id (getKey) is given; null for someone not in this chat. */
    public String getAvatarUrl(String userId) {
        ProfileSummary pd = findByKey(userId);
        return pd == null ? null : pd.getAvatarUrl();
    }

    /** Banned as BaseChatItem tells it: profile type flag 128. Unknown users are not banned. */
    public boolean isUserBanned(String userId) {
        ProfileSummary pd = findByKey(userId);
        return pd != null && com.zenvitor.language.android.entities.profile.ProfileHelper.hasFlagsAs(pd.getProfile(), 128);
    }

    /**
     * A linear scan that compares user keys, not numeric ids. The match is returned through
     * setState, so a stale summary is refreshed before it is read.
     */
    private ProfileSummary findByKey(String userId) {
        if (userId == null)
            return null;
        if (userId.equals(head.getKey()))
            return setState(head.getUserId());
        for (int i = 0; i < nodes.size(); i++) {
            if (userId.equals(nodes.valueAt(i).getKey()))
                return setState(nodes.keyAt(i));
        }
        return null;
    }

    @Override
    public boolean isTypeEnabled(int key) {
        ProfileSummary pd = setState(key);
        // A participant counts only when the summary is current and not hidden.
        return pd.isUpToDate() && !pd.isHiddenProfile();
    }

    // Invalid summaries are replaced by refreshed ones
    private ProfileSummary setState(int key) {
        ProfileSummary pd;
        if (head.getUserId() == key) {
            if (!head.isUpToDate())
                head = head.copy();
            pd = head;
        } else {
            // Example: if the summary under id 42 is stale, its copy is put back under its own
            // user id, so later lookups get the fresh one.
            pd = nodes.get(key);
            if (!pd.isUpToDate())
                nodes.put(pd.getUserId(), pd = pd.copy());
        }
        return pd;
    }

    @Override
    public String getLabel() {
        return chat != null ? chat.getName() : "";
    }

    @Override
    public ConversationItem getFirstItem() {
        return primaryItem;
    }

    @Override
    public ConversationItem getLastItem() {
        return secondaryItem;
    }

    @Override
    public void acceptMessage(ConversationItem value) {
        primaryItem = value;
    }

    @Override
    public void deleteItem(ConversationItem value) {
        secondaryItem = value;
    }

    @Override
    public int getStartIndex() {
        // Start and end index fall back to 1 without a chat, and the totals fall back to -1.
        return chat != null ? chat.getUnreadCount() : 1;
    }

    @Override
    public int getEndIndex() {
        return chat != null ? chat.getNextVersion() : 1;
    }

    @Override
    public int getTotalCount() {
        return chat != null ? chat.getTotalCount() : -1;
    }

    @Override
    public int getPendingCount() {
        // Counts only the other participants, because head is never stored in nodes.
        return nodes.size();
    }

    @Override
    public void setProfile(ProfileDetails row) {
        // Skips the current user. Putting the same id again replaces the earlier view.
        if (row.getKey().equals(head.getKey()))
            return;
        nodes.put(row.getId(), new ProfileUserView(getProfileSession(), row));
    }

    @Override
    public ChatEntry createChat(ChatMessage2 source) {
        // The source is resolved before the event is built, so the dispatched event already
        // carries the chat fields and the owner.
        ChatEntry entry = resolveMessage(source);
        dispatch(new ChatChanges().addEvent(source));
        return entry;
    }

    @Override
    public boolean isDeleted(ConversationItem row) {
        return handledKeys.contains(row.getTitle());
    }

    @Override
    public boolean isRead(ConversationItem row) {
        // True only the first time a title is seen
        return handledKeys.add(row.getTitle());
    }

    @Override
    public void setChatId(String linkID) {
        // Remembered keys are matched in isSent
        pendingKeys.add(linkID);
    }

    @Override
    public void setUnread(int kind) {
        // Sends a list packet with revision 0 and page 0. setRange uses revision 1 with the last
        // index as page, so setRange(5, 9) builds createListMessage(5, 1, 9, ...).
        sendBuilt(kind, 0, 0);
    }

    @Override
    public void setRange(int first, int last) {
        sendBuilt(first, 1, last);
    }

    protected void sendBuilt(int kind, int revision, int page) {
        ChatEntry source = createMessage(kind, revision, page);
        dispatch(new ChatChanges().addMessage(source));
    }

    private void dispatch(ChatChanges params) {
        getProfileSession().getChatServices().getChatModule().getServices().getEventDispatcher().handleBatch(params);
    }

    /**
     * Needs a non-null chat for its name and again in resolveMessage.
     */
    private ChatEntry createMessage(int kind, int revision, int page) {
        return resolveMessage(MessageFactory2.createListMessage(kind, revision, page, isGroup(), chat.getName()));
    }

    /**
     * Returns the participants' user keys in ascending user-id order. The list is new on each
     * call, and the current user is not in it.
     */
    private List<String> isGroup() {
        List<String> keys = new ArrayList<String>();
        for (int i = 0; i < nodes.size(); i++) {
            keys.add(nodes.valueAt(i).getKey());
        }
        return keys;
    }

    @Override
    public ChatEntry resolveMessage(ChatEntry source) {
        // Add the chat info to the entry
        source.setSubject(chat.getName());
        source.setTypeCode(chat.getId());
        source.setUnread(head.getUserId());
        source.setOwner(head.getKey());
        // A count of -1 means removeMessage skips this entry, because it removes only entries
        // whose count is above 0.
        source.setCount(-1);
        source.setPriority(0);
        // Assign the chat title
        if (StringUtils.isEmpty(source.getPreview()))
            source.setTitle(MessageFactory2.createId(chat.getName()));
        // Keep the message ID
        setChatId(source.getPreview());
        // Assign the participants
        if (source.isHidden()) {
            // Only hidden entries get the participants' group ids. A JSONException is logged and
            // the entry is still returned without them.
            try {
                PhraseBookItem extra = source.getAttachment(false);
                extra.setEndpoints(getParticipants());
            } catch (JSONException ex) {
                AppLogger.logThrowable(ex);
            }
        }
        return source;
    }

    /**
     * Collects the distinct positive group ids of the other participants and joins them with
     * commas. For example, group ids 3, 0, 3 and 7 give "3" and "7" in set order, and no positive
     * id gives an empty string.
     */
    private String getParticipants() {
        Set<Integer> members = new HashSet<Integer>();
        for (int i = 0; i < nodes.size(); ++i) {
            ProfileDetails details = nodes.valueAt(i).getDetails();
            int gid = details.getGroupId();
            if (gid > 0)
                members.add(gid);
        }
        if (members.size() > 0)
            return TextUtils.join(",", members);
        return "";
    }

    @Override
    public ChatEntry createMessage(Kind data, ConversationItem thread) {
        // The data argument is not used. The thread's owner message is resolved in place and then
        // sent together with a list packet.
        ChatMessage original = thread.getOwner();
        resolveMessage(original);
        return sendOutgoing(original);
    }

    private ChatEntry isLessonEnded(int value) {
        return createMessage(value, 0, 0);
    }

    protected ChatMessage sendOutgoing(ChatMessage source) {
        // One batch carries both the conversation and a kind-0 list packet built by the
        // createMessage path.
        ChatChanges params = new ChatChanges().addConversation(source).addMessage(isLessonEnded(0));
        dispatch(params);
        return source;
    }

    /** A packet about an earlier message (fetch, remove ...) goes out as an event, as MessageStore sends them. */
    protected ChatMessage2 sendOutgoing(ChatMessage2 packet) {
        dispatch(new ChatChanges().addEvent(packet));
        return packet;
    }

    @Override
    public void removeMessage(ChatEntry source) {
        // Only entries with a positive count reach the store. Any exception from remove is logged
        // and swallowed.
        if (source.getCount() > 0) {
            try {
                getChatProvider().remove(source);
            } catch (Exception ex) {
                AppLogger.logThrowable(ex);
            }
        }
    }

    @Override
    public boolean isSent(ConversationItem row) {
        // A row counts as sent when it is not flagged deleted and its title was recorded by
        // setChatId.
        return !row.isDeleted() && pendingKeys.contains(row.getTitle());
    }

    @Override
    public int getUnreadTotal() {
        // The chat's type, or -1 without a chat.
        return chat != null ? chat.getType() : -1;
    }
}
