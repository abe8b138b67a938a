/*
 * Classifies chat text into a bit set of ChatFlags: smile-only text, text mixing smiles with other
 * content, color tags, web URLs and email addresses.
 */
package com.zenvitor.language.android.help_classes;

import android.util.Patterns;

import com.zenvitor.android.common.help_classes.spans.ColorTagParser;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.chat.callbacks.codes.CodeLookup;
import com.zenvitor.chat.data.json.ChatFlags;
import com.zenvitor.language.android.help_classes.smiles.SmileSpanFactory;

public class TextTypeDetector implements CodeLookup {
    @Override
    public int lookupCode(String text) {
        return detectTypes(text);
    }

    /**
     * @return combination of ChatFlags values describing the text
     */
    public static int detectTypes(String text) {
        int flags = ChatFlags.DEFAULT.getValue();
        // Example: one 7-character smile tag alone gives 7 == 7 and TWO; two tags with one space
        // match give 14 + 1 == 15 and FOUR; a smile tag inside other words gives EIGHT.
        int smilesCount = SpanFormatter.countMatches(text, SmileSpanFactory.SMILE_TAG_PATTERN);
        // the text holds nothing but smile tags of 7 characters each and SPACE_PATTERN matches
        if (smilesCount > 0)
            if (smilesCount * 7 + SpanFormatter.countMatches(text, SmileSpanFactory.SPACE_PATTERN) == text.length())
                if (smilesCount > 1)
                    flags |= ChatFlags.FOUR.getValue();
                else
                    flags |= ChatFlags.TWO.getValue();
            else
                flags |= ChatFlags.EIGHT.getValue();
        // Smile-only text returns here, so color, URL and email flags are never added to it.
        if (((ChatFlags.TWO.getValue() | ChatFlags.FOUR.getValue()) & flags) != 0)
            return flags;

        // Each remaining check adds its flag on its own, so one text can carry several.
        if (SpanFormatter.containsMatch(text, ColorTagParser.COLOR_TAG_PATTERN))
            flags |= ChatFlags.SIXTEEN.getValue();
        if (SpanFormatter.containsMatch(text, Patterns.WEB_URL))
            flags |= ChatFlags.THIRTY_TWO.getValue();
        if (SpanFormatter.containsMatch(text, Patterns.EMAIL_ADDRESS))
            flags |= ChatFlags.SIXTY_FOUR.getValue();

        return flags;
    }
}
