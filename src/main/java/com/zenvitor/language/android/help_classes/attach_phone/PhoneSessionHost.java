/*
 * The calls a screen uses to drive phone verification: start the automatic check, read the
 * session, cancel, and resend.
 */
package com.zenvitor.language.android.help_classes.attach_phone;

public interface PhoneSessionHost {

    void startAuth(String country2, String countryName, int countryCallingCode, String phoneText);

    PhoneSessionState getSession();

    void cancel();

    void resend() throws Exception;
}
