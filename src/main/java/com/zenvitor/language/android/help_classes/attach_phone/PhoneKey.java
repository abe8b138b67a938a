/*
 * Pairs a country with a phone string. Two keys match when their phone strings are equal and their
 * countries have the same short name.
 */
package com.zenvitor.language.android.help_classes.attach_phone;

import com.zenvitor.language.android.servers.web.catalog.CountryInfo;

public class PhoneKey {
    public final CountryInfo account;
    public final String phone;

    public PhoneKey(CountryInfo account, String phone) {
        this.account = account;
        this.phone = phone;
    }

    public boolean matches(PhoneKey other) {
        return other.phone.equals(phone) && other.account.getShortName().equals(account.getShortName());
    }
}
