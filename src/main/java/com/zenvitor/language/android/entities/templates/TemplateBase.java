/*
 * Base for text templates kept as a map of named entries, using ":" and "?" as separators. parse
 * reads the revision and, when supported, hands the parsed key-value map to fillLevel; serialize
 * gathers extras and fillTree output and writes them at getDepth.
 */
package com.zenvitor.language.android.entities.templates;

import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.ParamsSerializer;
import com.zenvitor.language.android.entities.settings.ParametersBase;

import java.util.HashMap;
import java.util.Map;

public abstract class TemplateBase<T> extends ParametersBase {
    private static final ParamsSerializer serializer = new ParamsSerializer(":", "?");
    protected final Map<String, T> entries = new HashMap<>();

    @Override
    protected ParamsSerializer getSeparators() {
        return serializer;
    }

    public int getDepth() {
        return 1;
    }

    @Override
    protected void reset() {
    }

    @Override
    public String serialize(int lvl, ChatEnums.FullMode mode) {
        Map<String, String> entryMap = new HashMap<>();
        addExtras(entryMap, lvl, mode);
        fillTree(entryMap, lvl, mode);
        return ParamsSerializer.serialize(getDepth(), entryMap, lvl);
    }

    @Override
    protected void parse(String content) {
        setVersion(getSeparators().parseRevision(content));
        // entries are read only for revisions this template supports
        if(getVersion() <= getDepth()) {
            // With the default depth of 1, revision 1 is read at level 1, while revision 2 only
            // sets the version and adds no entries.
            fillLevel(getSeparators().parse(content), getVersion());
        }
    }

    protected void fillLevel(Map<String, String> entryMap, int lvl) {

    }

    protected void fillTree(Map<String, String> entryMap, int lvl, ChatEnums.FullMode mode) {

    }
}
