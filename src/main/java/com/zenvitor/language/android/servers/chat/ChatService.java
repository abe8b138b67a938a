/*
 * Adds no members, so any ChatService works wherever a ChatConversation is expected.
 */
package com.zenvitor.language.android.servers.chat;

public interface ChatService extends ChatConversation {
}
