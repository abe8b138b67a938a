/*
 * Maps a list of ImageInfo to and from a JSON array in the profile. ListConverter does the
 * looping; readItem and writeItem only pass through to readImageInfo and writeImageInfo, which
 * subclasses can override to change the per-element format.
 */
package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.language.android.entities.profile.ProfileBase;
import com.zenvitor.language.android.help_classes.ImageInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageInfoListConverter extends ListConverter<ImageInfo, ProfileBinder<List<ImageInfo>>> {

    public ImageInfoListConverter(ProfileBinder<List<ImageInfo>> field, ProfileBase profile) {
        super(field, profile);
    }

    @Override
    protected ImageInfo readItem(JSONArray jar, int index) {
        return readImageInfo(jar, index);
    }

    @Override
    protected Object writeItem(ImageInfo source) throws JSONException {
        return writeImageInfo(source);
    }

    protected Object writeImageInfo(ImageInfo source) throws JSONException {
        return source.toJson();
    }

    protected ImageInfo readImageInfo(JSONArray jar, int index) {
        // optJSONObject gives null for an index out of range or not holding a JSON object, and
        // fromJson decides what that becomes; a null result is then dropped by ListConverter.load.
        JSONObject jobj = jar.optJSONObject(index);
        return ImageInfo.fromJson(jobj);
    }
}
