/*
 * Holds a translation's text, source and translit exactly as passed to the constructor and returns
 * them unchanged, with no null checks or parsing, for code that already has the parts of a result.
 */
package com.zenvitor.language.android.servers.translate;

public class SimpleTranslationResult implements TranslationResult {

    private final String text;
    private final String source;
    private final String translit;
    private final int order;

    public SimpleTranslationResult(String text, String source, String translit, int order) {
        this.text = text;
        this.source = source;
        this.translit = translit;
        this.order = order;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public String getTranslit() {
        return translit;
    }
}
