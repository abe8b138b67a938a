package com.prirovel.mobile.verification;

import android.content.Context;

import java.security.MessageDigest;

/**
 * Hashcash proof of work asked for by the server when a session starts. The stamp is
 * "ver:bits:date:resource::rand:counter", and the counter is raised until the SHA-1 of the stamp
 * starts with at least bits zero bits. Clearing active stops a search in progress.
 */
final class DeviceHashCash {
    static final char[] NONCE_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    volatile boolean active = true;
    private final Context context;

    DeviceHashCash(Context context) {
        this.context = context;
    }

    /**
     * @throws IllegalStateException when the search was stopped through active.
     */
    final String generate(int numBits, String date, String resource, String version, String nonce) throws Exception {
        active = true;
        String prefix = version + ":" + numBits + ":" + date + ":" + resource + "::" + nonce + ":";
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        for (long counter = 0; ; counter++) {
            if (!active) {
                throw new IllegalStateException("Hash cash generation stopped.");
            }
            String stamp = prefix + Long.toHexString(counter);
            byte[] digest = sha1.digest(stamp.getBytes("UTF-8"));
            if (leadingZeroBits(digest) >= numBits) {
                return stamp;
            }
        }
    }

    private static int leadingZeroBits(byte[] digest) {
        int bits = 0;
        for (byte b : digest) {
            int value = b & 0xff;
            if (value == 0) {
                bits += 8;
                continue;
            }
            bits += Integer.numberOfLeadingZeros(value) - 24;
            break;
        }
        return bits;
    }
}
