/*
 * Maps keys to sets of text replacements, each set parsed from a nested JSON object. The JSON
 * constructor lets JsonUtils build the map through the static factory, which skips null objects,
 * and "def" names the default set. An Emoticons set compiles one regex over all its keys on first
 * use; a string it matches can then be passed to getReplacement to get its substitute.
 */
package com.zenvitor.chat.message;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper.MapObjectBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class EmoticonMap {
    private final Map<String, Emoticons> emoticons;
    private static final EmoticonFactory emoticonFactory = new EmoticonFactory();

    public EmoticonMap() {
        this.emoticons = new HashMap<String, Emoticons>();
    }

    public EmoticonMap(JSONObject json) {
        emoticons = JsonUtils.toMapOfObjects(json, emoticonFactory);
    }

    public Emoticons getEmoticons(final String key) {
        return this.emoticons.get(key);
    }

    public Emoticons getDefaultEmoticons() {
        // Returns null when no "def" set was parsed.
        return getEmoticons(getKey());
    }

    protected String getKey() {
        return "def";
    }

    private static class EmoticonFactory implements MapObjectBuilder<String, Emoticons> {
        @Override
        public Map<String, Emoticons> create() {
            return new HashMap<String, Emoticons>();
        }

        @Override
        public void fill(final Map<String, Emoticons> result, final String key, final JSONObject json) {
            if (json != null)
                result.put(key, new Emoticons(json));
        }
    }

    public static class Emoticons {
        private Pattern pattern;
        /**
         * Filled only in the constructor, so the pattern cached from it stays in step with the
         * keys.
         */
        private final Map<String, String> values;

        public Emoticons(JSONObject json) {
            values = JsonUtils.toStringMap(json);
        }

        public Pattern getPattern() {
            if (pattern == null)
                pattern = buildPattern();
            return pattern;
        }

        public String getReplacement(final String key) {
            return this.values.get(key);
        }

        // Builds an alternation group of all keys: (key1|key2|...)
        private Pattern buildPattern() {
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            final Set<String> keys = this.values.keySet();
            int count = keys.size();
            // Keys join in the map's iteration order, and the regex tries alternatives in that
            // order, so where one key begins another, whichever comes first wins at a given
            // position.
            for(String key : keys) {
                sb.append(Pattern.quote(key));
                // Separator after every key but the last. For example, three keys give "(a|b|c)".
                // Keys are quoted, so they match as literal text. With no keys the
                // result is "()", which matches the empty string.
                if (--count != 0)
                    sb.append("|");
            }
            sb.append(")");
            return Pattern.compile(sb.toString());
        }
    }
}
