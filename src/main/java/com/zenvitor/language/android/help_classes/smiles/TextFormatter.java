/*
 * Converts a String into a CharSequence for display; IDENTITY returns the input String itself
 * unchanged.
 */
package com.zenvitor.language.android.help_classes.smiles;

public abstract class TextFormatter {
    public static final TextFormatter IDENTITY = new TextFormatter() {
        @Override
        public CharSequence format(String text) {
            return text;
        }
    };

    public abstract CharSequence format(String str);
}
