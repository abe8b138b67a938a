/*
 * Holds one chat room in memory: its name, type, bit flags, counters, message ids, JSON chat
 * settings and a map of members. Most counters and ids only move forward, because their
 * synchronized update methods ignore any value not above the stored one. syncFrom copies a
 * Conversation's JSON fields into the room and records in changed whether any of them differed.
 * toConversation writes the same fields back under the same keys. Per-user policy, state and flags
 * are read from the users map in the chat settings, and failures are logged and answered with a
 * default.
 */
package com.zenvitor.chat.conversation;

import android.text.TextUtils;

import com.zenvitor.android.common.dao.Persistable;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.chat.api_client.ApiLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChatRoom implements Persistable<ListItem>, ChatRoomInfo {

    private int id;
    /**
     * Text fields start as empty strings so that syncFrom can call equals on them while they stay
     * non-null.
     */
    private String name = "";
    private String avatarUrl = "";
    private String lastText = "";
    private String lastAuthor = "";
    private String description = "";
    private String extra = "";
    private int readCount;
    private int unreadCount;
    private int type;
    private int status;
    private int flags;
    private int totalCount;
    /**
     * Starts at 1 and setVersion ignores 0 and negatives, so the version never drops below 1.
     */
    private int version = 1;
    private int lastReadId;
    /**
     * Only raised, never lowered, by updateLastReceivedId and applyUpdate. It is also read and
     * written under the room's lock.
     */
    private volatile int lastReceivedId;
    private int maxSentId;
    /**
     * Null until setSettings runs, and getSettingsString then returns "".
     */
    private ChatSettings chatSettings;
    private int syncState;
    /**
     * Cleared at the start of each syncFrom call and set when any synced field differed from the
     * conversation.
     */
    private boolean changed = false;
    private String guid = "";
    private String statusText = "";
    private String photo = "";
    private String thumbnail = "";

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The chat id, which is the room's name. */
    public String getChatId() {
        return getName();
    }

    public int getRoomType() {
        return getType();
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    synchronized public int getLastReadId() {
        return lastReadId;
    }

    /**
     * Only raises the id. With 40 stored, 35 leaves 40 and 52 stores 52, so an older sync cannot
     * move it back.
     */
    synchronized public void updateLastReadId(int lastReadId) {
        if (lastReadId > this.lastReadId)
            this.lastReadId = lastReadId;
    }

    @Override
    synchronized public int getLastReceivedId() {
        return lastReceivedId;
    }

    synchronized public void updateLastReceivedId(int lastReceivedId) {
        if (lastReceivedId > this.lastReceivedId)
            this.lastReceivedId = lastReceivedId;
    }

    @Override
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Maps the room type to another code: 2 gives 6, 7 gives 10, 4 gives 7, and any other type,
     * including the default 0, gives 1.
     */
    public int getProtocolCode() {
        if (getType() == 2)
            return 6;
        if (getType() == 7)
            return 10;
        if (getType() == 4)
            return 7;
        return 1;
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public int getFlags() {
        return flags;
    }

    @Override
    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void addFlag(int flag) {
        // ORs the bits in, so flags 4 with flag 8 become 12.
        flags = flags | flag;
    }

    public void removeFlag(int flag) {
        // Clears only the given bits, so 12 without 8 leaves 4. Bits that were not set stay clear.
        flags = flags & ~flag;
    }

    @Override
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String getLastText() {
        return lastText;
    }

    public void setLastText(String lastText) {
        this.lastText = lastText;
    }

    @Override
    public String getLastAuthor() {
        return lastAuthor;
    }

    public void setLastAuthor(String lastAuthor) {
        this.lastAuthor = lastAuthor;
    }

    @Override
    public ChatSettings getChatSettings() {
        return chatSettings;
    }

    @Override
    public String getSettingsString() {
        return chatSettings == null ? "" : chatSettings.toString();
    }

    /**
     * Parses the JSON text into a fresh ChatSettings each time and drops the previous object.
     */
    public void setSettings(String value) {
        chatSettings = new ChatSettings(value);
    }

    @Override
    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        // A null photo is ignored, so the field keeps its non-null value. setThumbnail works the
        // same way.
        if (photo != null)
            this.photo = photo;
    }

    @Override
    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        if (thumbnail != null)
            this.thumbnail = thumbnail;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean isBroadcast() {
        return type == 4;
    }

    @Override
    public boolean isGroup() {
        return type == 7;
    }

    @Override
    synchronized public int getMaxSentId() {
        return maxSentId;
    }

    synchronized public void updateMaxSentId(int maxSentId) {
        if (this.maxSentId < maxSentId)
            this.maxSentId = maxSentId;
    }

    @Override
    public int getVersion() {
        return version;
    }

    /**
     * Returns the larger of the stored version and readCount plus one. Version 3 with readCount 5
     * gives 6, and version 9 with readCount 5 gives 9.
     */
    public int getNextVersion() {
        return Math.max(getVersion(), getReadCount() + 1);
    }

    @Override
    public int getReadCount() {
        return readCount;
    }

    synchronized public void setVersion(int version) {
        // Unlike the update methods this can lower the version. It ignores 0 and negatives,
        // though, so the -1 that Conversation returns for a missing stmn leaves the version as it
        // was.
        if (version > 0)
            this.version = version;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    synchronized public void updateUnreadCount(int unreadCount) {
        // Like updateSyncState and updateTotalCount, it only raises the stored value.
        if (this.unreadCount < unreadCount)
            this.unreadCount = unreadCount;
    }

    @Override
    public int getSyncState(){
        return syncState;
    }

    synchronized public void updateSyncState(int state){
        if (this.syncState < state)
            this.syncState = state;
    }

    synchronized public void applyUpdate(UpdateInfo updateInfo) {
        // The status text is taken only together with a higher received id, so an older update
        // cannot replace the text of a newer one. The total count is raised on its own check.
        if (lastReceivedId < updateInfo.getReceivedId()) {
            lastReceivedId = updateInfo.getReceivedId();
            statusText = updateInfo.getStatusText();
        }

        if (totalCount < updateInfo.getTotalCount()) {
            totalCount = updateInfo.getTotalCount();
        }
    }

    @Override
    public String getGuid() {
        return guid;
    }

    public void setGuid(String viewGuid) {
        // Keeps the current guid when StringUtils.isEmpty reports the value empty. setStatusText
        // does the same for the status text.
        if (!StringUtils.isEmpty(viewGuid))
            guid = viewGuid;
    }

    @Override
    public int getTotalCount() {
        return totalCount;
    }

    synchronized public void updateTotalCount(int totalCount) {
        if (totalCount > this.totalCount)
            this.totalCount = totalCount;
    }

    @Override
    public String getStatusText() {
        return statusText;
    }

    synchronized public void setStatusText(String viewDate) {
        if (!StringUtils.isEmpty(viewDate))
            statusText = viewDate;
    }

    synchronized public void updateReadCount(int readCount) {
        if (readCount > this.readCount)
            this.readCount = readCount;
    }

    //Update room
    public void syncFrom(Conversation conv){
        // Each field that differs marks the room changed, even when its update method then refuses
        // the value. With lastReadId 40 and lri 30, changed becomes true but the id stays 40.
        changed = false;
        if (getLastReceivedId() != conv.getLastViewId()) {
            changed = true;
            updateLastReceivedId(conv.getLastViewId());
        }
        if (getLastReadId() != conv.getLastReadId()) {
            changed = true;
            updateLastReadId(conv.getLastReadId());
        }
        if (getMaxSentId() != conv.getLastPostId()){
            changed = true;
            updateMaxSentId(conv.getLastPostId());
        }
        if (!getDescription().equals(conv.getCreatorGuid())){
            changed = true;
            setDescription(conv.getCreatorGuid());
        }
        // stmn reads -1 when absent, and the stored version is at least 1. So a missing key marks
        // the room changed while setVersion keeps the old version.
        if (getVersion() != conv.getMessageNumberStart()){
            changed = true;
            setVersion(conv.getMessageNumberStart());
        }
        // limn also reads -1 when absent, and updateUnreadCount ignores any value that is not
        // above the stored count.
        if (getUnreadCount() != conv.getMessageNumberLimit()) {
            changed = true;
            updateUnreadCount(conv.getMessageNumberLimit());
        }
        if (getSyncState() != conv.getLastId()) {
            changed = true;
            updateSyncState(conv.getLastId());
        }
        if (!getGuid().equals(conv.getLastItem())){
            changed = true;
            setGuid(conv.getLastItem());
        }
        if (!getStatusText().equals(conv.getLastViewDate())){
            changed = true;
            setStatusText(conv.getLastViewDate());
        }
        if (getTotalCount() != conv.getLastViewMessageNumber())
        {
            changed = true;
            updateTotalCount(conv.getLastViewMessageNumber());
        }
        if (getReadCount() != conv.getDeletedTo()){
            changed = true;
            updateReadCount(conv.getDeletedTo());
        }

        // Settings and photo are taken only when the conversation has a non-empty value, so an
        // absent data or prm key keeps the current values instead of clearing them.
        String chatSettings = conv.getData();
        if (!StringUtils.isEmpty(chatSettings) && ! getSettingsString().equals(chatSettings)) {
            changed = true;
            setSettings(chatSettings);
        }

        String photo = conv.getParams();
        if (!TextUtils.isEmpty(photo) && !getPhoto().equals(photo)) {
            changed = true;
            setPhoto(photo);
        }
    }

    /**
     * Writes each field to the key that syncFrom reads it from. lastReceivedId goes to lvi,
     * version to stmn, unreadCount to limn, syncState to lid, guid to lit, statusText to lvd,
     * totalCount to lvmn and readCount to delto. It also sets icid from the name, which syncFrom
     * does not read back.
     */
    public Conversation toConversation() throws Exception {
        Conversation conv = new Conversation();
        conv.setIcid(getName());
        conv.setLastViewId(getLastReceivedId());
        conv.setLastReadId(getLastReadId());
        conv.setLastPostId(getMaxSentId());
        conv.setCreatorGuid(getDescription());
        conv.setMessageNumberStart(getVersion());
        conv.setMessageNumberLimit(getUnreadCount());
        conv.setLastId(getSyncState());
        conv.setLastItem(getGuid());
        conv.setLastViewDate(getStatusText());
        conv.setLastViewMessageNumber(getTotalCount());
        conv.setDeletedTo(getReadCount());
        conv.setData(getSettingsString());
        conv.setParams(getPhoto());
        return conv;
    }

    /**
     * Members keyed by their label, where a later item with the same label replaces the earlier
     * one. Every access goes through a synchronized method.
     */
    private final Map<String, ListItem> members = new HashMap<>();

    @Override
    synchronized public void assign(ListItem listItem) {
        members.put(listItem.label, listItem);
    }

    public boolean isArchived() {
        return hasFlag(4);
    }

    public boolean isHidden() {
        return hasFlag(8);
    }

    public boolean isLocked() {
        return hasFlag(16);
    }

    private boolean hasFlag(int value) {
        // True only when all bits of value are set. With flags 12 the room is archived and hidden
        // but not locked.
        return (getFlags() & value) == value;
    }

    public int getPolicyOf(String userGuid) {
        // Returns the user's access policy from the settings' users map. It returns 0 when the
        // user is absent, the settings are null or reading fails.
        int policy = 0;
        try {
            policy = readPolicy(userGuid, getChatSettings());
        } catch (Exception e) {
            ApiLogger.logError(e);
        }
        return policy;
    }

    @Override
    public int getStateOf(String userGuid) {
        // Returns 2 for a user missing from the users map and the user's st value when present. It
        // returns 0 only when reading fails, for example when there are no settings.
        int state = 0;
        try {
            state = readState(userGuid, getChatSettings());
        } catch (Exception e) {
            ApiLogger.logError(e);
        }
        return state;
    }

    private static int readPolicy(String userId, ChatSettings chatSettings) {
        int policy = 0;
        try {
            ChatUser user = chatSettings.getUsers().get(userId);
            if (user != null)
                policy = user.getAccessPolicy();
        } catch (Exception e) {
            ApiLogger.logError(e);
        }
        return policy;
    }

    public static int readState(String userId, ChatSettings chatSettings) {
        int state = 0;
        try {
            ChatUser user = chatSettings.getUsers().get(userId);
            state = user != null ? user.getStatus() : 2;
        } catch (Exception e) {
            ApiLogger.logError(e);
        }
        return state;
    }

    private static int readConfirmed(String userId, ChatRoom room){
        // Returns the user's cf flags. An absent user or missing settings throws inside the try,
        // which is logged and gives 0.
        int depth = 0;
        try{
            ChatUser user = room.getChatSettings().getUsers().get(userId);
            depth = user.getDepth();
        } catch (Exception e){
            ApiLogger.logError(e);
        }
        return depth;
    }

    public int getConfirmedOf(String userGuid){
        return readConfirmed(userGuid, this);
    }

    synchronized public ListItem getMember(String key) {
        return members.get(key);
    }

    // Returns any member whose key differs from exceptKey, or null.
    synchronized public ListItem getAnyMember(String exceptKey) {
        // HashMap order decides which member is returned. A null exceptKey equals no key, so any
        // non-null key qualifies.
        String someKey = null;
        for (String key: members.keySet()) {
            if (key != null && !key.equals(exceptKey)) {
                someKey = key;
                break;
            }
        }

        return someKey != null ? members.get(someKey) : null;
    }

    synchronized public int getMemberCount() {
        return members.size();
    }

    synchronized public ArrayList<String> getMemberIds() {
        // Copies the keys into a new list, so the caller can keep or change it outside the lock.
        return new ArrayList<>(members.keySet());
    }

    /** The room's title, its name. */
    public String getTitle() {
        return getName();
    }

    /** A game chat (the game session loads type 4). */
    public boolean isGameRoom() {
        return getType() == 4;
    }

    /** A lesson chat (the lesson presenter loads type 7). */
    public boolean isLessonRoom() {
        return getType() == 7;
    }

    /** The user's chat flags in this room ("cf"): 8 hidden, 16 locked. */
    public int getRights(String userGuid) {
        return getConfirmedOf(userGuid);
    }

    /** The last message number read here; records for a parent at or below it are old. */
    public int getParentNumber() {
        return getLastReadId();
    }

    public String getKey() {
        return getChatId();
    }

    /** The last message id the server has as read here ("lri"). */
    public int getServerReadIndex() {
        return getLastReadId();
    }
}
