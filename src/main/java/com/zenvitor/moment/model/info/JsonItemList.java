/*
 * Wraps a JSON object whose "items" array becomes a typed list, cached after the first successful
 * parse. getItems converts the array through the ParserProvider's ListFactory via
 * JsonUtils.toList, while parseItems copies the raw array elements with an unchecked cast. Both
 * methods fill the same items cache, so whichever runs first decides what the other returns.
 */
package com.zenvitor.moment.model.info;

import java.util.ArrayList;
import java.util.List;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.moment.data.address.ParserProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonItemList<T> extends JsonWrapper {
    public JsonItemList(JSONObject json, ParserProvider<T> provider) {
        super(json);
        itemParser = provider;
    }

    private final ParserProvider<T> itemParser;
    private List<T> items;

    public List<T> getItems() {
        if (items == null)
            items = JsonUtils.toList(parseJsonArray("items"), itemParser.getParser());
        return items;
    }

    public List<T> parseItems() {
        if (items == null) {
            JSONArray array = parseJsonArray("items");
            // A missing array returns null without caching, so a later call tries again.
            if (array == null)
                return null;
            items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++)
                try {
                    // No type check happens here; a wrong element type surfaces only where the
                    // caller uses the element as T.
                    items.add((T) array.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
        return items;
    }
}
