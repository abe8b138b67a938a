/*
 * A preset whose reset marks it with the PRESET_PROFILE level after the base reset; create and
 * createCopy both go through initialize on a fresh instance.
 */
package com.zenvitor.language.android.entities;

public class PresetProfile extends Preset {
    protected PresetProfile() {
    }

    public PresetProfile(TypedEntity2 owner) {
        super(owner);
    }

    @Override
    protected VersionedEntity2 createCopy() {
        PresetProfile copy = create();
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void reset() {
        super.reset();

        setType(ChatEnums.PresetLevel.PRESET_PROFILE.ordinal());
    }

    public static PresetProfile create() {
        return initialize(new PresetProfile());
    }
}
