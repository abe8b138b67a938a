/*
 * Wraps a chat's settings JSON: a map of users under ust, a state bit field, and keys for sync
 * group, timestamps and language. getUsers parses ust into ChatUser objects through USERS_FACTORY
 * on each call, and saveUsers writes a collection back under ust keyed by each user's key. As a
 * ListFactory, build and parseUser turn one entry into a ChatUser that carries its key.
 */
package com.zenvitor.chat.conversation;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSettings extends JsonWrapper implements JsonWrapper.ListFactory {

    /**
     * Users built here do not get setKey, unlike parseUser, so their id lives only in the map key.
     * Entries with a null value are skipped.
     */
    private static MapObjectBuilder<String, ChatUser> USERS_FACTORY = new MapObjectBuilder<String, ChatUser>() {
        @Override
        public Map<String, ChatUser> create() {
            return new HashMap<String, ChatUser>();
        }

        @Override
        public void fill(Map<String, ChatUser> map, String key, JSONObject value) {
            if (value == null)
                return;
            map.put(key, new ChatUser(value));
        }
    };

    public ChatSettings() {

    }

    public ChatSettings(String jString) {
        super(jString);
    }

    public Map<String, ChatUser> getUsers() {
        // Reads ust afresh on every call instead of keeping a parsed map.
        return JsonUtils.toMapOfObjects(getJsonObject("ust"), USERS_FACTORY);
    }

    @Override
    public List<ChatUser> create() {
        return new ArrayList<>();
    }

    public ChatUser parseUser(String key, JSONObject value) {
        ChatUser user = new ChatUser(value);
        user.setKey(key);
        return user;
    }

    @Override
    public Object build(String key, JSONObject value) {
        return parseUser(key, value);
    }

    public void saveUsers(Collection<ChatUser> lUsers) throws JSONException {
        JSONObject map = new JSONObject();
        // A later user with the same key replaces an earlier one in the map, and a null key makes
        // put fail.
        for (ChatUser user : lUsers) {
            map.put(user.getKey(), user.toJObject());
        }
        putValue("ust", map);
    }

    public int getState(){
        return getIntOr("state", 0);
    }

    public boolean isEnabled() {
        // Enabled while bit 1 of state is clear. State 3 reads as disabled and hidden, and state 4
        // as enabled, shown and pinned.
        return (getState() & 1) == 0;
    }

    /**
     * Shown while bit 2 of state is clear; a missing state reads as 0, which means shown.
     */
    public boolean isVisible() {
        return (getState() & 2) == 0;
    }

    /**
     * Pinned while bit 4 of state is set; a missing state reads as 0, which means not pinned.
     */
    public boolean isPinned() {
        return (getState() & 4) != 0;
    }

    public void setSyncGroup(int value) {
        putInt("tsg", value);
    }

    public void setTimestamp(int value) {
        putInt("ts", value);
    }

    public void setLanguage(String value) {
        putValue("lng", value);
    }

    public void setTimestampPart(int value) {
        putInt("tsp", value);
    }

    /** The chat's language ("lng"). */
    public void setSelectedText(String value) {
        setLanguage(value);
    }
}
