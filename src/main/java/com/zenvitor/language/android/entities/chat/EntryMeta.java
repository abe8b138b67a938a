/*
 * Parsed form of an entry's "meta" JSON: its notification list, user ids, display fields and game
 * and call numbers. fromJson reads each key with a default, and toJObject writes only non-empty
 * strings and arrays and non-null numbers, so empty values vanish from the output. parse wraps
 * fromJson and returns null when the text cannot be read.
 */
package com.zenvitor.language.android.entities.chat;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.servers.push.NotificationEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class EntryMeta implements JsonUtils.JsonConvertible {

    /**
     * Starts empty from the constructor; fromJson replaces it with the list built by
     * notificationParser.
     */
    private List<NotificationEntry> notifications;
    private Set<String> users;
    private String refName;
    private String message;
    private String userId;
    private String userName;
    private String avatar;
    /**
     * Boxed so toJObject can leave unset values out, but fromJson always stores a number (0 by
     * default), so parsed meta always writes these four keys.
     */
    private Integer gmRound;
    private Integer gmFinish;
    private Integer missCalls;
    private Integer callType;
    /**
     * Set only when the "duration" key is present, so it can stay null and be omitted.
     */
    private Long duration;
    /**
     * Compared by EntryCache and EntryQueue against a given date to decide whether a keyed entry
     * can be handed out.
     */
    private String maxDate;
    private String language;
    /**
     * bonusExp and chatType are primitive ints, so they are boxed and always written by toJObject,
     * 0 included.
     */
    private int bonusExp;
    private int chatType;

    public EntryMeta() {
        notifications = new ArrayList<>();
        users = new HashSet<>();
    }

    public static EntryMeta parse(String page) {
        try {
            return fromJson(new JSONObject(page));
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        // Any failure, such as malformed JSON, is logged and yields null rather than an empty
        // meta.
        return null;
    }

    public static EntryMeta fromJson(JSONObject src) {
        EntryMeta entity = new EntryMeta();
        entity.setRefName(src.optString("refname", ""));
        entity.users.addAll(JsonUtils.toStringList(src.optJSONArray("users")));
        entity.setMessage(src.optString("msg", ""));
        entity.notifications = JsonUtils.toList(src.optJSONArray("msgs"), notificationParser);
        entity.setUserName(src.optString("uname", ""));
        entity.setAvatar(src.optString("avatar", ""));
        entity.setUserId(src.optString("uid", ""));
        entity.setGmRound(src.optInt("gmround", 0));
        entity.setGmFinish(src.optInt("gmfinish", 0));
        entity.setMissCalls(src.optInt("misscalls", 0));
        entity.setCallType(src.optInt("calltype", 0));
        if (src.has("duration"))
            entity.setDuration(src.optLong("duration", 0));
        // Reads "maxDate" first and falls back to "maxdate"; toJObject writes only the lowercase
        // key, which this fallback then picks up.
        entity.setMaxDate(src.optString("maxDate", src.optString("maxdate")));
        entity.setChatType(src.optInt("chattype", 0));
        entity.setLanguage(src.optString("lng", ""));
        entity.setBonusExp(src.optInt("bexp", 0));
        return entity;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public int getChatType() {
        return chatType;
    }

    public String getRefName() {
        return refName;
    }

    public void setRefName(String refName) {
        this.refName = refName;
    }

    public Set<String> getUsers() {
        return users;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    public NotificationEntry getLastNotification() {
        // Null for an empty list, otherwise the last notification in list order.
        List<NotificationEntry> items = getNotifications();
        if (items == null || items.size() == 0)
            return null;
        return items.get(items.size() - 1);
    }

    /**
     * The first notification, the one the entry's type is read from; an entry without
     * notifications throws.
     */
    public NotificationEntry getContent() {
        return getNotifications().get(0);
    }

    public List<NotificationEntry> getNotifications() {
        return notifications;
    }

    public void addNotification(NotificationEntry entry) {
        this.notifications.add(entry);
    }

    public void addUser(String uid) {
        this.users.add(uid);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String name) {
        this.userName = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public JSONObject toJObject() {
        JSONObject ret = new JSONObject();
        try {
            JsonUtils.putStringIfNotEmpty(ret, "refname", getRefName());
            JsonUtils.putStringIfNotEmpty(ret, "msg", getMessage());
            JsonUtils.putStringIfNotEmpty(ret, "uid", getUserId());
            JsonUtils.putStringIfNotEmpty(ret, "uname", getUserName());
            JsonUtils.putStringIfNotEmpty(ret, "avatar", getAvatar());
            // Users are written as a JSON array in the set's iteration order, which for a HashSet
            // follows hashing, not insertion.
            JsonUtils.putArrayIfNotEmpty(ret, "users", new JSONArray(users));
            JsonUtils.putArrayIfNotEmpty(ret, "msgs", JsonUtils.toJsonArray(notifications));
            JsonUtils.putIntegerIfNotNull(ret, "gmround", getGmRound());
            JsonUtils.putIntegerIfNotNull(ret, "gmfinish", getGmFinish());
            JsonUtils.putIntegerIfNotNull(ret, "misscalls", getMissCalls());
            JsonUtils.putIntegerIfNotNull(ret, "calltype", getCallType());
            if (duration != null)
                ret.put("duration", duration.longValue());
            JsonUtils.putStringIfNotEmpty(ret, "maxdate", getMaxDate());
            JsonUtils.putIntegerIfNotNull(ret, "chattype", getChatType());
            JsonUtils.putStringIfNotEmpty(ret, "lng", getLanguage());
            JsonUtils.putIntegerIfNotNull(ret, "bexp", getBonusExp());
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return ret;
    }

    @Override
    public String toString() {
        return toJObject().toString();
    }

    public void setGmRound(int gmRound) {
        this.gmRound = gmRound;
    }

    public Integer getGmRound() {
        return gmRound;
    }

    public void setGmFinish(int gmFinish) {
        this.gmFinish = gmFinish;
    }

    public Integer getGmFinish() {
        return gmFinish;
    }

    public Integer getMissCalls() {
        return missCalls;
    }

    public void setMissCalls(int misscalls) {
        this.missCalls = misscalls;
    }

    public Integer getCallType() {
        return callType;
    }

    private void setCallType(int callType) {
        this.callType = callType;
    }

    /**
     * The length of the call the entry tells of, kept under "duration"; left out while unset.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(String maxDate) {
        this.maxDate = maxDate;
    }

    public void setLanguage(String language) {
        // Empty or null values are ignored, so language stays null when "lng" is missing or empty
        // and is left out by toJObject.
        if (!StringUtils.isEmpty(language))
            this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public void setBonusExp(int bonusExp) {
        this.bonusExp = bonusExp;
    }

    public int getBonusExp() {
        return bonusExp;
    }

    /*
        Parsers
     */
    private static final JsonWrapper.ListFactory<NotificationEntry> notificationParser = new JsonWrapper.ListFactory<NotificationEntry>() {
        @Override
        public NotificationEntry build(String key, JSONObject value) {
            return newEntry(key, value);
        }

        @Override
        public List<NotificationEntry> create() {
            return new ArrayList<>();
        }

        // The key is ignored; each message object is built by NotificationEntry.newInstance from
        // the object alone.
        public NotificationEntry newEntry(String key, JSONObject value) {
            return NotificationEntry.newInstance(value);
        }

    };
}
