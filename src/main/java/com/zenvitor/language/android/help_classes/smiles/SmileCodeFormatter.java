/*
 * Tag stripper that replaces a tag with the registry's description for it.
 */
package com.zenvitor.language.android.help_classes.smiles;

import com.zenvitor.android.common.help_classes.spans.TagStripper;

public class SmileCodeFormatter implements TagStripper {
    @Override
    public String strip(String tag) {
        return SmileyRegistry.INSTANCE.getDescription(tag);
    }
}
