/*
 * Maps one profile field to a ProfileSnapshot stored as its toString() text. load parses the raw
 * string with ProfileSnapshot.fromJson, validate writes the text through set and persist writes it
 * through put.
 */
package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.language.android.entities.profile.ProfileBase;
import com.zenvitor.language.android.entities.profile.ProfileSnapshot;

public class StringConverter extends ProfileField {
    @Override
    protected Object load(ProfileBase p) {
        return this.readValue(p);
    }

    @Override
    protected boolean validate(Object o, ProfileBase p) {
        return this.writeValue((ProfileSnapshot)o, p);
    }

    @Override
    protected boolean persist(Object o, ProfileBase p) {
        return this.writeValueRaw((ProfileSnapshot)o, p);
    }

    public StringConverter(ProfileBinder binder, ProfileBase p) {
        super(binder, p);
    }

    protected boolean writeValue(ProfileSnapshot value, ProfileBase p) {
        p.set(getSourceKey(), value.toString());
        return true;
    }

    protected boolean writeValueRaw(ProfileSnapshot value, ProfileBase p) {
        p.put(getSourceKey(), value.toString());
        return true;
    }

    /**
     * Unlike JsonConverter, no empty default is substituted: the raw string goes straight to
     * fromJson.
     */
    protected ProfileSnapshot readValue(ProfileBase p) {
        return ProfileSnapshot.fromJson(p.getRawString(getSourceKey()));
    }
}
