/*
 * Holds a message text for display, together with its raw source, a boolean flag and a formatter.
 * Setters return this, so calls can be chained. The text is never null, because setText stores ""
 * when given null. getRendered formats the text with the formatter once and caches the result.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.language.android.help_classes.smiles.TextFormatter;
import com.zenvitor.moment.data.address.TextFlag;

public class MessageText implements TextFlag {

    /**
     * Shared empty instance: calls to setText on it return it unchanged, whatever text they pass.
     */
    public static final MessageText EMPTY = new MessageText() {
        @Override
        public MessageText setText(String text) {
            // can not set text to EMPTY
            return this;
        }
    };

    private String text = "";
    private String raw;
    /**
     * Defaults to the identity formatter, so getRendered works even when setSmiles is never
     * called.
     */
    private TextFormatter smiles = TextFormatter.IDENTITY;
    private boolean flag;
    private CharSequence rendered;

    private MessageText() {
    }

    public MessageText(String raw) {
        this.raw = raw;
    }

    @Override
    public boolean isEnabled() {
        return flag;
    }

    public MessageText setFlag(boolean flag) {
        this.flag = flag;
        return this;
    }

    @Override
    public String getText() {
        return text;
    }

    public CharSequence getRendered() {
        // The result is computed only on the first call. Later setText or setSmiles calls do not
        // reset it, so they are not reflected here.
        if (rendered == null)
            rendered = smiles.format(getText());
        return rendered;
    }

    public MessageText setText(String text) {
        if (text == null)
            this.text = "";
        else
            this.text = text;
        return this;
    }

    public String getRaw() {
        return raw;
    }

    // The feed screens' names: the flag marks a translation in progress, the text is the
    // translation.

    public MessageText setTranslating(boolean translating) {
        return setFlag(translating);
    }

    public MessageText withProgress(boolean translating) {
        return setFlag(translating);
    }

    public MessageText setTranslation(String translation) {
        return setText(translation);
    }

    public MessageText withText(String translation) {
        return setText(translation);
    }

    public MessageText setSmiles(TextFormatter smiles) {
        this.smiles = smiles;
        return this;
    }
}
