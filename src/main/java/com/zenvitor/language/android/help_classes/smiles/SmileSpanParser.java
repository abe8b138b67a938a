/*
 * Parses a tag whose text sits between two leading and two trailing characters into a ParseResult.
 * The inner text is split on ':'. Two or more parts become a SmileLinkSpan, shown as its
 * description in bold and registered with a loader under a placeholder of three dashes. A single
 * part is returned as plain text.
 */
package com.zenvitor.language.android.help_classes.smiles;

import com.zenvitor.android.common.help_classes.spans.ColorTagParser;
import com.zenvitor.android.common.help_classes.spans.ParseResult;
import com.zenvitor.android.common.help_classes.spans.TagParser;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.translations.TranslationLoader;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.spans.SmileLinkSpan;

public class SmileSpanParser extends ServiceBase implements TagParser {

    private final SmileyTagInfo smileSet;
    /**
     * May be null; then isDnr spans are still built and shown but registered with no loader.
     */
    private final TranslationLoader listener;

    public SmileSpanParser(SmileyTagInfo smileSet, TranslationLoader listener, ProfileSession profileSession) {
        super(profileSession);
        this.smileSet = smileSet;
        this.listener = listener;
    }

    @Override
    public ParseResult parse(String value) {
        // The tag is wrapped in two characters on each side; the inner parts are separated by ':'
        String[] parts = value.substring(2, value.length() - 2).split(":");
        ParseResult pr;
        // The value must be at least four characters long, or substring throws. Inner text made
        // only of colons, such as '::', splits to no parts and gives an empty result.
        if (parts.length > 1) {
            SmileLinkSpan span = new SmileLinkSpan(parts, smileSet, getProfile());
            if (span.isDnr()) {
                if (listener != null)
                    listener.register(span, "\u2014\u2014\u2014");
            } else
                getProfile().getTranslationCache().getConcurrentLoader().register(span, "\u2014\u2014\u2014");
            pr = new ParseResult(span.getDescription(), ColorTagParser.getBoldSpan());
        }
        else if (parts.length == 1)
            pr = new ParseResult(parts[0], null);
        else
            pr = new ParseResult("");
        return pr;
    }

    @Override
    public int getPriority() {
        return 0;
    }
}
