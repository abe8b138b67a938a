/*
 * Provider entry read from JSON: the language is the "accIdForProvider" string (empty when absent)
 * and the item is a PhoneInfo2 built from the "phone" object; provider id and state come from
 * ProviderBase.
 */
package com.zenvitor.language.android.entities.profile;

import org.json.JSONObject;

public class ProviderAccount extends ProviderBase implements LanguageEntry {

    public ProviderAccount(JSONObject joProviderAccount) {
        super(joProviderAccount);
    }

    @Override
    public String getLanguage() {
        return getStringOr("accIdForProvider", "");
    }

    @Override
    public LanguageItem getItem() {
        return new PhoneInfo2(getJsonObject("phone"));
    }
}
