/*
 * Adds the registration entry points to the session host: starting a registration from a builder,
 * checking a phone with a password, and looking a phone up.
 */
package com.zenvitor.language.android.help_classes.attach_phone;

public interface PhoneRegistrationHost extends PhoneSessionHost {

    void startRegistration(PhoneRequestBuilder builder) throws Exception;

    void startPhoneCheck(String password, String country2, int phoneCode, String phoneNumber) throws Exception;

    void startPhoneLookup(String phone) throws Exception;
}
