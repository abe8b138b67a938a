/*
 * Adds caption settings to the extras under the "Word" key. readExtras loads the settings from
 * that text when present, or with the single-argument load otherwise. buildExtrasMap writes them
 * back. reset marks the hint type as WORD.
 */
package com.zenvitor.language.android.entities;

import com.zenvitor.android.common.data.EnumCache;
import com.zenvitor.language.android.entities.settings.CaptionSettings;
import com.zenvitor.language.android.entities.settings.ParametersBase;

import java.util.Map;

public class WordEntity extends TextEntity2 {

    protected WordEntity() {}

    public WordEntity(int id, int parent_id, int object_type, int array_pos, int status, int sort_order,
                      String name, String name2, String title, String modifier, String title2, String comments,
                      int flags, String params, String in_params, String extras) {
        super(id, parent_id, object_type, array_pos, status, sort_order, name, name2, title, modifier, title2, comments, flags, params, in_params, extras);
    }

    @Override
    protected void reset() {
        super.reset();
        setType(ChatEnums.HintType.WORD.ordinal());
    }

    @Override
    protected Map<String, String> buildExtrasMap(int iOffset, ChatEnums.FullMode fullMode) {
        Map<String, String> params = super.buildExtrasMap(iOffset, fullMode);
        // readExtras always fills Options, so after parsing this reads a settings object. Its text
        // is nested one level deeper, at iOffset + 1.
        params.put("Word", ((ParametersBase) getValue(WordEntity.ExtraKey.Options)).serialize(iOffset + 1, fullMode));
        return params;
    }

    @Override
    protected void readExtras(Map<String, String> map, EnumCache<ExtraKey>.Storage slot) {
        super.readExtras(map, slot);

        // An absent "Word" key still yields settings through the single-argument load, so the
        // Options slot is never left empty.
        CaptionSettings captionSettings = map.containsKey("Word")
                ? CaptionSettings.load(this, map.get("Word"))
                : CaptionSettings.load(this);
        slot.put(ExtraKey.Options, captionSettings);
    }
}
