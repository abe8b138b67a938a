/*
 * Marks a whole segment as a bold, blue, clickable link that runs one action, and leaves the text
 * unchanged.
 */
package com.zenvitor.android.common.help_classes.spans;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.help_classes.AppUtils;

import java.util.regex.Pattern;

public class LinkParser implements TagParser {
    /**
     * Captures the text between the nearest pair of braces. It is non-greedy, so {a}{b} gives two
     * matches.
     */
    public static final Pattern BRACE_PATTERN = Pattern.compile("\\{(.*?)\\}");
    /**
     * Resolved once, at class load.
     */
    private static final int LINK_COLOR = AppUtils.getColorById(R.color.lrp_blue2);

    private ClickAction listener;

    public LinkParser(ClickAction listener) {
        this.listener = listener;
    }

    @Override
    public ParseResult parse(String text) {
        return new ParseResult(text, new LinkSpan(LINK_COLOR, listener));
    }

    @Override
    public int getPriority() {
        // Returns 1, above the 0 of ColorTagParser.
        return 1;
    }
}
