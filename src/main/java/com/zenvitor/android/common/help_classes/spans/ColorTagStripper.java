/*
 * Removes a color tag pair from a segment and trims the rest: for example, <c12> Hi </c> becomes
 * Hi. Text with no opening tag comes back unchanged.
 */
package com.zenvitor.android.common.help_classes.spans;

import java.util.regex.Matcher;

public class ColorTagStripper implements TagStripper {

    public static final TagStripper INSTANCE = new ColorTagStripper();

    @Override
    public String strip(String text) {
        Matcher matcher = ColorTagParser.OPEN_TAG_PATTERN.matcher(text);
        if (matcher.find())
            return text.substring(matcher.group().length(), text.length() - "</c>".length()).trim();
        return text;
    }
}
