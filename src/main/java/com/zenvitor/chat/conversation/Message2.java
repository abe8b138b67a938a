/*
 * Wraps one message's JSON with typed accessors for its short keys: id, time, tid, msg, data, uid,
 * tp, tp2, tp3, icid, role, msg_number, guid and am. The no-argument constructor starts from an
 * empty JSON object. Getters with an Or default return -1 for a missing role or msg_number, "" for
 * guid and 0 for am. The other getters go through getInt or getString.
 */
package com.zenvitor.chat.conversation;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONObject;

public class Message2 extends JsonWrapper {

    public Message2(JSONObject jbase) {
        super(jbase);
    }

    public Message2() {
        this(new JSONObject());
    }

    /**
     * A boxed Integer. ChatEntry's MessageIdComparator subtracts two of these to order messages by
     * id.
     */
    public Integer getMessageId() {
        return getInt("id");
    }

    public String getTime() {
        return getString("time");
    }

    public void setTime(String value) {
        putValue("time", value);
    }

    public void setTypeId(int value) {
        putInt("tid", value);
    }

    public int getTypeId() {
        return getInt("tid");
    }

    public String getMessage() {
        return getString("msg");
    }

    public void setMessage(String value) {
        putValue("msg", value);
    }

    public String getData() {
        return getString("data");
    }

    public void setData(String value) {
        putValue("data", value);
    }

    public String getUserId() {
        return getString("uid");
    }

    public void setUserId(String value) {
        putValue("uid", value);
    }

    public int getType() {
        return getInt("tp");
    }

    public void setType(int value) {
        putInt("tp", value);
    }

    public int getType2() {
        return getInt("tp2");
    }

    public void setType2(int value) {
        putInt("tp2", value);
    }

    public int getType3() {
        return getInt("tp3");
    }

    public void setType3(int value) {
        putInt("tp3", value);
    }

    public String getChatId() {
        return getString("icid");
    }

    public void setChatId(String value) {
        putValue("icid", value);
    }

    public int getRole() {
        return getIntOr("role", -1);
    }

    public void setRole(int value) {
        putInt("role", value);
    }

    public int getMessageNumber() {
        return getIntOr("msg_number", -1);
    }

    public String getGuid(){
        return getStringOr("guid", "");
    }

    public void setGuid(String guid){
        putValue("guid", guid);
    }

    public int getAmount(){
        return getIntOr("am", 0);
    }
}
