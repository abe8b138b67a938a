/*
 * Smiley with no code point, so its display text is its first alias.
 */
package com.zenvitor.language.android.help_classes.smiles;

public class TextSmile extends Smile{

    public TextSmile(String code, int categoryId, String assetFile, String... aliases) {
        super(code, categoryId, assetFile, -1, aliases);
    }
}
