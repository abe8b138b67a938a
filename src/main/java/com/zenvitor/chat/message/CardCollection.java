/*
 * Holds image attachments parsed by key from a JSON object through JsonMapCollection, with "def"
 * as the current key; when that key is missing, getOrDefault, and so getFirst, returns
 * ImageAttachment.EMPTY instead of null.
 */
package com.zenvitor.chat.message;

import org.json.JSONObject;

public class CardCollection extends JsonMapCollection<ImageAttachment> {
    public CardCollection() {
        super();
    }

    public CardCollection(JSONObject json) {
        super(json);
    }

    @Override
    protected ImageAttachment parseItem(final JSONObject json) {
        return toImageAttachment(json);
    }

    protected ImageAttachment toImageAttachment(final JSONObject json) {
        return ImageAttachment.fromJson(json);
    }

    @Override
    protected String getKey() {
        return "def";
    }

    @Override
    protected ImageAttachment createDefault() {
        return getEmpty();
    }

    protected ImageAttachment getEmpty() {
        return ImageAttachment.EMPTY;
    }

    /** The "def" card, or ImageAttachment.EMPTY. */
    public ImageAttachment getFirst() {
        return getOrDefault();
    }
}
