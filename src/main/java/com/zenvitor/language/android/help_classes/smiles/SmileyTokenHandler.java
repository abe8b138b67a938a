/*
 * Asks an Emoticons resolver whether a token has a replacement id and, if it does, attaches a
 * SmileyClickSpan. The token text is kept as display text either way.
 */
package com.zenvitor.language.android.help_classes.smiles;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.spans.ParseResult;
import com.zenvitor.android.common.help_classes.spans.TagParser;
import com.zenvitor.chat.message.EmoticonMap.Emoticons;

public class SmileyTokenHandler implements TagParser {

    private final Emoticons smileyResolver;
    private SmileyClickSpan.OnTextClickListener clickCallback;

    public SmileyTokenHandler(Emoticons resolver) {
        smileyResolver = resolver;
    }

    public SmileyTokenHandler setClickCallback(SmileyClickSpan.OnTextClickListener callback) {
        clickCallback = callback;
        return this;
    }

    @Override
    public ParseResult parse(String text) {
        String smileyId = smileyResolver.getReplacement(text);
        // The span stores the resolved id rather than the token, so a click reports that id. The
        // callback is read when parse runs, so a later setClickCallback does not reach earlier
        // spans.
        return !TextUtils.isEmpty(smileyId) ? new ParseResult(text, createSpan(smileyId)) : new ParseResult(text, null);
    }

    private SmileyClickSpan createSpan(String selectedText) {
        return new SmileyClickSpan(selectedText).setCallback(clickCallback);
    }

    @Override
    public int getPriority() {
        return 0;
    }
}
