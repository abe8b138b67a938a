package com.zenvitor.android.common.help_classes.spans;

/**
 * Turns a tagged segment into plain text plus a span, and reports its priority.
 */
public interface TagParser {
    ParseResult parse(String text);
    int getPriority();
}
