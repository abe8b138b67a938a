/*
 * Keeps the parameter string inherited from DatedEntity and turns it into typed objects in an
 * EnumCache keyed by Key. The cache's initializer calls applyParams, which reads the revision,
 * stores it with setFormat, hands the parsed map to loadExtras and empties the raw text.
 * toParamString reverses this: when the cache is loaded and the revision is not newer than
 * getVersion, it rebuilds the string from the cached objects, and otherwise it returns the stored
 * text. Subclasses extend both loadExtras and buildParams to add their own entries.
 */
package com.zenvitor.language.android.entities;

import com.zenvitor.android.common.data.EnumCache;
import com.zenvitor.android.common.data.dispatch.Dispatcher;
import com.zenvitor.language.android.entities.ChatEnums.FullMode;
import com.zenvitor.language.android.entities.templates.NestedTextMap;
import com.zenvitor.language.android.entities.templates.PlainTextMap;
import com.zenvitor.language.android.entities.preferences.BaseSettings;
import com.zenvitor.language.android.entities.preferences.SettingsBase;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class CourseEntity extends BasicEntity implements Dispatcher, SettingsBase, BaseSettings, EntityMarker {
    /**
     * Each constructor builds this with an initializer that delegates to applyParams, and
     * clearCache empties it.
     */
    private final EnumCache<Key> loader;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copy();
    }

    protected CourseEntity() {
        super(ChatEnums.ProfileRoles.NONE.flag);

        loader = new EnumCache<>(Key.class, new EnumCache.Initializer<Key>() {
            @Override
            public void initialize(EnumCache<Key>.Storage putter) {
                applyParams(putter);
            }
        });
    }

    public CourseEntity(BasicEntity ent) {
        super(ent);

        loader = new EnumCache<>(Key.class, new EnumCache.Initializer<Key>() {
            @Override
            public void initialize(EnumCache<Key>.Storage putter) {
                applyParams(putter);
            }
        });
    }

    /**
     * initialize runs reset first, so the defaults are in place before the id, kind and flags are
     * set.
     */
    public static CourseEntity create(ChatEnums.PresetScope kind, int id, EnumSet<ChatEnums.ProtectionFlags> pflags) {
        CourseEntity entry = initialize(new CourseEntity());
        entry.setEntityId(id);
        entry.setKind(kind.flag);
        entry.setFlagSet(pflags);
        return entry;
    }

    /**
     * Sets only the kind; the id stays as reset leaves it.
     */
    public static CourseEntity createWithId(int kind) {
        CourseEntity entry = initialize(new CourseEntity());
        entry.setKind(kind);
        return entry;
    }

    @Override
    protected void reset() {
        super.reset();
    }

    /**
     * SemesterEntity's loadExtras fills Semester, while the loadExtras here fills only Extras and
     * ExtrasBasic.
     */
    protected enum Key {
        Semester,
        Extras,
        ExtrasBasic
    }

    @Override
    public final String toParamString(FullMode mode) {
        return toParamString(1, mode);
    }

    /**
     * For example, revision 1 against getVersion 1 rebuilds the string from the cache, while a
     * stored revision 2 keeps the original text because those parameters were never parsed. The
     * depth goes to the serializer, and child entries get depth + 1.
     */
    public final String toParamString(int depth, FullMode mode) {
        if (isLoaded() && getFormat() <= getVersion()) {
            Map<String, String> params = buildParams(depth, mode);
            return ParamsSerializer.serialize(getVersion(), params, depth);
        } else {
            return getTextValue();
        }
    }

    /**
     * Entries missing from the cache are left out, so an entity without extras serializes an empty
     * map. The Extra key matches what loadExtras reads.
     */
    protected Map<String, String> buildParams(int depth, FullMode mode) {
        int childDepth = depth + 1;
        Map<String, String> params = new HashMap<String, String>();
        NestedTextMap extras = getExtras();
        if (extras != null) {
            params.put("Extra", extras.serialize(childDepth, mode));
        }
        PlainTextMap extrasBasic = getExtrasBasic();
        if (extrasBasic != null) {
            params.put("ExtrasBasic", extrasBasic.serialize(childDepth, mode));
        }
        return params;
    }

    @Override
    public String toString() {
       return getTitle();
    }

    protected void copyFrom(BasicEntity entity) {
        setKind(entity.getKind());
        super.copyFrom(entity);
    }

    protected CourseEntity copy() {
        CourseEntity entity = CourseEntity.createWithId(getKind());
        entity.copyFrom(this);
        return entity;
    }

    /**
     * Same revision rules as FileBackedEntity. Only revision 1 is parsed, lower revisions throw,
     * and the text is cleared after parsing; a newer revision keeps its text.
     */
    private void applyParams(EnumCache<Key>.Storage putter) {
        // setFormat records the revision so that toParamString can tell parsed text from unparsed
        // text.
        int version = ParamsSerializer.defaultSerializer.parseRevision(getTextValue());
        setFormat(version);
        if (version <= getVersion()) {
            if (version == 1) {
                loadExtras(ParamsSerializer.defaultSerializer.parse(getTextValue()), putter);
            } else {
                throw new IllegalArgumentException("parameters version");
            }
            clearText();
        }
    }

    protected void loadExtras(Map<String, String> params, EnumCache<Key>.Storage putter) {
        String extra = params.get("Extra");
        if (extra != null) {
            putter.put(Key.Extras, NestedTextMap.create(null, extra));
        }
        String extra_basic = params.get("ExtrasBasic");
        if (extra_basic != null) {
            putter.put(Key.ExtrasBasic, PlainTextMap.create(null, extra_basic));
        }
    }

    protected Boolean isLoaded() {
        return loader.isLoaded();
    }

    protected <T> T getValue(Key key) {
        return loader.get(key);
    }

    /**
     * DatedEntity.setTextFlag calls this after changing the text, so values parsed from the old
     * text are dropped.
     */
    @Override
    protected void clearCache() {
        loader.clear();
    }

    private NestedTextMap getExtras() {
        return (NestedTextMap) getValue(Key.Extras);
    }

    private PlainTextMap getExtrasBasic() {
        return (PlainTextMap) getValue(Key.ExtrasBasic);
    }

    @Override
    public void dispatch(Object obj, Dispatcher.Default callback) {

    }

}
