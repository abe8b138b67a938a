/*
 * Turns stored PresetData into the matching Preset2 subclass, one per handled ContentSource:
 * CATEGORY, COURSE, PLAYLIST or GAME.
 */
package com.zenvitor.language.android.entities.builders;

import com.zenvitor.language.android.entities.Category;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.Course;
import com.zenvitor.language.android.entities.GameProfile;
import com.zenvitor.language.android.entities.PlaylistProfile;
import com.zenvitor.language.android.entities.Preset2;
import com.zenvitor.language.android.entities.PresetData;

public class PresetBuilder extends Builder<PresetData, Preset2> {

    public Preset2 build(PresetData from)
    {
        if (from == null)
            return null;

        // Checked before the type switch, so a format above 1 throws UnsupportedOperationException
        // even for a type that would have returned null.
        if(from.getFormat() > 1)
            throw new UnsupportedOperationException(String.format("Preset Builder can't generate preset with more fresh protocol version (%d) then current (%d)", from.getFormat(), 1));

        Preset2 entity = null;
        // The preset type is an ordinal index into ContentSource; a negative or too-large value
        // throws ArrayIndexOutOfBoundsException, and any unhandled source leaves the result null.
        switch (ChatEnums.ContentSource.values()[from.getPresetType()])
        {
            case CATEGORY:
                entity = new Category(from);
                break;

            case COURSE:
                entity = new Course(from);
                break;

            case PLAYLIST:
                entity = new PlaylistProfile(from);
                break;

            case GAME:
                entity = new GameProfile(from);
                break;
        }

        return entity;
    }

}
