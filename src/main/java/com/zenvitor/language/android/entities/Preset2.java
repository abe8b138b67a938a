/*
 * Base for presets whose settings are kept in one stored text value. An EnumCache keyed by
 * PresetKey is filled by loadFrom, which reads the revision from that text and, for revision 1,
 * parses it into typed values. Getters read the cache, and toParamString writes it back to text,
 * letting subclasses add entries through fillParams. Copies go through copyInstance, which each
 * subclass implements by creating an empty instance and calling copyFrom; clone takes the same
 * path.
 */
package com.zenvitor.language.android.entities;

import com.zenvitor.android.common.data.EnumCache;
import com.zenvitor.android.common.data.dispatch.Dispatcher;
import com.zenvitor.language.android.entities.preferences.BaseSettings;
import com.zenvitor.language.android.entities.preferences.SettingsBase;
import com.zenvitor.language.android.entities.templates.NestedTextMap;
import com.zenvitor.language.android.entities.templates.PlainTextMap;
import com.zenvitor.language.android.entities.settings.ParametersBase;
import com.zenvitor.language.android.entities.settings.ReviewRecord;

import java.util.HashMap;
import java.util.Map;

public abstract class Preset2 extends PresetData implements Dispatcher, SettingsBase, BaseSettings, EntityMarker {

    /**
     * Cache of parsed settings; its initializer calls loadFrom, so the values reflect getTextValue
     * as it stood when the cache loaded.
     */
    private final EnumCache<PresetKey> store;

    private ReviewRecord cachedInfo;

    /**
     * Set by loadFrom when the stored revision is above getCurrentVersion; toParamString then
     * returns the stored text unchanged instead of rebuilding it.
     */
    private boolean newerRevision;
    /**
     * Delegates to copy, so the result is whatever the subclass copyInstance builds rather than a
     * field-by-field Object.clone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    protected Preset2(int type)
    {
        super(type);
        store = new EnumCache<>(PresetKey.class, new EnumCache.Initializer<PresetKey>() {
            @Override
            public void initialize(EnumCache<PresetKey>.Storage initializer) {
                loadFrom(initializer);
            }
        });
    }

    protected Preset2(PresetData presetData) {
        super(presetData);
        store = new EnumCache<>(PresetKey.class, new EnumCache.Initializer<PresetKey>() {
            @Override
            public void initialize(EnumCache<PresetKey>.Storage initializer) {
                loadFrom(initializer);
            }
        });
    }

    public String getGuid()
    {
        return getValue(PresetKey.Guid);
    }

    /**
     * Returns the AllowOverride value, which readValues sets to true when the stored text has no
     * Over entry.
     */
    public Boolean isEnabled()
    {
        return getValue(PresetKey.AllowOverride);
    }

    @Override
    public void setTitle(String title)
    {
        super.setTitle(title);
        cachedInfo = null;
    }

    protected Boolean isCached() {return store.isLoaded();}
    protected <T> T getValue(PresetKey key) {  return store.get(key);  }
    protected ParametersBase getParameters(PresetKey key) {  return store.get(key);  }
    @Override
    protected void clearCache() { store.clear(); }

    /**
     * The format and newerRevision are recorded before any parsing, so a newer revision is
     * remembered even though it is not parsed. Example with getCurrentVersion 1: revision 1 is
     * parsed, revision 2 skips parsing and sets newerRevision, and revision 0 or below reaches the
     * default branch and throws IllegalArgumentException.
     */
    private void loadFrom(EnumCache<PresetKey>.Storage initializer) {
        int ver = ParamsSerializer.defaultSerializer.parseRevision(getTextValue());
        setFormat(ver);
        newerRevision = ver > getCurrentVersion();
        if (ver <= getCurrentVersion()) {
            switch (ver) {
                case 1:
                    readValues(ParamsSerializer.defaultSerializer.parse(getTextValue()), initializer);
                    break;
                default:
                    throw new IllegalArgumentException("parameters version");

            }
        }

        onParamsLoaded();
    }

    /**
     * Missing keys get defaults: Over becomes true, and FN and Guid become empty strings, while
     * Extra and ExtrasBasic are stored only when present. Over goes through Boolean.parseBoolean,
     * so "TRUE" reads as true and "yes" as false.
     */
    protected void readValues(Map<String, String> params, EnumCache<PresetKey>.Storage editor) {
        if (params.containsKey("Over")) {
            editor.put(PresetKey.AllowOverride, Boolean.parseBoolean(params.get("Over")));
        } else {
            editor.put(PresetKey.AllowOverride, true);
        }

        if (params.containsKey("FN")) {
            editor.put(PresetKey.ForumName, params.get("FN"));
        } else {
            editor.put(PresetKey.ForumName, "");
        }

        if (params.containsKey("Guid")) {
            editor.put(PresetKey.Guid, params.get("Guid"));
        } else {
            editor.put(PresetKey.Guid, "");
        }

        String extra = params.get("Extra");
        if (extra != null) {
            editor.put(PresetKey.Extras, NestedTextMap.create(null, extra));
        }

        String extraBasic = params.get("ExtrasBasic");
        if (extraBasic != null) {
            editor.put(PresetKey.ExtrasBasic, PlainTextMap.create(null, extraBasic));
        }
    }

    /**
     * fillParams runs first, so a subclass entry under FN, Over or Guid is overwritten by the puts
     * that follow it. Extras are serialized one level deeper than depth: toParamString(mode)
     * passes depth 1, so the extras get depth 2.
     */
    protected Map<String, String> buildParams(final int depth, final ChatEnums.FullMode mode) {
        final int childDepth = depth + 1;
        Map<String, String> out = new HashMap<String, String>();
        fillParams(out, depth, mode);
        out.put("FN", getValue(PresetKey.ForumName).toString());
        out.put("Over", getValue(PresetKey.AllowOverride).toString());
        out.put("Guid", getValue(PresetKey.Guid).toString());

        NestedTextMap source = getExtras();
        if (source != null)
            out.put("Extra", source.serialize(childDepth, mode));
        PlainTextMap basic = getExtrasBasic();
        if (basic != null)
            out.put("ExtrasBasic", basic.serialize(childDepth, mode));
        return out;
    }

    protected void fillParams(Map<String, String> params, final int depth, final ChatEnums.FullMode mode) {}

    @Override
    public final String toParamString(ChatEnums.FullMode mode) {
        return toParamString(1, mode);
    }

    public final String toParamString(final int depth, final ChatEnums.FullMode mode) {
        // If the cache was never loaded, the stored string is returned verbatim without a parse
        // round trip. Once loaded, it is rebuilt at getCurrentVersion from the cached values, unless
        // the stored revision is newer than getCurrentVersion, in which case it is also returned verbatim.
        if (isCached() && !newerRevision) {
            return ParamsSerializer.serialize(getCurrentVersion(), buildParams(depth, mode), depth);
        } else {
            return getTextValue();
        }
    }

    @Override
    protected void reset() {
        super.reset();
    }

    /**
     * Copies the preset type as well; the two-argument form with false keeps this object's own
     * type.
     */
    public void copyFrom(final PresetData preset) { copyFrom(preset, true); }
    public void copyFrom(final PresetData preset, boolean setType)
    {
        if (setType)
            setPresetType(preset.getPresetType());

        description = preset.description;

        super.copyFrom(preset);
    }

    /**
     * Each subclass returns a new instance of its own class filled through copyFrom, as Category
     * and Course do.
     */
    protected abstract Preset2 copyInstance();
    public Preset2 copy() {
        return copyInstance();
    }

    /**
     * Keys of the settings cache; readValues in this class fills AllowOverride, ForumName and
     * Guid, plus Extras and ExtrasBasic when present.
     */
    protected enum PresetKey {
        AllowOverride,
        Recovery,
        ForumName,
        Guid,
        Playback,
        Word,
        Pointer,
        Subtitles,
        Autoforward,
        Play,
        GameType,
        Game,
        Extras,
        ExtrasBasic,
    }

    private PlainTextMap getExtrasBasic() {
        return getValue(PresetKey.ExtrasBasic);
    }

    private NestedTextMap getExtras() {
        return getValue(PresetKey.Extras);
    }

    @Override
    public void dispatch(Object event, Dispatcher.Default dispatcher) {
    }
}
