/*
 * Base for parameter templates that build their text from a key-value map: serialize gathers
 * extras, then subclass entries from fillTree, and writes them at depth 1 unless getDepth is
 * overridden.
 */
package com.zenvitor.language.android.entities.templates;

import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.ParamsSerializer;
import com.zenvitor.language.android.entities.settings.ParametersBase;

import java.util.HashMap;
import java.util.Map;

public abstract class PipeTemplateBase extends ParametersBase {
    private static final ParamsSerializer pipeSeparators = new ParamsSerializer(":", "|");

    public int getDepth() {
        return 1;
    }

    @Override
    public String serialize(int lvl, ChatEnums.FullMode mode) {
        Map<String, String> entryMap = new HashMap<>();
        // Extras go in first, so an entry from fillTree with the same key replaces the extra in
        // the map.
        addExtras(entryMap, lvl, mode);
        fillTree(entryMap, lvl, mode);
        return ParamsSerializer.serialize(getDepth(), entryMap, lvl);
    }

    protected void fillTree(Map<String, String> entryMap, int lvl, ChatEnums.FullMode mode) {

    }

}
