/*
 * One smiley definition: its code, aliases, category and asset name, with the text shown for it
 * fixed at construction.
 */
package com.zenvitor.language.android.help_classes.smiles;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class Smile {

    private static int NO_CODEPOINT = -1;

    public final String code;
    public final String[] aliases;
    public final int category;
    public final String assetName;
    public final String displayText;

    public Smile(String smileCode, int categoryId, String asset, int codepoint, String... aliases) {
        this.aliases = aliases;
        code = smileCode;
        category = categoryId;
        assetName = asset;

        // A real code point becomes its characters, so 0x1F600 gives a two-char surrogate pair. -1
        // falls back to the first alias, or "" when there are no aliases.
        if (codepoint != NO_CODEPOINT) {
            displayText = new String(Character.toChars(codepoint));
        } else {
            displayText = aliases.length > 0 ? aliases[0] : "";
        }
    }

    public Drawable loadDrawable(Context context, int resizeTo) {
        return SmileyRegistry.INSTANCE.getDrawable(context, this, resizeTo);
    }

}
