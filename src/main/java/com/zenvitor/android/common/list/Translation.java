/*
 * One locale's translation parsed from JSON. On top of TextEntry it adds an override meaning, a
 * locale, a transcription and comments keyed by language. The constructor reads each with
 * empty-string defaults and toJObject writes them back. The shared factory builds the HashMap of
 * translations that JsonUtils fills for Phrase.
 */
package com.zenvitor.android.common.list;

import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.json.model.TextEntry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Translation extends TextEntry {
    private static final JSONObject emptyObject = new JSONObject();
    public static final TranslationFactory factory = new TranslationFactory();

    protected String overrideMeaning;
    protected String locale;
    protected String transcription = "";
    /** Comments on the translation by language. */
    protected final Map<String, String> comments = new LinkedHashMap<>();

    protected Translation() {
        super();
    }

    public Translation(JSONObject jsonObject) {
        super(jsonObject);

        // Reads override_meaning first and falls back to overmean. toJObject writes only overmean,
        // so saved JSON reads back through the fallback.
        overrideMeaning = jsonObject.optString("override_meaning", jsonObject.optString("overmean", ""));
        locale = jsonObject.optString("locale", "");
        transcription = jsonObject.optString("transcription", "");
        JSONObject jsonComments = jsonObject.optJSONObject("comments");
        // Each language key is copied into the LinkedHashMap in the order the JSON iterator
        // returns it; a key that is already present keeps its first position.
        if (jsonComments != null) {
            for (Iterator<String> it = jsonComments.keys(); it.hasNext(); ) {
                String language = it.next();
                comments.put(language, jsonComments.optString(language, ""));
            }
        }
    }

    public String getOverrideMeaning() {
        return overrideMeaning;
    }

    public void setOverrideMeaning(String value) {
        overrideMeaning = value;
    }

    public String getTranscription() {
        return transcription;
    }

    public void setTranscription(String value) {
        transcription = value;
    }

    /** The languages that have a comment. */
    public Set<String> getCommentKeys() {
        return comments.keySet();
    }

    /** The comment in the language, or null when there is none. */
    public String getComment(String language) {
        return comments.get(language);
    }

    public void setComment(String language, String text) {
        comments.put(language, text);
    }

    public String getLocale() {
        return locale;
    }

    @Override
    public JSONObject toJObject() throws JSONException {
        JSONObject jobj = super.toJObject();
        jobj.put("overmean", overrideMeaning);
        jobj.put("locale", locale);
        jobj.put("transcription", transcription);
        // Comments are written as one nested object keyed by language.
        jobj.put("comments", new JSONObject(comments));
        return jobj;
    }

    static class TranslationFactory implements JsonWrapper.MapObjectBuilder<String, Translation> {
        /**
         * The constructor is private, so the static factory field is the only instance.
         */
        private TranslationFactory() {}

        @Override
        public Map<String, Translation> create() {
            return new HashMap<>();
        }

        @Override
        public void fill(Map<String, Translation> map, String key, JSONObject json) {
            // A null JSON value is skipped, so that key is absent from the map and textOrEnglish
            // treats the locale as missing.
            if (json != null)
                map.put(key, new Translation(json));
        }
    }
}
