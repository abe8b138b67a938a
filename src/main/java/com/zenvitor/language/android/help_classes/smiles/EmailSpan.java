package com.zenvitor.language.android.help_classes.smiles;

import android.text.style.URLSpan;

/**
 * Link over an e-mail address; a click opens a mail app addressed to it ("mailto:" URL).
 */
public class EmailSpan extends URLSpan {
    public EmailSpan(String address) {
        super("mailto:" + address);
    }
}
