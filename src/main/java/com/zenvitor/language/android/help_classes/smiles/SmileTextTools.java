package com.zenvitor.language.android.help_classes.smiles;

import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.android.common.help_classes.spans.TagStripper;

/**
 * Converters of the smile tags in a text: each tag becomes its description, or is dropped (as in a
 * text to be spoken). Holds no state, so one shared instance serves all callers.
 */
public class SmileTextTools {
    public static final SmileTextTools INSTANCE = new SmileTextTools();

    private final Converter describing = new Converter(true);
    private final Converter dropping = new Converter(false);

    public Converter getConverter(boolean describeSmiles) {
        return describeSmiles ? describing : dropping;
    }

    public static class Converter implements TagStripper {
        private final boolean describeSmiles;

        private Converter(boolean describeSmiles) {
            this.describeSmiles = describeSmiles;
        }

        @Override
        public String strip(String tag) {
            return describeSmiles ? SmileyRegistry.INSTANCE.getDescription(tag) : "";
        }

        /**
         * The text with its smile tags converted; null gives "".
         */
        public String convert(String text) {
            return SpanFormatter.replaceAll(SmileSpanFactory.SMILE_TAG_PATTERN, text, this);
        }
    }
}
