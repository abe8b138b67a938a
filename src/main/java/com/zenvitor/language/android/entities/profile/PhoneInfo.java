package com.zenvitor.language.android.entities.profile;

/**
 * isEmpty2 reports a missing phone. PhoneVerification checks only the number.
 */
public interface PhoneInfo {
    String getNumber();

    String getCode();

    boolean isEmpty2();
}
