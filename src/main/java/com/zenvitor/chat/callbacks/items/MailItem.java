/*
 * TaggedItem extension with pinned and read flags, sender, recipient, subject, body, preview and
 * footer text, and a parent FileItem.
 */
package com.zenvitor.chat.callbacks.items;

public interface MailItem extends TaggedItem {

    boolean isPinned();

    boolean isRead();

    String getSender();

    String getRecipient();

    String getSubject();

    String getMailBody();

    CharSequence getPreview();

    CharSequence getFooter();

    FileItem getParent();
}
