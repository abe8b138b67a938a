/*
 * Holds the inner text of a parsed segment and the span to apply to it, or null when there is no
 * span.
 */
package com.zenvitor.android.common.help_classes.spans;

public class ParseResult {
    public final String text;
    public final Object span;

    public ParseResult(String text) {
        this(text, null);
    }

    public ParseResult(String text, Object span) {
        this.text = text;
        this.span = span;
    }
}
