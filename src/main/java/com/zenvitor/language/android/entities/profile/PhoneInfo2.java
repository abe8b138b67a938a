/*
 * Wraps a JSON phone entry, reading "number" and "code" on first use and caching each once it is
 * non-empty.
 */
package com.zenvitor.language.android.entities.profile;

import android.text.TextUtils;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONObject;

public class PhoneInfo2 extends JsonWrapper implements LanguageItem {

    private String number = "";
    private String code = "";

    PhoneInfo2() {
        super();
    }

    public PhoneInfo2(JSONObject joJSON) {
        super(joJSON);
    }

    @Override
    public String getNumber() {
        // An empty cache counts as unread, so an empty stored value is fetched again on every
        // call.
        if (TextUtils.isEmpty(number))
            number = getString("number");
        return number;
    }

    @Override
    public String getCode() {
        if (TextUtils.isEmpty(code))
            code = getString("code");
        return code;
    }

    @Override
    public boolean isBlank(){
        // Only the number decides; a code with no number still counts as blank.
        return TextUtils.isEmpty(getNumber());
    }
}
