/*
 * Parses and rebuilds a JSON object whose keys each hold an array of button objects, keeping them
 * as lists of Button2 in a map. The JSON constructor hands the object to JsonUtils with the static
 * group factory, whose fill turns each non-null array into a list through the button factory. The
 * "def" key is the one the default accessors use. Each Button2 wraps its own JSONObject: getters
 * read a field once and cache it, setters write the JSON first and the cache only on success, and
 * toJObject puts those same objects back into fresh arrays.
 */
package com.zenvitor.chat.message;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper.ListFactory;
import com.zenvitor.android.common.json.JsonWrapper.MapArrayBuilder;
import com.zenvitor.android.common.json.models.LinkInfo;
import com.zenvitor.android.common.logging.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ButtonGroups {
    /**
     * May hold null lists put through putButtons; getButtons returns null for them just as for
     * missing keys, and toJObject leaves them out.
     */
    private final Map<String, List<Button2>> groups;
    /**
     * Neither factory holds any state, so one instance of each serves every parse.
     */
    private static final ButtonGroupFactory textFactory = new ButtonGroupFactory();
    private static final ButtonFactory buttonFactory = new ButtonFactory();

    public ButtonGroups() {
        this.groups = new HashMap<String, List<Button2>>();
    }

    public ButtonGroups(JSONObject json) {
        groups = JsonUtils.toMapOfArrays(json, textFactory);
    }

    public List<Button2> getButtons(final String key) {
        return this.groups.get(key);
    }

    public void putButtons(final String key, final List<Button2> buttons) {
        this.groups.put(key, buttons);
    }

    public List<Button2> getDefaultButtons() {
        final List<Button2> buttons = getButtons(getKey());
        // When "def" is absent or null, a fresh empty list comes back and is not stored, so adding
        // to it leaves the map unchanged; call setDefaultButtons to keep changes.
        return buttons == null ? new ArrayList<Button2>() : buttons;
    }

    public void setDefaultButtons(final List<Button2> buttons) {
        putButtons(getKey(), buttons);
    }

    public JSONObject toJObject() throws JSONException {
        final JSONObject result = new JSONObject();
        for (final Map.Entry<String, List<Button2>> entry : groups.entrySet()) {
            // A key with a null list is left out of the output entirely rather than written as an
            // empty array.
            if (entry.getValue() == null)
                continue;
            final JSONArray array = new JSONArray();
            for (final Button2 button : entry.getValue())
                array.put(button == null ? null : button.json);
            result.put(entry.getKey(), array);
        }
        return result;
    }

    protected String getKey() {
        return "def";
    }

    private static class ButtonGroupFactory implements MapArrayBuilder<String, List<Button2>> {
        @Override
        public Map<String, List<Button2>> create() {
            return new HashMap<String, List<Button2>>();
        }

        @Override
        public void fill(final Map<String, List<Button2>> result, final String key, final JSONArray jsons) {
            // A null array adds nothing, so getButtons returns null for that key afterwards.
            if (jsons != null)
                result.put(key, JsonUtils.<Button2>toList(jsons, buttonFactory));
        }
    }
    private static class ButtonFactory implements ListFactory<Button2> {

        @Override
        public Button2 build(final String key, final JSONObject json) {
            return createButton(key, json);
        }

        @Override
        public List<Button2> create() {
            return new ArrayList<Button2>();
        }

        public Button2 createButton(final String key, final JSONObject json) {
            // The key passed to build is not used; every button is made from its own JSON alone.
            return new Button2(json);
        }
    }

    public static class Button2 {
        /**
         * Backing object shared with toJObject; each setter writes here before touching the
         * matching cache field.
         */
        private final JSONObject json;
        private String text;
        private String link;
        private LinkInfo linkInfo;
        /**
         * Boxed so that null marks a field not read yet; once read, even a 0 is kept and the JSON
         * is not read again.
         */
        private Integer style;
        private Integer type;
        private Integer os;

        public Button2(final JSONObject json) {
            this.json = json;
        }

        public String getText() {
            if (this.text == null) {
                // optString gives "" for a missing field, so after the first call the cached value
                // is returned without reading the JSON.
                this.text = this.json.optString("text");
            }
            return this.text;
        }
        public void setText(final String text) {
            try {
                this.json.put("text", text);
                // The cache changes only after put succeeds; on JSONException the warning is
                // logged and the old cached value stays.
                this.text = text;
            } catch (JSONException e) {
                AppLog.logWarningStatic(e.getLocalizedMessage());
            }
        }
        public String getLink() throws Exception {
            if (this.link == null) {
                this.link = this.json.optString("link");
            }
            return this.link;
        }
        public void setLink(final String link) {
            try {
                this.json.put("link", link);
                this.link = link;
            } catch (JSONException e) {
                AppLog.logWarningStatic(e.getLocalizedMessage());
            }
        }
        public LinkInfo getLinkInfo() throws Exception {
            if (this.linkInfo == null) {
                // Reads "link" as a nested object, the same key getLink reads as text; when it
                // holds a string, optJSONObject gives null and that null is what LinkInfo
                // receives.
                this.linkInfo = new LinkInfo(this.json.optJSONObject("link"));
            }
            return this.linkInfo;
        }
        public int getOs() {
            if (this.os == null) {
                // optInt yields 0 when "os" is absent or not a number, and that 0 is cached like
                // any other value.
                this.os = json.optInt("os");
            }
            return os;
        }
        public void setOs(final int os) {
            try {
                json.put("os", os);
                this.os = os;
            } catch (JSONException e) {
                AppLog.logWarningStatic(e.getLocalizedMessage());
            }
        }
        public int getStyle() {
            if (this.style == null) {
                this.style = json.optInt("style");
            }
            return style;
        }
        public void setStyle(final int style) {
            try {
                json.put("style", style);
                this.style = style;
            } catch (JSONException e) {
                AppLog.logWarningStatic(e.getLocalizedMessage());
            }
        }
        public int getType() {
            if (this.type == null) {
                this.type = json.optInt("type");
            }
            return type;
        }
        public void setType(final int type) {
            try {
                json.put("type", type);
                this.type = type;
            } catch (JSONException e) {
                AppLog.logWarningStatic(e.getLocalizedMessage());
            }
        }
        public boolean isOsSupported() {
            final int os = getOs();
            // A missing "os" reads as 0, so a button without the field counts as supported; for
            // example os 2 returns true and os 1 returns false.
            return os == 0 || os == 2;
        }

        @Override
        public String toString() {
            return json.toString();
        }
    }
}
