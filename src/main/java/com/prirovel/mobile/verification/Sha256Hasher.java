package com.prirovel.mobile.verification;

import java.security.MessageDigest;

/**
 * SHA-256 of UTF-8 text as lowercase hex.
 */
final class Sha256Hasher {
    private static final String TAG = "Sha256Hasher";
    private final Logger logger;

    Sha256Hasher(Logger logger) {
        this.logger = logger;
    }

    /**
     * Returns null, after logging, if hashing fails.
     */
    final String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            logger.error(TAG, "", e);
            return null;
        }
    }
}
