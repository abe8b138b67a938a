/*
 * Turns smile tags into image spans sized to a text pixel size, and holds the patterns that text
 * code uses to find smileys. getSmilePattern builds one regex from every alias of every registered
 * smiley and keeps it for the rest of the process.
 */
package com.zenvitor.language.android.help_classes.smiles;

import android.text.style.ImageSpan;

import com.zenvitor.android.common.help_classes.spans.EmojiSpan;
import com.zenvitor.android.common.help_classes.spans.SpanProvider;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class SmileSpanFactory implements SpanProvider {

    private static Pattern cachedSmilePattern;

    /**
     * Case-insensitive, so "<s#012>" also matches, and exactly three digits are required.
     */
    public static final Pattern SMILE_TAG_PATTERN = Pattern.compile("<S#\\d{3}>", Pattern.CASE_INSENSITIVE);
    /**
     * Matches a single line only when it holds no smile tag, so "hi" matches and "hi <S#001>" does
     * not.
     */
    public static final Pattern PLAIN_TEXT_PATTERN = Pattern.compile("^(?!.*(<S#\\d{3}>)).*$", Pattern.CASE_INSENSITIVE);
    public static final Pattern SPACE_PATTERN = Pattern.compile(" ");
    // The names the text cells use: a smile tag, and the single character a small smile takes.
    public static final Pattern PATTERN = SMILE_TAG_PATTERN;
    public static final Pattern SMALL_PATTERN = SPACE_PATTERN;

    /**
     * Pixel size that smiley drawables are resized to.
     */
    private final int textSize;

    public static Pattern getSmiles() {
        return getSmilePattern();
    }

    /**
     * Synchronized so that concurrent first callers build the pattern only once. Nothing here
     * resets the cache, so smileys registered later are not included.
     */
    public static synchronized Pattern getSmilePattern() {
        if (cachedSmilePattern == null) {
            StringBuilder pattern = new StringBuilder();
            List<String> aliases = new ArrayList<>();
            for (Smile smile : SmileyRegistry.INSTANCE.smileys) {
                for (String sort : smile.aliases) {
                    aliases.add(sort);
                }
            }
            Collections.sort(aliases, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return b.length() - a.length();
                }
            });
            for (String sort : aliases) {
                // Aliases are quoted so their characters match literally. Alternation tries
                // longer aliases first, so a longer alias wins over a shorter one it starts
                // with.
                pattern.append(Pattern.quote(sort)).append("|");
            }
            pattern.delete(pattern.length() - 1, pattern.length());
            cachedSmilePattern = Pattern.compile(pattern.toString());
        }
        return cachedSmilePattern;
    }

    public SmileSpanFactory() {
        // The default size is read from resources on each construction.
        this(ProgramAccess.getContext().getResources().getDimensionPixelSize(R.dimen.text_18));
    }

    public SmileSpanFactory(int textSize) {
        this.textSize = textSize;
    }

    @Override
    public Object createSpan(String tag) {
        ImageSpan result = null;
        // unknownSmiley is passed as the fallback; if the result is still null, no span is made
        // and null is returned.
        Smile smile = SmileyRegistry.INSTANCE.getSmileyOrDefault(
                tag,
                SmileyRegistry.INSTANCE.unknownSmiley);
        if (smile != null) {
            result = createImageSpan(smile, textSize);
        }
        return result;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    private ImageSpan createImageSpan(Smile smile, int resizeTo) {
        // The drawable is loaded and resized to textSize each time a span is created.
        return new EmojiSpan(smile.loadDrawable(ProgramAccess.getContext(), resizeTo));
    }
}
