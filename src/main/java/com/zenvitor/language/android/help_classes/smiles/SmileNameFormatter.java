package com.zenvitor.language.android.help_classes.smiles;

import com.zenvitor.android.common.help_classes.spans.TagStripper;

public class SmileNameFormatter implements TagStripper {
    /**
     * Holds no state, so one shared instance serves all callers.
     */
    public static final SmileNameFormatter INSTANCE = new SmileNameFormatter();

    @Override
    public String strip(String tag) {
        // unknownSmiley from the registry is passed alongside the id.
        return SmileyRegistry.INSTANCE.getCodeForId(tag, SmileyRegistry.INSTANCE.unknownSmiley);
    }

    /**
     * A user name for display: its smile tags written as their codes (as TextItem2 shows names).
     * Null gives "".
     */
    public String format(String name) {
        return com.zenvitor.android.common.help_classes.spans.SpanFormatter.replaceAll(SmileSpanFactory.PATTERN, name, this);
    }
}
