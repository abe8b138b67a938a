/*
 * Returns null from process for every input, whatever its contents.
 */
package com.zenvitor.language.android.chatitem;

public class TextProcessor {
    public String process(String input) {
        return null;
    }
}
