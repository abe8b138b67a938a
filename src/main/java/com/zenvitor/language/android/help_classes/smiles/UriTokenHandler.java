/*
 * Wraps any token, without checking its form, in a UriSpan built from that same text, and keeps
 * the token as its display text.
 */
package com.zenvitor.language.android.help_classes.smiles;

import com.zenvitor.android.common.help_classes.spans.ParseResult;
import com.zenvitor.android.common.help_classes.spans.TagParser;
import com.zenvitor.language.android.spans.UriSpan;

public class UriTokenHandler implements TagParser {

    @Override
    public ParseResult parse(String token) {
        return new ParseResult(token, new UriSpan(token));
    }

    @Override
    public int getPriority() {
        return 0;
    }
}
