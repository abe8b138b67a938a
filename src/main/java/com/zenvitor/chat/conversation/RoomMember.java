/*
 * One member entry from a MemberList: its JSON value and the key it was stored under. guid and lvi
 * are read from the JSON, while position and count are held only in memory.
 */
package com.zenvitor.chat.conversation;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONObject;

public class RoomMember extends JsonWrapper {
    private int position;
    private int count;
    private final String key;

    public RoomMember(String key, JSONObject base) {
        super(base);
        this.key = key;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getGuid(){
        return getString("guid");
    }

    public int getLastViewId() {
        return getInt("lvi");
    }

    public String getKey() {
        return key;
    }
}
