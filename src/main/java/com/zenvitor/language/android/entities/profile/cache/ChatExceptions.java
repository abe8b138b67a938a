package com.zenvitor.language.android.entities.profile.cache;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The ids of the profile's chats that are exceptions to its chat options (the TChatException rows
 * of local.db), as the last chat sync (ChatSyncTracker) found them.
 */
public class ChatExceptions {
    private volatile Set<Integer> chatIds = Collections.emptySet();

    ChatExceptions() {
    }

    /**
     * Drops the ids held so far and keeps a copy of the given ones.
     */
    public void replace(Set<Integer> ids) {
        chatIds = Collections.unmodifiableSet(new HashSet<>(ids));
    }
}
