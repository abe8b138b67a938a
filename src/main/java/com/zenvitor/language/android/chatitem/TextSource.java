package com.zenvitor.language.android.chatitem;

/**
 * Text as a plain string and as a formatted CharSequence, and whether it is shown as big smileys.
 */
public interface TextSource {

    String getPlainText();

    CharSequence getContentText();

    boolean isBigSmileText();

}
