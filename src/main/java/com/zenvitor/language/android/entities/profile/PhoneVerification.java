/*
 * Reads a phone number and its country code from the "number" and "code" entries of a wrapped JSON
 * object, caching each once it is non-empty.
 */
package com.zenvitor.language.android.entities.profile;

import android.text.TextUtils;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONObject;

public class PhoneVerification extends JsonWrapper implements PhoneInfo {
    private String number = "";
    private String code = "";

    PhoneVerification() {
    }

    public PhoneVerification(JSONObject obj) {
        super(obj);
    }

    @Override
    public String getNumber() {
        // Re-reads while the cache is empty, so a missing or empty entry is looked up again on
        // every call.
        if(TextUtils.isEmpty(number)) {
            number = getString("number");
        }
        return number;
    }

    @Override
    public String getCode() {
        if(TextUtils.isEmpty(code)) {
            code = getString("code");
        }
        return code;
    }

    @Override
    public boolean isBlank() {
        // True when the number is null or empty; the code is not checked.
        return TextUtils.isEmpty(getNumber());
    }
}
