/*
 * Holds an ordered list of uid/txt entries that round-trips through a JSON array. The JSON
 * constructor turns each array element into a MessageEntry through JsonUtils.toList and the parser
 * factory, and toJson writes each entry back as an object with uid and txt members, in list order.
 */
package com.zenvitor.chat.util;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageList {
    private static final JsonWrapper.ListFactory<MessageList.MessageEntry> parser = new JsonWrapper.ListFactory<MessageList.MessageEntry>() {
        @Override
        public List<MessageList.MessageEntry> create() {
            return new ArrayList<>();
        }

        @Override
        public MessageList.MessageEntry build(String key, JSONObject value) {
            // The key is not used; each entry is built from its object alone.
            return parseEntry(key, value);
        }

        public MessageList.MessageEntry parseEntry(String uid, JSONObject tsMap) {
            return new MessageList.MessageEntry(tsMap);
        }
    };
    private final List<MessageList.MessageEntry> items;

    public MessageList() {
        items = new ArrayList<>();
    }

    public MessageList(JSONArray values) {
        items = JsonUtils.toList(values, parser);
    }

    public void add(MessageList.MessageEntry item) {
        items.add(item);
    }

    public JSONArray toJson() throws JSONException {
        JSONArray values = new JSONArray();
        for (MessageList.MessageEntry value : items)
            values.put(value.toJson());
        return values;
    }

    public List<MessageList.MessageEntry> getItems() {
        // Returns the list this object holds, so changes made through it also change what toJson
        // writes.
        return items;
    }

    public static final class MessageEntry {
        private final String uid;
        private final String txt;

        public MessageEntry(JSONObject json) {
            // optString gives empty text for a missing member, so an entry read from JSON never
            // holds null.
            this(json.optString("uid"), json.optString("txt"));
        }

        public MessageEntry(String uid, String txt) {
            this.uid = uid;
            this.txt = txt;
        }

        public String getUid() {
            return uid;
        }

        public String getTxt() {
            return txt;
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("txt", txt);
            return json;
        }
    }
}
