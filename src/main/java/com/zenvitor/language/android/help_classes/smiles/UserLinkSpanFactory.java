/*
 * Builds and parses user mention tags, turning a matching tag into a link span labelled with the
 * URL-decoded name.
 */
package com.zenvitor.language.android.help_classes.smiles;

import com.zenvitor.android.common.help_classes.spans.LinkListener;
import com.zenvitor.android.common.help_classes.spans.ParseResult;
import com.zenvitor.android.common.help_classes.spans.TagParser;
import com.zenvitor.android.common.help_classes.spans.TextLinkSpan;
import com.zenvitor.language.android.help_classes.AppLogger;

import java.net.URLDecoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserLinkSpanFactory implements TagParser {
    public static final Pattern USER_TAG_PATTERN = Pattern.compile("<u(\\d+)\\|(.+?)/>");
    private LinkListener m_listener;

    /**
     * The name is written as given, while parse URL-decodes it.
     */
    public static String formatTag(String uid, String name) {
        return String.format(Locale.US, "<u%s|%s/>", uid, name);
    }

    public UserLinkSpanFactory(LinkListener listener) {
        m_listener = listener;
    }

    @Override
    public ParseResult parse(String tag) {
        Matcher matcher = USER_TAG_PATTERN.matcher(tag);
        // matches() requires the whole tag to fit the pattern; anything else returns null.
        if (!matcher.matches()) {
            return null;
        }
        try {
            String sId = matcher.group(1);
            String sName = matcher.group(2);
            // Example: "<u42|Ann%20B/>" gives id "42", raw name "Ann%20B" and label "@Ann B".
            TextLinkSpan span = new TextLinkSpan(tag, String.format("@%s", URLDecoder.decode(sName, "UTF-8")), sId, sName, m_listener);
            return new ParseResult(span.getLabel(), span);
        }catch(Exception e) {
            // A failure, such as a malformed escape in the name, is logged, and the tag is left
            // unparsed with null.
            AppLogger.logThrowable(e);
            return null;
        }
    }

    @Override
    public int getPriority() {
        return 0;
    }
}
