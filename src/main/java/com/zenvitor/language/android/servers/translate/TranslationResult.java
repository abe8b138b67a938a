/*
 * Common view of a translation: its text, source and translit.
 */
package com.zenvitor.language.android.servers.translate;

public interface TranslationResult {
    public abstract String getText();

    public abstract String getSource();

    public abstract String getTranslit();
}
