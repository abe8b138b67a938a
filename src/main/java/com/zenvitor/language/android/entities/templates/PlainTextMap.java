/*
 * Flat string template: parsing unescapes each level-1 value into entries, serializing escapes
 * each value back, and iteration walks the live entries.
 */
package com.zenvitor.language.android.entities.templates;

import com.zenvitor.android.common.data.dispatch.Dispatcher;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.ParamsSerializer;

import java.util.Iterator;
import java.util.Map;

public class PlainTextMap extends TemplateBase<String> implements Iterable<Map.Entry<String, String>> {

    public static PlainTextMap create(Dispatcher dispatcher, String content) {
        return attach(new PlainTextMap(), dispatcher, content);
    }

    @Override
    public Iterator<Map.Entry<String, String>> iterator() {
        // The iterator is over the backing HashMap, so order is unspecified and removing through
        // it removes the entry.
        return entries.entrySet().iterator();
    }

    @Override
    protected void fillLevel(Map<String, String> entryMap, int lvl) {
        // Content at any other level leaves entries unchanged.
        if(lvl == 1) {
            for (Map.Entry<String, String> entry : entryMap.entrySet())
                entries.put(entry.getKey(), ParamsSerializer.unescape(entry.getValue()));
        }
    }

    @Override
    protected void fillTree(Map<String, String> entryMap, int lvl, ChatEnums.FullMode mode) {
        // Values are escaped here because fillLevel unescapes them on the way in.
        for(Map.Entry<String, String> entry : entries.entrySet())
            entryMap.put(entry.getKey(), ParamsSerializer.escape(entry.getValue()));
    }
}
