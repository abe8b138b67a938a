/*
 * Wraps a JSON object as a message record whose id is read from its "id" member.
 */
package com.zenvitor.chat.message;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONObject;

public class MessageRecord extends JsonWrapper {

    public MessageRecord(JSONObject json) {
        super(json);
    }

    public int getId() {
        return getInt("id");
    }

}
