/*
 * Two-level text template: each entry holds a plain string or a nested pipe template, and nested
 * entries are serialized one level deeper.
 */
package com.zenvitor.language.android.entities.templates;

import com.zenvitor.android.common.data.dispatch.Dispatcher;
import com.zenvitor.language.android.entities.ChatEnums;

import java.util.Map;

public class NestedTextMap extends TemplateBase<TextNode> {

    @Override
    protected void fillLevel(Map<String, String> entryMap, int lvl) {
        // Only level-1 content is loaded; values are wrapped as read, without unescaping, so
        // nested stays null after parsing.
        if(lvl == 1) {
            for (Map.Entry<String, String> entry : entryMap.entrySet())
                entries.put(entry.getKey(), new TextNode(entry.getValue()));
        }
    }

    @Override
    protected void fillTree(Map<String, String> entryMap, int lvl, ChatEnums.FullMode mode) {
        // Nested templates are written at lvl + 1: a map serialized at level 1 serializes its
        // nested entries at level 2.
        final int nestedLevel = lvl + 1;
        for(Map.Entry<String, TextNode> entry : entries.entrySet()) {
            TextNode textNode = entry.getValue();
            if(textNode.nested == null)
                entryMap.put(entry.getKey(), textNode.value);
            else
                entryMap.put(entry.getKey(), textNode.nested.serialize(nestedLevel, mode));
        }
    }

    public static NestedTextMap create(Dispatcher dispatcher, String content) {
        return attach(new NestedTextMap(), dispatcher, content);
    }


}
