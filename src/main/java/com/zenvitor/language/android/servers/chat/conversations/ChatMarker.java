package com.zenvitor.language.android.servers.chat.conversations;

/**
 * Marks the view holder that last bound an item; it carries no members of its own.
 */
public interface ChatMarker {
}
