/*
 * A read view of a phone verification session as screens see it: progress, stage, error, timing,
 * SMS policy and phone, plus reset. The default methods forward to isSameMarker and reset, so
 * implementers supply only the abstract methods.
 */
package com.zenvitor.language.android.help_classes.attach_phone;

public interface PhoneSessionState {

    boolean isActive();

    boolean isSameMarker(String markerId);

    PhoneVerifier.VerifyOutcome getStage();

    PhoneVerifier.VerifyStep getError();

    long getStartTime();

    long getTimeout();

    boolean isSmsEnabled();

    String getPhone();

    PhoneVerifier.VerifyStorage getSmsPolicy();

    void reset();

    String getMarker();

    // Other names the callers use: the attempt check of isSameMarker, and reset.
    default boolean hasAttemptsFor(String phone) {
        return isSameMarker(phone);
    }

    default boolean canVerifyPhone(String phone) {
        return isSameMarker(phone);
    }

    default void clear() {
        reset();
    }
}
