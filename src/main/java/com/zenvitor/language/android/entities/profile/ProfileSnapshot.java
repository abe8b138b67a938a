/*
 * Wraps parsed JSON as a ProfileBase with no fields of its own. fromJson is the only way to build
 * one; empty or unparsable text gives an empty snapshot, and parse errors are logged.
 */
package com.zenvitor.language.android.entities.profile;

import org.json.JSONObject;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.help_classes.AppLogger;

public class ProfileSnapshot extends ProfileBase {
    private ProfileSnapshot(JSONObject data)
    {
        super(data);
    }

    static public ProfileSnapshot fromJson(String jsonContent) {
        if(!StringUtils.isEmpty(jsonContent)){
            try {
                JSONObject data = new JSONObject(jsonContent);
                return new ProfileSnapshot(data);
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
        }
        return new ProfileSnapshot(new JSONObject());
    }
}
