/*
 * Declares nothing of its own; it is ChatMessage under a second type name.
 */
package com.zenvitor.language.android.chatitem;

public interface ChatMessageBase extends ChatMessage {

}
