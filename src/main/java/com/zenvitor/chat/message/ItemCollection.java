package com.zenvitor.chat.message;

import com.zenvitor.android.common.json.models.DataItem;

import org.json.JSONObject;

/**
 * Data items with no createDefault override, so getOrDefault returns null when the current key is
 * absent.
 */
public class ItemCollection extends JsonMapCollection<DataItem> {
    /**
     * A null JSON yields an empty map.
     */
    public ItemCollection(JSONObject json) {
        super(json);
    }

    @Override
    protected DataItem parseItem(final JSONObject json) {
        return toDataItem(json);
    }

    protected DataItem toDataItem(final JSONObject json) {
        return new DataItem(json);
    }

    @Override
    protected String getKey() {
        return "";
    }
}
