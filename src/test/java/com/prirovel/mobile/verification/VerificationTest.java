package com.prirovel.mobile.verification;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The number sent for verification: one leading '+', then leading zeros and spaces, are dropped. */
public class VerificationTest {

    @Test
    public void phoneNumberIsNormalized() {
        assertEquals("12345", Verification.normalizePhoneNumber("+00 12 345"));
        assertEquals("4915112345", Verification.normalizePhoneNumber("0049 151 12345"));
    }

    @Test
    public void unusableNumberComesBackAsGiven() {
        assertEquals("", Verification.normalizePhoneNumber(""));
        assertEquals("+", Verification.normalizePhoneNumber("+"));
        assertEquals("000", Verification.normalizePhoneNumber("000"));
    }
}
