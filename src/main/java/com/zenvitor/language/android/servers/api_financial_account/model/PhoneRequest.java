/*
 * Phone details for account linking; AccountLinkRequest stores the whole object as phone_model and
 * stores its phone string separately.
 */
package com.zenvitor.language.android.servers.api_financial_account.model;

import com.zenvitor.android.common.json.JsonWrapper;

public class PhoneRequest extends JsonWrapper {

    public void setPhone(String phone) {
        putObject("phone", phone);
    }

    public String getPhone() {
        return getString("phone");
    }

    public void setCountryCode(int countryCode) {
        // The key is camelCase countryCode, unlike the snake_case keys used elsewhere in these
        // models.
        putInt("countryCode", countryCode);
    }

    public void setCode2(String code2) {
        putObject("code2", code2);
    }

    public void setMarker(String marker) {
        putObject("marker", marker);
    }
}
