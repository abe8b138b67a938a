/*
 * Replaces any tag, whatever its content, with one fixed marked-up blank.
 */
package com.zenvitor.language.android.help_classes.smiles;

import com.zenvitor.android.common.help_classes.spans.TagStripper;

public class PlaceholderFormatter implements TagStripper {
    @Override
    public String strip(String tag) {
        return "<c0>_____</c>";
    }
}
