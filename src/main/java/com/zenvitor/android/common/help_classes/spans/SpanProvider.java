/*
 * Creates a span for a key, or returns null, and reports its priority.
 */
package com.zenvitor.android.common.help_classes.spans;

public interface SpanProvider {
    Object createSpan(String text);
    int getPriority();
}
