/*
 * Holds one chat entry read from JSON, with its meta kept both as a raw JSON string and, once
 * asked for, as a parsed EntryMeta. fromJson fills the fields from short keys, and toJObject
 * writes most of them back; it does not write the timestamp, extra, origin or protocol. getMeta
 * parses metaJson lazily, passing this object as the parser, and getMetaJson re-serialises the
 * parsed meta, so edits made through getMeta reach the stored JSON. The type and subtype numbers
 * drive the classification methods that EntryCache and EntryQueue use to sort entries.
 */
package com.zenvitor.language.android.entities.chat;

import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.servers.push.NotificationEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the parser handed to JsonUtils.parseOrDefault in getMeta; parse and createDefault route
 * to parseMeta and createMeta.
 */
public class ChatEntryImpl implements JsonWrapper.Parser<EntryMeta>, ChatEntry {

    /**
     * Set only through setId and separate from timestamp, which fromJson reads from the "id" key.
     */
    private int entryId;
    private long timestamp;
    private int type;
    private int count;
    private int subType;
    private int channel;
    private int activeState;
    private String groupKey;
    private String marker;
    private String sender;
    /**
     * Filled from the "rcp" key; toJObject does not write it back.
     */
    private String extra;
    /**
     * metaJson and meta are two forms of the same data; once meta is parsed it is the source, and
     * setMetaJson switches back to the string.
     */
    private String metaJson;
    private String token;
    private String origin;
    private EntryMeta meta;
    /**
     * At least 1 after fromJson; an instance made with new keeps 0 until set.
     */
    private int protocol;
    /**
     * Switched by active() to 1 and by inactive() to 0; fromJson defaults it to 1 when "ntf" is
     * missing.
     */
    private int notify;

    @Override
    public String get() {
        return getDisplayValue();
    }

    @Override
    public EntryMeta parse(String value) throws JSONException {
        return parseMeta(value);
    }

    @Override
    public Collection<String> getAll() {
        return getEntryKeys();
    }

    @Override
    public EntryMeta createDefault() {
        return createMeta();
    }

    /**
     * A missing key takes its default (0, "" or 1 for ntf and protocol); if any step throws, the
     * error is logged and null is returned instead of a half-built entry.
     */
    public static ChatEntryImpl fromJson(JSONObject source, String origin) {
        ChatEntryImpl result = null;
        try {
            result = new ChatEntryImpl();
            result.setTimestamp(source.optLong("id"));
            result.setType(source.optInt("tp"));
            result.setCount(source.optInt("cnt"));
            result.setSubType(source.optInt("subtp"));
            result.setChannel(source.optInt("channel"));
            result.setActiveState(0);
            result.setExtra(source.optString("rcp"));
            result.setGroupKey(source.optString("depon", ""));
            result.setMarker(source.optString("marker", ""));
            result.setSender(source.optString("sender", ""));
            result.setMetaJson(source.optString("meta", ""));
            result.setToken(source.optString("token", ""));
            result.setOrigin(origin);
            result.setNotify(source.optInt("ntf", 1));
            // Any value below 1 becomes 1, so a "protocol" of 0 or -3 reads as 1 and needsText
            // returns true for it.
            int protocol = source.optInt("protocol", 1);
            result.protocol = (protocol < 1) ? 1 : protocol;
        } catch (Exception e) {
            AppLogger.logThrowable(e);
            result = null;
        }
        return result;
    }

    @Override
    public JSONObject toJObject() {
        JSONObject o = new JSONObject();
        try {
            o.put("tp", getType());
            o.put("cnt", getCount());
            o.put("subtp", getSubType());
            o.put("channel", getChannel());
            // getGroupKey may derive and store groupKey here as a side effect, and getMetaJson
            // re-serialises parsed meta.
            o.put("depon", getGroupKey());
            o.put("marker", getMarker());
            o.put("sender", getSender());
            o.put("meta", getMetaJson());
            o.put("ntf", getNotify());
            o.put("token", getToken());
        } catch (JSONException e) {
            AppLogger.logThrowable(e);
        }
        return o;
    }

    @Override
    public int getId() {
        return entryId;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public int getSubType() {
        return subType;
    }

    @Override
    public int getChannel() {
        return channel;
    }

    @Override
    public int getActiveState() {
        return activeState;
    }

    @Override
    public String getGroupKey() {
        // Only group types get a derived key, and only while the stored key is null or empty. A
        // decorated entry without the priority flag and with notifications gets "decorator:" plus
        // its first entry key; any other case gets "chat:" plus the sender. Example: sender "s1",
        // first message id 42 gives "decorator:s1_42", otherwise "chat:s1". The result is kept in
        // the field, so later meta changes do not alter it.
        if (isGroupType() && (groupKey == null || groupKey.isEmpty())) {
            List<String> items = getEntryKeys();
            if (isDecorated() && !hasPriorityFlag() && items != null && items.size() > 0)
                groupKey = String.format("%s:%s", "decorator", items.get(0));
            else
                groupKey = String.format("chat:%s", getChatId());
        }
        return groupKey;
    }

    @Override
    public String getMarker() {
        return marker;
    }

    @Override
    public String getSender() {
        return sender;
    }

    @Override
    public synchronized String getMetaJson() {
        if (meta != null)
            metaJson = meta.toString();
        return metaJson;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getOrigin() {
        return origin;
    }

    @Override
    public int getNotify() {
        return notify;
    }

    @Override
    public void setId(int entryId) {
        this.entryId = entryId;
    }

    /**
     * Takes a boxed Long, so passing null throws NullPointerException on unboxing; fromJson passes
     * a primitive.
     */
    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    @Override
    public void setActiveState(int activeState) {
        this.activeState = activeState;
    }

    public void setGroupKey(String conversation) {
        this.groupKey = conversation;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public synchronized void setMetaJson(String meta) {
        this.metaJson = meta;
        // Dropping the parsed copy makes the next getMeta parse the new string instead of
        // returning stale data.
        this.meta = null;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setNotify(int notify) {
        this.notify = notify;
    }

    @Override
    public synchronized EntryMeta getMeta() {
        if (meta == null) {
            // Parsed on first request only; later calls return the same object until setMetaJson
            // clears it.
            meta = JsonUtils.parseOrDefault(metaJson, this);
        }
        return meta;
    }

    @Override
    public synchronized void active() {
        setNotify(1);
    }

    @Override
    public void inactive() {
        setNotify(0);
    }

    @Override
    public int getProtocol() {
        return protocol;
    }

    public int getParentMessageNumber() {
        // Reads the first notification, so an entry whose meta has no notifications throws
        // IndexOutOfBoundsException; EntryQueue.selectSorted orders by this value.
        EntryMeta meta = getMeta();
        return meta.getNotifications().get(0).getParentMessageNumber();
    }

    /** The game's name for getParentMessageNumber. */
    public int getIndex() {
        return getParentMessageNumber();
    }

    public int getEntryId() {
        return getId();
    }

    public EntryMeta parseMeta(String metaJson) throws JSONException {
        return EntryMeta.parse(metaJson);
    }

    public EntryMeta createMeta() {
        return new EntryMeta();
    }

    //Classification

    @Override
    public boolean isGroupType() {
        // Types 1, 6, 7 and 10 are group types, which includes the alert (7) and broadcast (10)
        // types.
        return getType() == 1 || getType() == 6
                || getType() == 7 || getType() == 10;
    }

    @Override
    public boolean isDecorated() {
        // Tests one bit of the subtype, so any subtype with that bit set is decorated whatever its
        // other bits.
        return (getSubType() & Flags.FLAG_256) == Flags.FLAG_256;
    }

    @Override
    public boolean isAlert() {
        return getType() == 7;
    }

    @Override
    public boolean isBroadcast() {
        return getType() == 10;
    }

    @Override
    public boolean isPrivateChannel() {
        return getChannel() == 1;
    }

    @Override
    public boolean isRemoval() {
        return getType() == 8;
    }

    @Override
    public boolean isKeyed() {
        return getType() == 9;
    }

    /**
     * Both flags test bits of the first notification's type. An entry without notifications has
     * neither flag, and the check parses meta if needed.
     */
    public boolean hasPriorityFlag() {
        List<NotificationEntry> items = getMeta().getNotifications();
        // Bit 0x80 of the first notification's type; example: type 0x81 has the priority flag.
        return !items.isEmpty() && (items.get(0).getType() & 0x80) != 0;
    }

    public boolean hasGroupFlag() {
        List<NotificationEntry> items = getMeta().getNotifications();
        // True when any of bits 0x01, 0x02 or 0x20 is set; example: 0x21 has the group flag, 0x80
        // alone does not.
        return !items.isEmpty()
                && (items.get(0).getType() & 0x23) != 0;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String getUserName() {
        EntryMeta meta = getMeta();
        return meta.getUserName();
    }

    @Override
    public String getUserId() {
        EntryMeta meta = getMeta();
        Set<String> users = meta.getUsers();
        // Returns whichever user the set's iterator yields first, so with several users in a
        // HashSet the choice follows hash order; an empty set gives "".
        for(String user : users)
            return user;
        return "";
    }

    @Override
    public List<NotificationEntry> getItems() {
        return getMeta().getNotifications();
    }

    @Override
    public String getChatId() {
        // The chat id is the sender field, which also keys entries in EntryCache and EntryQueue.
        return getSender();
    }

    @Override
    public String getAvatar() {
        return getMeta().getAvatar();
    }

    @Override
    public NotificationEntry getLast() {
        List<NotificationEntry> items = getItems();
        // Null when there are no notifications, otherwise the last in list order.
        if (items == null || items.size() == 0)
            return null;
        return items.get(items.size() - 1);
    }

    public String getDisplayValue() {
        return getMarker();
    }

    /**
     * Null for non-group types; otherwise one key per notification in list order, which is what
     * getAll supplies.
     */
    public List<String> getEntryKeys() {
        List<String> items = null;
        if (isGroupType()) {
            items = new ArrayList<>();
            List<NotificationEntry> notifyItems = getMeta().getNotifications();
            for(NotificationEntry notify : notifyItems)
                items.add(entryKey(getChatId(), notify.getMessageId()));
        }
        return items;
    }

    public static String entryKey(String chatId, int messageId) {
        // Example: entryKey("s1", 42) gives "s1_42".
        return chatId + '_' + String.valueOf(messageId);
    }
}
