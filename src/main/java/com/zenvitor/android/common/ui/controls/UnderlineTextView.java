/*
 * TextView that keeps its whole text underlined: applyUnderline wraps the current text in a
 * SpannableString with one UnderlineSpan over its full length and sets it back, once at
 * construction and again after every text change.
 */
package com.zenvitor.android.common.ui.controls;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class UnderlineTextView extends TextView {

    //region CONSTRUCTOR
    public UnderlineTextView(Context context) {
        this(context, null);
    }

    public UnderlineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public UnderlineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupListener();
    }
    //endregion

    //region DATA
    private boolean underlining = false;
    //endregion

    //region FUNCTION
    private void setupListener() {
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText inside applyUnderline fires afterTextChanged again; the underlining flag
                // makes that nested call return, so each change is underlined once instead of
                // recursing.
                if (underlining) return;
                applyUnderline();
            }
        });
        applyUnderline();
    }

    private void applyUnderline() {
        if (underlining) return;
        underlining = true;
        SpannableString spanString = new SpannableString(getText());
        // The span covers 0 to the text length with flags 0; on empty text it has zero length.
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        this.setText(spanString);
        underlining = false;
    }
    //endregion
}
