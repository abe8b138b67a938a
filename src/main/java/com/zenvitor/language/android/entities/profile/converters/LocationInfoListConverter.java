/*
 * Converts a list of LocationInfo to and from a JSON array, leaving iteration, defaults and error
 * logging to ListConverter. Each element is written with its own toJson and read with
 * LocationInfo.fromJson, through overridable hooks.
 */
package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.language.android.entities.profile.ProfileBase;
import com.zenvitor.language.android.help_classes.LocationInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationInfoListConverter extends ListConverter<LocationInfo, ProfileBinder<List<LocationInfo>>> {

    public LocationInfoListConverter(ProfileBinder<List<LocationInfo>> field, ProfileBase profile) {
        super(field, profile);
    }


    @Override
    protected LocationInfo readItem(JSONArray jar, int index) {
        return readLocationInfo(jar, index);
    }

    @Override
    protected Object writeItem(LocationInfo source) throws JSONException {
        return writeLocationInfo(source);
    }

    protected Object writeLocationInfo(LocationInfo source) throws JSONException {
        return source.toJson();
    }

    protected LocationInfo readLocationInfo(JSONArray jar, int index) {
        // An element that is not a JSON object is handed to fromJson as null; a null result is
        // skipped by the caller.
        JSONObject jobj = jar.optJSONObject(index);
        return LocationInfo.fromJson(jobj);
    }
}
