/*
 * Keeps a conversation's last viewed position, the message number at that position and the
 * selected text as short keys in a JSON object, written through JsonWrapper's put methods.
 */
package com.zenvitor.chat.conversation;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONException;

public class LastViewState extends JsonWrapper {
    /**
     * The keys are package-visible, so other code in this package can read the same fields back.
     */
    static final String LAST_VIEW = "lvi";
    static final String LAST_MESSAGE = "lvmn";
    static final String SELECTED_TEXT = "lvd";

    public void putLastViewIndex(int index) throws JSONException {
        putInt(LAST_VIEW, index);
    }

    public void putLastViewMessageNumber(int value) throws JSONException {
        putInt(LAST_MESSAGE, value);
    }

    public void setSelectedText(String dataString) throws JSONException{
        putValue(SELECTED_TEXT, dataString);
    }
}
