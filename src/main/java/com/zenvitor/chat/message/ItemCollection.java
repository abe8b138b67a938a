/*
 * Holds LocalizedTitle entries parsed by key from a JSON object, and a null object gives an empty
 * collection. createDefault is not overridden, so getOrDefault gives null when the key from getKey
 * is absent.
 */
package com.zenvitor.chat.message;

import com.zenvitor.android.common.data.text.LocalizedTitle;

import java.util.Map;

import org.json.JSONObject;

public class ItemCollection extends JsonMapCollection<LocalizedTitle> {
    public ItemCollection(JSONObject json) {
        super(json);
    }

    @Override
    protected LocalizedTitle parseItem(final JSONObject json) {
        return toDataItem(json);
    }

    protected LocalizedTitle toDataItem(final JSONObject json) {
        return new LocalizedTitle(json);
    }

    /** The titles by language. */
    public Map<String, LocalizedTitle> getEntries() {
        return getItems();
    }

    @Override
    protected String getKey() {
        return "";
    }
}
