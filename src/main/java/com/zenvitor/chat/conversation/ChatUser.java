/*
 * Wraps one user's JSON entry from a chat's settings, reading the access policy (ap), status (st)
 * and chat flags (cf). It also holds a key, a weight and a sort order outside the JSON. The Sized
 * methods map onto these: width is the weight, height is the sort order and depth is the cf flags.
 */
package com.zenvitor.chat.conversation;

import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.chat.message.Sized;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatUser extends JsonWrapper implements Sized {

    /**
     * Not stored in the JSON. ChatSettings.saveUsers writes each user under this key, and
     * parseUser sets it.
     */
    private String key;
    private int weight;
    private int sortOrder;

    public ChatUser() {
    }

    public ChatUser(JSONObject oUser) {
        super(oUser);
    }

    public int getAccessPolicy() {
        return getInt("ap");
    }

    public int getStatus() {
        // Defaults to 2 when st is absent, the same value ChatRoom.readState gives for a user
        // missing from the map.
        return getIntOr("st", 2);
    }

    public boolean isAdmin() {
        // Admin is policy 2 and moderator 3, so a user is at most one of the two.
        return getAccessPolicy() == 2;
    }

    public boolean isModerator() {
        return getAccessPolicy() == 3;
    }

    public void setAccessPolicy(int value) throws JSONException {
        putInt("ap", value);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** The user's login, kept as the key. */
    public String getLogin() {
        return getKey();
    }

    /** The user's chat flags ("cf"); 8 marks the chat hidden and 16 locked, as in ChatRoom. */
    public int getFlags() {
        return getDepth();
    }

    public boolean isHidden() {
        // Bit tests on cf: 24 reads as hidden and locked, and 8 as hidden only.
        return (getFlags() & 8) == 8;
    }

    public boolean isLocked() {
        return (getFlags() & 16) == 16;
    }

    @Override
    public int getHeight() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int getWidth() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public int getDepth() {
        return getIntOr("cf", 0);
    }

    public void setTrashStatus(int value) throws JSONException {
        putInt("trash_st", value);
    }

    public void setTrashFields(JSONObject value) throws JSONException {
        putValue("trash_fs", value);
    }

    public int getWeight() {
        return getWidth();
    }

    /** The user's id, kept as the key. */
    public void setUserId(String userId) {
        setKey(userId);
    }
}
