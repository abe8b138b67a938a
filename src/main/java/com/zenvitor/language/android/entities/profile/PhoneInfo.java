package com.zenvitor.language.android.entities.profile;

/**
 * isBlank reports a missing phone. PhoneVerification checks only the number.
 */
public interface PhoneInfo {
    String getNumber();

    String getCode();

    boolean isBlank();
}
