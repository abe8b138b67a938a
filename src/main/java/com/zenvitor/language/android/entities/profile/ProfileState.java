/*
 * A ProfileBase with no fields of its own, built only through fromJson from JSON text.
 */
package com.zenvitor.language.android.entities.profile;

import org.json.JSONObject;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.help_classes.AppLogger;

public class ProfileState extends ProfileBase {
    /**
     * Used for empty or unparsable input. It relies on ProfileBase's no-argument constructor
     * instead of passing an empty JSONObject.
     */
    private ProfileState() {
    }

    private ProfileState(JSONObject data) {
        super(data);
    }

    static public ProfileState fromJson(String jsonContent) {
        if(!StringUtils.isEmpty(jsonContent)){
            try {
                JSONObject data = new JSONObject(jsonContent);
                return new ProfileState(data);
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
        }
        return new ProfileState();
    }
}
