/*
 * Strips a tag down to its span description wrapped in "<c0>...</c>". It builds a SmileLinkSpan
 * from the colon-separated parts only to read that text and to start loading the span's data.
 */
package com.zenvitor.language.android.help_classes.smiles;

import com.zenvitor.android.common.help_classes.spans.TagStripper;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.translations.TranslationLoader;
import com.zenvitor.language.android.spans.SmileLinkSpan;

public class ChatTagParser extends ServiceBase implements TagStripper {

    private final SmileyTagInfo tagInfo;
    private final TranslationLoader listener;

    public ChatTagParser(SmileyTagInfo tagInfo, TranslationLoader listener, ProfileSession profile) {
        super(profile);
        this.tagInfo = tagInfo;
        this.listener = listener;
    }

    @Override
    public String strip(String stringWithTag) {
        // A token whose inside is just ":" splits to an empty array, which yields an empty string.
        String[] args = stringWithTag.substring(2, stringWithTag.length() - 2).split(":");
        if (args.length > 0) {
            SmileLinkSpan span = new SmileLinkSpan(args, tagInfo, getProfile());
            if (span.isDnr()) {
                // With a null listener, spans with isDnr true are not loaded here, but their
                // description is still returned.
                if (listener != null)
                    listener.loadIfAbsent(span, "\u2014\u2014\u2014");
            } else
                getProfile().getTranslationCache().getConcurrentLoader().loadIfAbsent(span, "\u2014\u2014\u2014");
            return String.format("<c0>%s</c>", span.getDescription());
        }
        return "";
    }
}
