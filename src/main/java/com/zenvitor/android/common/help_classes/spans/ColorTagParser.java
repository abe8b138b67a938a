/*
 * Turns a color-tagged segment such as <c4>Hi</c> into its inner text plus a span for the tag. A
 * static table, built once at class load from app colors and styles, maps tag strings to prototype
 * spans. getSpan hands out wrapped copies of these, so the same prototype can be applied at many
 * places. The helper getters fetch fixed entries by key, including two keys that are not in tag
 * form and can only be reached through those getters.
 */
package com.zenvitor.android.common.help_classes.spans;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.UnderlineSpan;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.help_classes.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColorTagParser implements TagParser {

    /**
     * Case-insensitive and non-greedy, so adjacent segments match separately; OPEN_TAG_PATTERN
     * below is case-insensitive too.
     */
    public final static Pattern COLOR_TAG_PATTERN = Pattern.compile("(?i)<c\\d+>(.+?)</c>");
    /**
     * Matches only an opening tag with any number of digits, such as <c12>, and is used to find
     * where the inner text starts.
     */
    public final static Pattern OPEN_TAG_PATTERN = Pattern.compile("(?i)<c\\d+>");
    // The names other code uses for the color tag pattern.
    public final static Pattern PATTERN = COLOR_TAG_PATTERN;
    public final static Pattern TAGS = COLOR_TAG_PATTERN;

    /**
     * Prototype spans keyed by lower-case tag. They are never applied directly; getSpan wraps them
     * first.
     */
    private final static Map<String, Object> spansByTag = new HashMap<String, Object>();

    @Override
    public int getPriority() {
        // Returns 0, below the 1 that LinkParser returns.
        return 0;
    }

    static {

        spansByTag.put("<c0>", new ForegroundColorSpan(AppUtils.getColorById(R.color.lrp_gray19)));
        spansByTag.put("<c1>", new ForegroundColorSpan(AppUtils.getColorById(R.color.lrp_red2)));
        spansByTag.put("<c2>", new ForegroundColorSpan(Color.BLUE));
        spansByTag.put("<c3>", new ForegroundColorSpan(Color.GREEN));
        spansByTag.put("<c4>", new StyleSpan(Typeface.BOLD));
        spansByTag.put("<c5>", new StyleSpan(Typeface.ITALIC));
        spansByTag.put("<c6>", new UnderlineSpan());
        spansByTag.put("<c7>", new TextAppearanceSpan(AppUtils.getAppContext(), R.style.dashedTextAppearance));
        spansByTag.put("<c8>", new ForegroundColorSpan(AppUtils.getColorById(R.color.lrp_orange1)));
        spansByTag.put("foreColorBlue", new ForegroundColorSpan(AppUtils.getColorById(R.color.lrp_blue2)));
        spansByTag.put("foreColorPink", new ForegroundColorSpan(AppUtils.getColorById(R.color.lrp_pink1)));
        spansByTag.put("<c11>", new BackgroundColorSpan(AppUtils.getColorById(R.color.lrp_orange1)));
        spansByTag.put("<c12>", new ForegroundColorSpan(AppUtils.getColorById(R.color.lrp_violet3)));
    }


    @Override
    public ParseResult parse(String text) {
        // Expects one segment, with the opening tag first and the closing tag last.
        Matcher matcher = ColorTagParser.OPEN_TAG_PATTERN.matcher(text);
        if (matcher.find()) {
            // The tag is lower-cased to match the table keys, so <C4> also maps to bold.
            String tag = text.substring(matcher.start(), matcher.end()).toLowerCase(Locale.ROOT);
            // The inner text runs from the end of the tag to four characters before the end, which
            // is the length of </c>. Example: <c12>Hi</c> has length 11 and the tag ends at 5, so
            // substring(5, 7) gives Hi.
            return new ParseResult(text.substring(matcher.end(), text.length() - 4), getSpan(tag));
        }
        // Without an opening tag, the first four characters are taken as the tag and four
        // characters are cut from each end. Text shorter than eight characters makes substring
        // throw.
        String tag = text.substring(0, 4);
        return new ParseResult(text.substring(4, text.length() - 4), getSpan(tag));
    }

    public static Object getSpan(String tag) {
        // An unknown tag, such as <c9>, has no entry and yields null.
        Object span = spansByTag.get(tag);
        if (span != null) {
            // A List entry yields a new list in which each style is wrapped.
            if (span instanceof List) {
                List<Object> result = new ArrayList<Object>();
                for (CharacterStyle item : (List<CharacterStyle>) span) {
                    result.add(CharacterStyle.wrap(item));
                }
                return result;
            } else
                return CharacterStyle.wrap((CharacterStyle) span);
        }
        return null;
    }

    public static Object getBlueSpan() {
        return getSpan("foreColorBlue");
    }

    public static Object getPinkSpan() {
        return getSpan("foreColorPink");
    }

    public static Object getItalicSpan() {
        return getSpan("<c5>");
    }

    public static Object getBoldSpan() {
        return getSpan("<c4>");
    }
}
