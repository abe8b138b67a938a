/*
 * Holds TextVariants by key under the "def" current key and falls back to TextVariants.EMPTY;
 * there is only the default constructor, so every instance starts empty and is filled by putItem
 * or setCurrent.
 */
package com.zenvitor.chat.message;

import org.json.JSONObject;

public class OptionCollection extends JsonMapCollection<TextVariants> {
    @Override
    protected TextVariants parseItem(final JSONObject json) {
        return toTextVariants(json);
    }

    protected TextVariants toTextVariants(final JSONObject json) {
        return TextVariants.fromJson(json);
    }

    @Override
    protected TextVariants createDefault() {
        return getEmpty();
    }

    protected TextVariants getEmpty() {
        return TextVariants.EMPTY;
    }

    @Override
    protected String getKey() {
        return "def";
    }
}
