/*
 * Tag parser that keeps the tag text unchanged and marks it with an EmailSpan built from that same
 * text, at priority 0.
 */
package com.zenvitor.language.android.help_classes.smiles;

import com.zenvitor.android.common.help_classes.spans.ParseResult;
import com.zenvitor.android.common.help_classes.spans.TagParser;

public class EmailSpanFactory implements TagParser {
    @Override
    public ParseResult parse(String tag) {
        return new ParseResult(tag, new EmailSpan(tag));
    }

    @Override
    public int getPriority() {
        return 0;
    }
}
