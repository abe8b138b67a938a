/*
 * A flag-word contract; containsFlags is true when every required bit is set.
 */
package com.zenvitor.language.android.entities.profile;

public interface FlagSet {
    int getFlags();

    boolean hasFlag(int flag);

    static boolean containsFlags(int flags, int required) {
        return (flags & required) == required;
    }
}
