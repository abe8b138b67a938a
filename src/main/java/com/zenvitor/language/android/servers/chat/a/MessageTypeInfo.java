/*
 * Reads and writes the "type" field of a record's extra JSON, which decides how MessageStore looks
 * a record up. A missing field reads as 1.
 */
package com.zenvitor.language.android.servers.chat.a;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONException;

public class MessageTypeInfo extends JsonWrapper {

    private MessageTypeInfo(String i_json) throws JSONException {
        super(i_json);
    }
    public MessageTypeInfo() {
        super();
    }

    /**
     * Empty or unparsable text gives an empty wrapper. For example, parse("oops") reports
     * isTypeOne, while parse("{\"type\":2}") reports isTypeTwo.
     */
    public static MessageTypeInfo parse(String extra) {
        if (StringUtils.isEmpty(extra))
            return new MessageTypeInfo();
        try {
            return new MessageTypeInfo(extra);
        }catch (Exception ex) {
            return new MessageTypeInfo();
        }
    }

    public void setType(int type) {
        putInt("type", type);
    }

    public int getType() {
        return getIntOr("type", 1);
    }

    public boolean isTypeOne() {
        return getType() == 1;
    }

    public boolean isTypeTwo() {
        return getType() == 2;
    }
}
