/*
 * Holds notification, banner, script-mode and binding settings in a JSON-backed profile created
 * through fromJson. Static descriptors declare each key once for the class. The constructor binds
 * per-instance converters to them after super has taken the JSON object, and the public accessors
 * read and write through those converters. The payloads and the vocabulary bindings are map-valued
 * and use TextRefMapConverter and JsonStringField.
 */
package com.zenvitor.language.android.entities.profile;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.ref.TextRef;
import com.zenvitor.language.android.entities.profile.converters.IntegerField;
import com.zenvitor.language.android.entities.profile.converters.IntegerConverter;
import com.zenvitor.language.android.entities.profile.converters.JsonStringField;
import com.zenvitor.language.android.entities.profile.converters.TextRefMapConverter;
import com.zenvitor.language.android.entities.profile.converters.ProfileBinder;
import com.zenvitor.language.android.entities.profile.converters.StringPropertyField;
import com.zenvitor.language.android.entities.profile.converters.StringValueField;
import com.zenvitor.language.android.help_classes.AppLogger;

public class ProfileSettings2 extends ProfileBase {
    private static final ProfileBinder<Map<String, TextRef>> PAYLOADS = new ProfileBinder<>("payloads", new HashMap<String, TextRef>());
    /**
     * Sound, vibration and script mode are declared with the value 1 and the melody with "sp0",
     * while the other integer and string fields are declared with a key alone.
     */
    private static final IntegerField NOTIFY_WITH_SOUND = intField("notifyWithSound", 1);
    private static final StringValueField NOTIFY_SOUND_MELODY = stringField("notifySoundMelody", "sp0");
    private static final IntegerField NOTIFY_WITH_VIBRATION = intField("notifyWithVibration", 1);
    private static final StringValueField NEWS_UPDATE_DATE = stringField("newsUpdateDate");
    private static final ProfileBinder<Map<String, String>> VOCAB_BINDINGS = new ProfileBinder<>("vocabBindings", new HashMap<String, String>());
    private static final IntegerField SHOW_BANNERS = intField("showBanners");
    private static final IntegerField SCRIPT_MODE = intField("scriptMode", 1);
    private static final IntegerField PB_SELECTED = intField("pbSelected");

    private TextRefMapConverter payloadsProp;
    private IntegerConverter notifyWithSoundProp;
    private StringPropertyField notifySoundMelodyProp;
    private IntegerConverter notifyWithVibrationProp;
    private StringPropertyField newsUpdateDateProp;
    private JsonStringField vocabBindingsProp;
    private IntegerConverter showBannersProp;
    private IntegerConverter scriptModeProp;
    private IntegerConverter pbSelectedProp;

    private ProfileSettings2() {
        this(new JSONObject());
    }

    /**
     * The converters are created only after super(data) because each one binds to this instance.
     * The constructors are private, so instances come only from fromJson.
     */
    private ProfileSettings2(JSONObject data) {
        super(data);
        notifyWithVibrationProp = intProperty(NOTIFY_WITH_VIBRATION);
        payloadsProp = new TextRefMapConverter(PAYLOADS, this);
        notifyWithSoundProp = intProperty(NOTIFY_WITH_SOUND);
        notifySoundMelodyProp = stringProperty(NOTIFY_SOUND_MELODY);
        newsUpdateDateProp = stringProperty(NEWS_UPDATE_DATE);
        vocabBindingsProp = new JsonStringField(VOCAB_BINDINGS, this);
        showBannersProp = intProperty(SHOW_BANNERS);
        scriptModeProp = intProperty(SCRIPT_MODE);
        pbSelectedProp = intProperty(PB_SELECTED);
    }

    /**
     * Empty text silently gives default settings; unparsable text is logged and also gives default
     * settings.
     */
    public static ProfileSettings2 fromJson(String jsonContent) {
        if (!StringUtils.isEmpty(jsonContent)) {
            try {
                JSONObject data = new JSONObject(jsonContent);
                return new ProfileSettings2(data);
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
        }
        return new ProfileSettings2();
    }

    public Map<String, TextRef> getPayloads() {
        return payloadsProp.getValue();
    }

    public void setPayloads(Map<String, TextRef> payloads) {
        payloadsProp.setValue(payloads);
    }

    /**
     * The vocabulary bindings map keys to plain strings, while the payload values are TextRef
     * objects.
     */
    public Map<String, String> getVocabBindings() {
        return vocabBindingsProp.getValue();
    }

    public void setVocabBindings(Map<String, String> vocabBindings) {
        vocabBindingsProp.setValue(vocabBindings);
    }
}
