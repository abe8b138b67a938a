package com.zenvitor.language.android.chatitem;

/**
 * Text as a plain string and as a formatted CharSequence.
 */
public interface TextSource {

    String getText();

    CharSequence getFormatted();

    boolean hasText();

}
