/*
 * A chat list row with message state: type, direction, read, delivered, edited, deleted and pinned
 * flags, sender profile and integer timestamp. Only markRead and markDelivered change that state.
 */
package com.zenvitor.language.android.servers.chat;

import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.ProfileDetails;

public interface ChatMessageItem2 extends ChatListItem {

  int getMessageType();

  boolean isOutgoing();

  boolean isRead();

  boolean isDelivered();

  boolean isEdited();

  boolean isDeleted();

  ChatEnums.Gender getContent();

  ProfileDetails getProfile();

  int getTimestamp();

  boolean isPinned();

  void markRead();

  void markDelivered();
}
