package com.zenvitor.android.common.list;

import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.json.model.TextEntry;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Translation extends TextEntry {
    private static final JSONObject emptyObject = new JSONObject();
    public static final TranslationFactory factory = new TranslationFactory();

    protected String overrideMeaning;
    protected String locale;

    protected Translation() {
        super();
    }

    public Translation(JSONObject jsonObject) {
        super(jsonObject);

        // Missing keys become empty strings rather than null, so instances built from JSON never
        // return a null locale.
        overrideMeaning = jsonObject.optString("override_meaning", "");
        locale = jsonObject.optString("locale", "");
    }

    public String getLocale() {
        return locale;
    }

    @Override
    public JSONObject toJObject() throws JSONException {
        JSONObject jobj = super.toJObject();
        jobj.put("overmean", overrideMeaning);
        jobj.put("locale", locale);
        return jobj;
    }

    /**
     * The private constructor keeps the static factory the only instance; Phrase.loadTranslations
     * uses it.
     */
    static class TranslationFactory implements JsonWrapper.MapObjectBuilder<String, Translation> {
        private TranslationFactory() {}

        @Override
        public Map<String, Translation> create() {
            return new HashMap<>();
        }

        @Override
        public void fill(Map<String, Translation> map, String key, JSONObject json) {
            // Null JSON values are skipped, so the map holds only parsed entries.
            if (json != null)
                map.put(key, new Translation(json));
        }
    }
}
