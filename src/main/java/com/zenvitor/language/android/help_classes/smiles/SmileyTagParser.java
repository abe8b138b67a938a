/*
 * Strips two characters from each end, splits on ':' and returns the second part, else the first,
 * else an empty string; "[|a:b|]" gives "b" and "[|a|]" gives "a".
 */
package com.zenvitor.language.android.help_classes.smiles;

import com.zenvitor.android.common.help_classes.spans.TagStripper;

public class SmileyTagParser implements TagStripper {
    @Override
    public String strip(String stringWithTag) {
        String[] data = stringWithTag.substring(2, stringWithTag.length() - 2).split(":");
        if (data.length > 1)
            return data[1];
        else if (data.length > 0)
            return data[0];
        else
            return "";
    }
}
