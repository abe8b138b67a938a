/*
 * Extends the extras with an EntityType and a type-specific parameters object. readExtras reads
 * "Type" as an ordinal, defaulting to NONE, then has ItemFactory build the parameters object for
 * that type from the "Params" text, or from an empty string when that key is absent.
 * buildExtrasMap writes both back once loaded. reset sets the hint type to AUDIO.
 */
package com.zenvitor.language.android.entities;

import com.zenvitor.android.common.data.EnumCache;
import com.zenvitor.language.android.entities.preferences.Tag;
import com.zenvitor.language.android.entities.settings.ItemFactory;
import com.zenvitor.language.android.entities.settings.ParametersBase;

import java.util.Map;

public class TypedEntity extends TextEntity2 implements EntityMarker {

    public enum EntityType { NONE, GAME }

    protected TypedEntity() {}

    public TypedEntity(int id, int parent_id, int object_type, int array_pos, int status, int sort_order,
                       String name, String name2, String title, String modifier, String title2, String comments,
                       int flags, String params, String in_params, String extras) {
        super(id, parent_id, object_type, array_pos, status, sort_order, name, name2, title, modifier, title2, comments, flags, params, in_params, extras);
    }

    @Override
    protected Map<String, String> buildExtrasMap(int iOffset, ChatEnums.FullMode fullMode) {
        Map<String, String> params = super.buildExtrasMap(iOffset, fullMode);
        // When nothing is loaded, no Type or Params keys are added.
        if (isLoaded()) {
            // Stored as an ordinal: GAME is written as "1" and read back through values()[1].
            params.put("Type", String.valueOf(((EntityType)getValue(TypedEntity.ExtraKey.Type)).ordinal()));
            // The cast expects the stored parameters object to be a ParametersBase. Its text goes
            // one level deeper, at iOffset + 1.
            params.put("Params", ((ParametersBase) getValue(TypedEntity.ExtraKey.Params)).serialize(iOffset + 1, fullMode));
        }
        return params;
    }

    @Override
    protected void readExtras(Map<String, String> map, EnumCache<ExtraKey>.Storage slot) {
        super.readExtras(map, slot);
        EntityType entityType;
        if (map.containsKey("Type")) {
            // Non-numeric text throws NumberFormatException, and an ordinal outside EntityType,
            // such as "2", throws ArrayIndexOutOfBoundsException.
            entityType = EntityType.values()[Integer.parseInt(map.get("Type"))];
        } else {
            entityType = EntityType.NONE;
        }
        slot.put(ExtraKey.Type, entityType);

        // Built even when "Params" is absent, using empty text, so the Params slot always gets an
        // entry once parsing succeeds.
        Tag params = ItemFactory.create(this, map.containsKey("Params")
                ? map.get("Params")
                : "",
                entityType);
        slot.put(TypedEntity.ExtraKey.Params, params);
    }

    @Override
    protected void reset() {
        super.reset();
        setType(ChatEnums.HintType.AUDIO.ordinal());
    }
}
