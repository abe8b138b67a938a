/*
 * Holds one relation in the JSON layout exchanged with the server, read and written through typed
 * accessors over the JsonWrapper store. The ChatRecord constructor copies a local record into that
 * layout (name to userA, title to userB, version to type, subtitle to uuid, status to prot,
 * summary to time, tag to data, count to action), so a record can be uploaded directly and a reply
 * read back through the getters.
 */
package com.zenvitor.language.android.entities.relations;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relation entry exchanged with the server.
 * JSON keys: userA, userB, type, uuid, prot, time, data, action.
 */
public class RelationEntry extends JsonWrapper implements RelationItem {

    public RelationEntry(JSONObject json) {
        super(json);
    }

    public RelationEntry(ChatRecord record) throws JSONException {
        setUserA(record.getName());
        setUserB(record.getTitle());
        setType(record.getVersion());
        setUuid(record.getSubtitle());
        setProt(record.getStatus());
        setTime(record.getSummary());
        setData(record.getTag());
        setAction(record.getCount());
    }

    public void setUserA(String userId) throws JSONException {
        putValue("userA", userId);
    }

    public void setUserB(String userId) throws JSONException {
        putValue("userB", userId);
    }

    public void setType(int type) throws JSONException {
        putInt("type", type);
    }

    public String getUuid() {
        return getString("uuid");
    }

    public void setUuid(String uuid) throws JSONException {
        putValue("uuid", uuid);
    }

    public String getTime() {
        return getString("time");
    }

    public void setTime(String time) throws JSONException {
        putValue("time", time);
    }

    public int getProt() {
        return getInt("prot");
    }

    public void setProt(int prot) throws JSONException {
        putInt("prot", prot);
    }

    public String getData() {
        return getString("data");
    }

    public void setData(String data) throws JSONException {
        putValue("data", data);
    }

    public void setAction(int action) throws JSONException {
        putInt("action", action);
    }

    @Override
    public int getId() {
        // Every entry reports -1 here, so entries are told apart by their uuid, not by this id.
        return -1;
    }
}
