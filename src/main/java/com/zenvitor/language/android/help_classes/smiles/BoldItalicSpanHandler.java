/*
 * Tag parser that replaces any tag with a fixed text styled bold italic, at priority 0.
 */
package com.zenvitor.language.android.help_classes.smiles;

import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;

import com.zenvitor.android.common.help_classes.spans.ParseResult;
import com.zenvitor.android.common.help_classes.spans.TagParser;

public class BoldItalicSpanHandler implements TagParser {
    private static final StyleSpan BOLD_ITALIC_SPAN = new StyleSpan(Typeface.BOLD_ITALIC);

    private String m_sValue;

    public BoldItalicSpanHandler(String value) {
        m_sValue = value;
    }

    @Override
    public ParseResult parse(String tag) {
        // The tag is ignored, and the output text is always the constructor's value.
        return new ParseResult(m_sValue, createBoldItalicStyle());
    }

    @Override
    public int getPriority() {
        return 0;
    }

    /**
     * wrap returns a new style object on each call, so each parse result gets its own span even
     * though all of them share one StyleSpan.
     */
    public static CharacterStyle createBoldItalicStyle() {
        return CharacterStyle.wrap(BOLD_ITALIC_SPAN);
    }
}
