/*
 * Immutable phone value whose full number starts with the country code, plus a check that it is
 * complete.
 */
package com.zenvitor.language.android.wallet.activate;

import android.text.TextUtils;

public class PhoneNumber {

    /**
     * String concatenation turns the null number into "-1null"; isValid still fails because
     * regionCode is null.
     */
    public final static PhoneNumber EMPTY = new PhoneNumber(null, -1, null);
    public final String fullNumber;
    public final String regionCode;
    public final int countryCode;

    PhoneNumber(String fullNumber, int countryCode, String region) {
        // The stored number is prefixed with the country code
        this.fullNumber = countryCode + fullNumber;
        this.countryCode = countryCode;
        this.regionCode = region;
    }

    /**
     * Code 44 with number "7700" gives "447700" and passes when a region of up to two characters
     * is set; with an empty number, "44" fails the length check.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(fullNumber) && !TextUtils.isEmpty(regionCode)
                && regionCode.length() <= 2 && fullNumber.startsWith(String.valueOf(countryCode))
                && fullNumber.length() > String.valueOf(countryCode).length();
    }

}
