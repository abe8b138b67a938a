/*
 * A string key and value written under the keys Key and Value with ":" and "?" separators. reset
 * sets both to "", and serialize omits either one while it is "" and validating is on. Values are
 * stored as given, without the escaping used for font names and paths.
 */
package com.zenvitor.language.android.entities.settings;

import com.zenvitor.android.common.data.dispatch.Dispatcher;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.ParamsSerializer;

import java.util.HashMap;
import java.util.Map;

public class ParametersPair extends ParametersBase{
    private static final ParamsSerializer SEPARATORS = new ParamsSerializer(":", "?");

    private String key;
    private String value;

    /**
     * Private, so instances come only from create, which loads data before attaching the listener.
     */
    private ParametersPair() {
    }

    public static ParametersPair create(Dispatcher listener, String savedData) {
        return attach(new ParametersPair(), listener, savedData);
    }

    public String getKey() {
        return key;
    }

    public int getFormatVersion() {
        return 1;
    }

    @Override
    protected ParamsSerializer getSeparators() {
        return SEPARATORS;
    }

    @Override
    protected void reset() {
        // Empty strings serve as the defaults, so a pair created with "" serializes to no keys.
        key = "";
        value = "";
    }

    @Override
    public String serialize(int nestingLevel, ChatEnums.FullMode fullMode) {
        Map<String, String> pairs = new HashMap<String, String>();
        addExtras(pairs, nestingLevel, fullMode);
        // key and value must be non-null here, since writeValue calls equals on the value.
        writeValue(pairs, KEY_KEY, key, "");
        writeValue(pairs, KEY_VALUE, value, "");
        return ParamsSerializer.serialize(getFormatVersion(), pairs, nestingLevel);
    }

    @Override
    protected void parse(String savedData) {
        int formatVersion = this.getSeparators().parseRevision(savedData);
        setVersion(formatVersion);
        if (formatVersion > getFormatVersion())
            return;

        Map<String, String> pairs = getSeparators().parse(savedData);
        if (formatVersion == 1) {
            // Missing keys give "", matching what reset sets.
            key = readValue(pairs, KEY_KEY, "", String.class);
            value = readValue(pairs, KEY_VALUE, "", String.class);
        }
    }

    //region KEYS

    private static final String KEY_KEY = "Key";
    private static final String KEY_VALUE = "Value";

    //endregion KEYS
}
