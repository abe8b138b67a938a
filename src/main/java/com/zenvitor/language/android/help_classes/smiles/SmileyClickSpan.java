/*
 * Clickable span that passes the string fixed at construction to an optional listener; onClick
 * reads the field on each click, so setCallback can come later.
 */
package com.zenvitor.language.android.help_classes.smiles;

import android.text.style.ClickableSpan;
import android.view.View;

public class SmileyClickSpan extends ClickableSpan {

    private final String text;
    private OnTextClickListener callback;

    public SmileyClickSpan(String text) {
        this.text = text;
    }

    public SmileyClickSpan setCallback(OnTextClickListener callback){
        this.callback = callback;
        return this;
    }

    @Override
    public void onClick(View widget) {
        // With no callback set, clicks do nothing.
        if (callback != null)
            callback.onTextClicked(this.text);
    }

    public interface OnTextClickListener {
        void onTextClicked(String text);
    }
}
