/*
 * Wraps a JSON object from which one field, the reset GUID, is read, and builds it from a string
 * that may be empty or malformed.
 */
package com.zenvitor.chat.conversation;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.chat.api_client.ApiLogger;

import org.json.JSONException;

public class ResetState extends JsonWrapper {
    final static String RESET_GUID = "reset_guid";

    /**
     * Never returns null. An empty string or text that fails to parse both give an empty state,
     * and a parse failure is logged first.
     */
    public static ResetState parse(String str) {
        if(StringUtils.isEmpty(str)) {
            return new ResetState();
        }
        try {
            return new ResetState(str);
        } catch (Exception e) {
            ApiLogger.logError(e);
        }
        return new ResetState();
    }

    private ResetState(String str) throws JSONException {
        super(str);
    }

    public ResetState() {
    }

    public String getResetGuid() {
        // Asks getStringOr with an empty-string fallback for the case where the key is absent.
        return getStringOr(RESET_GUID, "");
    }
}
