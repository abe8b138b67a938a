/*
 * Turns a tag token such as "[|a:b|]" into a ParseResult of display text and, for tags with two or
 * more parts, a SmileLinkSpan. The three chaining setters store callbacks that buildSpan hands to
 * each new span at parse time. parse then starts loading the span's data, either through the
 * TranslationLoader set by setListener or through the profile's translation cache loader, chosen
 * by the span's isDnr flag.
 */
package com.zenvitor.language.android.help_classes.smiles;

import com.zenvitor.android.common.help_classes.spans.ParseResult;
import com.zenvitor.android.common.help_classes.spans.TagParser;
import com.zenvitor.android.common.content.vocab.VocabChangeListener;
import com.zenvitor.android.common.content.vocab.VocabLoadListener;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.translations.TranslationLoader;
import com.zenvitor.language.android.spans.SmileLinkSpan;

import java.util.regex.Pattern;

public class BracketTagTokenHandler extends ServiceBase implements TagParser {

    /**
     * Reluctant match of at least one character between "[|" and "|]"; parse assumes its token has
     * exactly these two-character ends.
     */
    public static final Pattern TAG_PATTERN = Pattern.compile("\\[\\|(.+?)\\|\\]");
    private final SmileyTagInfo tagInfo;
    private VocabLoadListener firstCallback;
    private VocabChangeListener secondCallback;
    private TranslationLoader listener;

    public BracketTagTokenHandler(SmileyTagInfo tagInfo, ProfileSession profile) {
        super(profile);
        this.tagInfo = tagInfo;
    }

    public BracketTagTokenHandler setFirstCallback(VocabLoadListener firstCallback){
        this.firstCallback = firstCallback;
        return this;
    }

    public BracketTagTokenHandler setSecondCallback(VocabChangeListener translationLoadListener){
        this.secondCallback = translationLoadListener;
        return this;
    }

    public BracketTagTokenHandler setListener(TranslationLoader translationLoadListener) {
        listener = translationLoadListener;
        return this;
    }

    @Override
    public ParseResult parse(String token) {
        // Cuts two characters from each end and splits on ':'. "[|a:b|]" gives ["a","b"] and a
        // span, "[|a|]" gives ["a"] and plain text, and "[|:|]" gives an empty array because split
        // drops trailing empty parts.
        String[] args = token.substring(2, token.length() - 2).split(":");
        ParseResult res;
        if (args.length > 1){
            SmileLinkSpan span = buildSpan(args);
            if (span.isDnr()){
                // listener must have been set with setListener before a span with isDnr true is
                // parsed.
                listener.register(span, "\u2014\u2014\u2014");
                span.setActionHandler(listener);
            }else {
                getProfile().getTranslationCache().getConcurrentLoader().loadIfAbsent(span, "\u2014\u2014\u2014");
            }

            res = new ParseResult(span.getDescription(), span);
        }else {
            res = args.length == 1 ? new ParseResult(args[0], null) : new ParseResult("", null);
        }
        return res;
    }

    private SmileLinkSpan buildSpan(String[] args){
        return new SmileLinkSpan(args, tagInfo, getProfile())
                .setClickListener(firstCallback)
                .setCallback(secondCallback);
    }

    @Override
    public int getPriority() {
        return 0;
    }
}
