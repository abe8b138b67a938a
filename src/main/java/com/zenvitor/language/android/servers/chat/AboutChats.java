/*
 * Maps a fixed set of chat codes to a pair of string resource ids, a short and a long about text,
 * built once in the static initializer. isAboutChat tells whether a code has such an entry.
 * applySmiles copies text into a SpannableStringBuilder and has SpanFormatter replace each match
 * of the smile tag pattern with a span from SmileSpanFactory.
 */
package com.zenvitor.language.android.servers.chat;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.chat.conversation.CodeSets;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.smiles.SmileSpanFactory;

import java.util.HashMap;
import java.util.Map;

public class AboutChats extends CodeSets {

    /**
     * Filled only in the static block and keyed by the chat code as a string, so the codes must
     * match exactly, for example "1001" but not "01001".
     */
    private static final Map<String, AboutBuilder> aboutTexts;

    static {
        // One builder instance is stored under both "2112" and "10", so those two chats share the
        // same short and long texts.
        AboutBuilder AboutBuilder = new AboutBuilder()
                .withLongText(R.string.mirror_about_long)
                .withShortText(R.string.mirror_about_short);
        aboutTexts = new HashMap<String, AboutBuilder>();
        aboutTexts.put("2112", AboutBuilder);
        aboutTexts.put("10", AboutBuilder);
        aboutTexts.put("1001", new AboutBuilder()
                .withLongText(R.string.feedback_about_long2)
                .withShortText(R.string.feedback_about_short)
        );
        aboutTexts.put("1002", new AboutBuilder()
                .withLongText(R.string.hp_guide_about_long)
                .withShortText(R.string.hp_guide_about_short)
        );
        aboutTexts.put("1000", new AboutBuilder()
                .withLongText(R.string.news_about_long)
                .withShortText(R.string.news_about_short)
        );
        aboutTexts.put("1911", new AboutBuilder()
                .withLongText(R.string.police_about_long)
                .withShortText(R.string.police_about_short)
        );
    }

    /**
     * Whether the code is one of the chats above that come with an about text.
     */
    public static boolean isAboutChat(String code) {
        // HashMap.containsKey returns false for a null code or for any code not put in the static
        // block.
        return aboutTexts.containsKey(code);
    }

    public static Spannable applySmiles(CharSequence value) {
        // The input is copied into a new builder, so the caller's CharSequence is left without
        // spans and the returned Spannable carries them.
        SpannableStringBuilder spanText = new SpannableStringBuilder(value);
        SpanFormatter.applySpans(spanText, SmileSpanFactory.SMILE_TAG_PATTERN, new SmileSpanFactory());
        return spanText;
    }

    /**
     * The two ids stay 0 until the with-methods set them, and those methods are private, so only
     * AboutChats can fill an instance in.
     */
    public static class AboutBuilder {
        private int shortTextId;
        private int longTextId;

        private AboutBuilder withShortText(int textId) {
            this.shortTextId = textId;
            return this;
        }

        private AboutBuilder withLongText(int textId) {
            this.longTextId = textId;
            return this;
        }
    }
}
