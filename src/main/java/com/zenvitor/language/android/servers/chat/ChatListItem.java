/*
 * Contract for one chat list row: a stable id, selectability, display text, a sameness check
 * against another row, and binding to and unbinding from a ChatViewSession.
 */
package com.zenvitor.language.android.servers.chat;

import com.zenvitor.language.android.adapters.StableItem;
import com.zenvitor.language.android.chatitem.ChatViewSession;

public interface ChatListItem extends StableItem {

  boolean isSelectable();

  CharSequence getDisplayText();

  void bindItem(ChatViewSession holder);

  boolean isSameItem(ChatListItem otherItem);

  void unbindItem(ChatViewSession holder);

  long getItemId();
}
