package com.zenvitor.language.android.entities.profile;

/**
 * A phone number with its country code, as PhoneInfo2 reads it (a payment account's "phone").
 */
public interface LanguageItem {
    /** The phone number ("number"). */
    String getNumber();

    /** The country code ("code"). */
    String getCode();

    /** True when no number is stored. */
    boolean isBlank();
}
