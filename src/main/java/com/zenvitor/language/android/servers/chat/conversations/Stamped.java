/*
 * Records System.nanoTime at construction; isNewerThan compares those stamps and treats a null
 * argument as older.
 */
package com.zenvitor.language.android.servers.chat.conversations;

public abstract class Stamped {
    private final long createdNanos;

    Stamped() {
        createdNanos = System.nanoTime();
    }

    public boolean isNewerThan(Stamped other) {
        return other == null || createdNanos > other.createdNanos;
    }
}
