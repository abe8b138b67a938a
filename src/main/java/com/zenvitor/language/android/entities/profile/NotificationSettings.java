/*
 * Reads and writes a notification-settings JSON section: a LessonProgress value under "notify",
 * two integers under "notifyWithVibration" and "signingScreen", and a string under
 * "notifySoundMelody". Static descriptors pair each key with the value given alongside it, and
 * every instance shares them. The constructor then binds per-instance converters that get and set
 * values on this object's JSON. Instances come only from parse.
 */
package com.zenvitor.language.android.entities.profile;

import org.json.JSONObject;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.entities.profile.converters.LessonProgressConverter;
import com.zenvitor.language.android.entities.profile.converters.IntegerField;
import com.zenvitor.language.android.entities.profile.converters.ProfileBinder;
import com.zenvitor.language.android.entities.profile.converters.IntegerConverter;
import com.zenvitor.language.android.entities.profile.converters.StringPropertyField;
import com.zenvitor.language.android.entities.profile.converters.StringValueField;
import com.zenvitor.language.android.help_classes.AppLogger;

public class NotificationSettings extends ProfileBase {
    /**
     * Static and shared by all instances. Each instance reads and writes through the converters
     * that the constructor builds from these descriptors.
     */
    private static final ProfileBinder<LessonProgress> notifySetting = new ProfileBinder<>("notify", LessonProgress.createDefault());
    private static final IntegerField notifyVibrationFlag = intField("notifyWithVibration", 1);
    private static final IntegerField signingScreenFlag = intField("signingScreen", 0);
    private static final StringValueField notifySoundSetting = stringField("notifySoundMelody", "sp0");

    private LessonProgressConverter notifyState;
    private IntegerConverter vibrationProperty;
    private IntegerConverter signingScreenProperty;
    private StringPropertyField soundMelodyProperty;

    private NotificationSettings(JSONObject json) {
        super(json);
        notifyState = new LessonProgressConverter(notifySetting, this);
        vibrationProperty = intProperty(notifyVibrationFlag);
        signingScreenProperty = intProperty(signingScreenFlag);
        soundMelodyProperty = stringProperty(notifySoundSetting);
    }

    public static NotificationSettings parse(String value) {
        // Null or empty text, and text that fails to parse (which is logged), both give settings
        // over a new empty JSON object, so callers never get null.
        if (!StringUtils.isEmpty(value)) {
            try {
                return new NotificationSettings(new JSONObject(value));
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
        }
        return new NotificationSettings(new JSONObject());
    }

    public LessonProgress getNotify() {
        return notifyState.getValue();
    }

    public void setNotify(LessonProgress value) {
        notifyState.setValue(value);
    }

    /**
     * The value is unboxed, so the bound value must be an Integer.
     */
    public int getVibration() {
        return vibrationProperty.getValue();
    }

    public void setVibration(int value) {
        vibrationProperty.setValue(value);
    }

    public String getSoundMelody() {
        return soundMelodyProperty.getValue();
    }

    public void setSoundMelody(String value) {
        soundMelodyProperty.setValue(value);
    }

    public int getSigningScreen() {
        // Unboxed like getVibration, so it has the same need for an Integer value.
        return signingScreenProperty.getValue();
    }

    public void setSigningScreen(int value) {
        signingScreenProperty.setValue(value);
    }

}
