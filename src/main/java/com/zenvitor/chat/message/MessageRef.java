/*
 * Refers to a message by its uid, cid and time strings and writes them to JSON under keys of the
 * same names. The setters return this so that calls can be chained.
 */
package com.zenvitor.chat.message;

import com.zenvitor.android.common.json.JsonUtils.JsonConvertible;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageRef implements JsonConvertible
{
    private String uid;
    private String cid;
    private String time;

    public String getUid() {
        return uid;
    }

    public MessageRef setUid(String aUid) {
        this.uid = aUid;
        return this;
    }

    public String getCid() {
        return cid;
    }

    public MessageRef setCid(String aCid) {
        this.cid = aCid;
        return this;
    }

    public String getTime() {
        return time;
    }

    public MessageRef setTime(String aTime) {
        this.time = aTime;
        return this;
    }

    @Override
    public JSONObject toJObject() throws JSONException {
        JSONObject json = new JSONObject();

        // A null field is left out, because put with a null value removes the key.
        json.put("uid", getUid());
        json.put("cid", getCid());
        json.put("time", getTime());

        return json;
    }
}
