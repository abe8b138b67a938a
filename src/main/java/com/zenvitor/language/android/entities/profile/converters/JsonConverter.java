/*
 * Maps one profile field, stored under getSourceKey(), to and from an AccountProfile kept as JSON.
 * load returns the parsed AccountProfile, while validate and persist both write its JSON, validate
 * through ProfileBase.set and persist through ProfileBase.put.
 */
package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.language.android.entities.profile.AccountProfile;
import com.zenvitor.language.android.entities.profile.ProfileBase;

import org.json.JSONObject;

public class JsonConverter extends ProfileField {
    @Override
    protected Object load(ProfileBase p) {
        return this.readValue(p);
    }

    @Override
    protected boolean validate(Object o, ProfileBase p) {
        // The cast throws ClassCastException when o is not an AccountProfile; persist casts the
        // same way.
        return this.writeValue((AccountProfile)o, p);
    }

    @Override
    protected boolean persist(Object o, ProfileBase p) {
        return this.writeValueRaw((AccountProfile)o, p);
    }

    public JsonConverter(ProfileBinder binder, ProfileBase p) {
        super(binder, p);
    }

    protected boolean writeValue(AccountProfile value, ProfileBase p) {
        p.set(getSourceKey(), value.getJson());
        return true;
    }

    /**
     * When no JSON object is stored under the key, this returns AccountProfile.createEmpty()
     * rather than null, so load always yields a value. Otherwise the object is turned back into
     * text and parsed by fromJson.
     */
    protected AccountProfile readValue(ProfileBase p) {
        JSONObject jo = p.getJsonObject(getSourceKey());
        if (jo != null) {
            return AccountProfile.fromJson(jo.toString());
        }

        return AccountProfile.createEmpty();
    }

    protected boolean writeValueRaw(AccountProfile value, ProfileBase p) {
        p.put(getSourceKey(), value.getJson());
        return true;
    }
}
