/*
 * Item that adds a text string; MailItem builds on it.
 */
package com.zenvitor.chat.callbacks.items;

public interface TaggedItem extends BaseItem {
    String getText();
}
