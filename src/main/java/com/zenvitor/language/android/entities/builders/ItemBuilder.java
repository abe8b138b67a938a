/*
 * Builds a Preset or a PresetProfile from a TypedEntity2 according to its preset level.
 */
package com.zenvitor.language.android.entities.builders;

import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.Preset;
import com.zenvitor.language.android.entities.PresetProfile;
import com.zenvitor.language.android.entities.TypedEntity2;

public class ItemBuilder extends Builder<TypedEntity2, Preset> {

    public Preset build(TypedEntity2 from)
    {
        Preset entity = null;

        // getType is used as an ordinal: values()[n] picks the n-th PresetLevel, an out-of-range
        // type throws ArrayIndexOutOfBoundsException, and levels other than the two handled return
        // null.
        switch (ChatEnums.PresetLevel.values()[from.getType()])
        {
            case PRESET_PROFILE:
                entity = new PresetProfile(from);
                break;

            case PRESET:
                entity = new Preset(from);
                break;
        }

        return entity;
    }

}
