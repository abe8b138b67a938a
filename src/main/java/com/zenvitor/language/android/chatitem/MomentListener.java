package com.zenvitor.language.android.chatitem;

import com.zenvitor.language.android.moments.items.ComparableItem;
import com.zenvitor.language.android.servers.chat.conversations.ChatMarker;

/**
 * Comparable item that also receives chat marker events.
 */
public interface MomentListener extends ComparableItem {

    void onMarker(ChatMarker marker);

}
