package com.zenvitor.language.android.servers.chat.conversations;

/**
 * A looked-up entry whose user may be blocked.
 */
public interface BlockableUserLookup extends UserLookup {

    boolean isBlocked();
}
