/*
 * Holds video attachments by key from a JSON object, with "def" as the current key; a null object
 * gives an empty collection, and a missing "def" makes getOrDefault return VideoAttachment.EMPTY.
 */
package com.zenvitor.chat.message;

import org.json.JSONObject;

public class ViewCollection extends JsonMapCollection<VideoAttachment> {
    public ViewCollection() {
        super();
    }

    public ViewCollection(JSONObject json) {
        super(json);
    }

    @Override
    protected VideoAttachment parseItem(final JSONObject json) {
        return toVideoAttachment(json);
    }

    protected VideoAttachment toVideoAttachment(final JSONObject json) {
        return VideoAttachment.fromJson(json);
    }

    @Override
    protected String getKey() {
        return "def";
    }

    @Override
    protected VideoAttachment createDefault() {
        return getEmpty();
    }

    protected VideoAttachment getEmpty() {
        return VideoAttachment.EMPTY;
    }
}
