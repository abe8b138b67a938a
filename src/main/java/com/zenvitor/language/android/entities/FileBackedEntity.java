/*
 * Parses the inherited parameter text into an EnumCache keyed by Key, as CourseEntity does, but
 * always holds a File entry. applyParams stores the revision, lets loadExtras read File, Extra and
 * ExtrasBasic, and then empties the text. A revision newer than getVersion keeps its text and gets
 * a default File. toParamString rebuilds the text from the cache through buildParams, whose
 * fillParams hook lets subclasses add entries.
 */
package com.zenvitor.language.android.entities;

import com.zenvitor.android.common.data.EnumCache;
import com.zenvitor.android.common.data.dispatch.Dispatcher;
import com.zenvitor.android.common.data.dispatch.Keyed;
import com.zenvitor.language.android.entities.ChatEnums.FullMode;
import com.zenvitor.language.android.entities.templates.NestedTextMap;
import com.zenvitor.language.android.entities.templates.PlainTextMap;
import com.zenvitor.language.android.entities.settings.ParametersPath;

import java.util.HashMap;
import java.util.Map;

public abstract class FileBackedEntity extends VersionedEntity implements Keyed, EntityMarker {

    protected FileBackedEntity(int type) {
        super(type);
        loader = new EnumCache<Key>(Key.class, new EnumCache.Initializer<Key>() {
            @Override
            public void initialize(EnumCache<Key>.Storage putter) {
                applyParams(putter);
            }
        });
    }

    protected FileBackedEntity(int type, int id, int lvl, int flags, int order, int size, String name, String state,
                               String author, String title, String new_name, int imageId, int version,
                               String textValue) {

        super(type, id, lvl, flags, order, size, name, state, author, title, new_name, imageId, version, textValue);

        loader = new EnumCache<FileBackedEntity.Key>(Key.class, new EnumCache.Initializer<Key>() {
            @Override
            public void initialize(EnumCache<Key>.Storage putter) {
                applyParams(putter);
            }
        });

    }

    /**
     * Cast from the File entry. applyParams always puts one, so a loaded cache never lacks it.
     */
    public ParametersPath getFile() {
        return (ParametersPath) getValue(Key.File);
    }

    /**
     * The caller picks T and the cast is not checked here, so a wrong target type fails only where
     * the value is used.
     */
    protected <T> T getValue(Key key) {
        return loader.get(key);
    }

    @Override
    protected void clearCache() {
        loader.clear();
    }

    @Override
    protected void reset() {
        super.reset();
    }

    protected enum Key {
        File,
        Extras,
        ExtrasBasic
    }

    /**
     * Both constructors assign this with an initializer that delegates to applyParams, and
     * clearCache empties it.
     */
    private EnumCache<Key> loader;

    /**
     * For example, revision 2 against getVersion 1 puts a default File and keeps the text, so
     * toParamString returns that text unchanged. Revision 0 throws.
     */
    private void applyParams(EnumCache<Key>.Storage putter) {
        int version = ParamsSerializer.defaultSerializer.parseRevision(getTextValue());
        setFormat(version);
        if(version <= getVersion()) {
            if (version == 1) {
                loadExtras(ParamsSerializer.defaultSerializer.parse(getTextValue()), putter);
            } else {
                throw new IllegalArgumentException("parameters version");
            }
            clearText();
        } else {
            putter.put(Key.File, ParametersPath.create(this));
        }
    }

    /**
     * A missing File parameter gives a default path object, so getFile has a value after every
     * successful load. Absent extras leave no entry.
     */
    protected void loadExtras(Map<String, String> params, EnumCache<Key>.Storage putter) {
        ParametersPath pathParams;
        if(params.containsKey("File")) {
            pathParams = ParametersPath.create(this, params.get("File"));
        } else {
            pathParams = ParametersPath.create(this);
        }
        putter.put(Key.File, pathParams);
        String extrasStrings = params.get("Extra");
        if (extrasStrings != null) {
            putter.put(Key.Extras, NestedTextMap.create(null, extrasStrings));
        }
        String extrasBasicStrings = params.get("ExtrasBasic");
        if (extrasBasicStrings != null) {
            putter.put(Key.ExtrasBasic, PlainTextMap.create(null, extrasBasicStrings));
        }
    }

    @Override
    public final String toParamString(FullMode mode) {
        return toParamString(1, mode);
    }

    /**
     * Unlike CourseEntity, this passes no depth to the serializer; depth reaches the children only
     * through buildParams. When the cache is not loaded or the stored revision is newer, the raw
     * text is returned.
     */
    public final String toParamString(int depth, FullMode mode) {
        if (loader.isLoaded() && getFormat() <= getVersion()) {
            Map<String, String> params = buildParams(depth, mode);
            return ParamsSerializer.defaultSerializer.serializeDefault(getVersion(), params);
        } else {
            return getTextValue();
        }
    }

    /**
     * fillParams runs first, so a subclass entry under File, Extra or ExtrasBasic is overwritten
     * by the values written after it.
     */
    protected Map<String, String> buildParams(int depth, FullMode mode) {
        int childDepth = depth + 1;
        Map<String, String> params = new HashMap<String, String>();
        fillParams(params, depth, mode);
        params.put("File", getFile().serialize(childDepth, mode));
        NestedTextMap extras = getExtras();
        if(extras != null) {
            params.put("Extra", extras.serialize(childDepth, mode));
        }
        PlainTextMap extrasBasic = getExtrasBasic();
        if(extrasBasic != null) {
            params.put("ExtrasBasic", extrasBasic.serialize(childDepth, mode));
        }
        return params;
    }

    /**
     * A subclass hook for extra entries; the map it receives is the one that gets serialized.
     */
    protected void fillParams(Map<String, String> params, int depth, FullMode mode) {
    }

    /**
     * Two entities with the same id are equal even if their other fields differ.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof FileBackedEntity
                && ((FileBackedEntity)obj).getId() == getId();
    }

    /**
     * Reads the File entry, so printing an entity goes through the cache.
     */
    @Override
    public String toString() {
        return getFile().getFileName();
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
