/*
 * Keeps an entity's parameters in an EnumCache keyed by ParamKey, filled by parsing the entity's
 * text value and written back as a params string. loadParams reads the revision from the text
 * header and records it as the format. For revision 1 it hands the parsed map to the subclass hook
 * fillStoredParams. serializeAt reverses this through buildParams and fillParams. Subclasses
 * supply createCopy, which both copy and clone use.
 */
package com.zenvitor.language.android.entities;

import com.zenvitor.android.common.data.EnumCache;
import com.zenvitor.android.common.data.dispatch.Dispatcher;
import com.zenvitor.language.android.entities.words.WordEntry;

import java.util.HashMap;
import java.util.Map;

public abstract class VersionedEntity2 extends TypedEntity2 implements Dispatcher, WordEntry, EntityMarker {
    /**
     * Both constructors install loadParams as the initializer, so entries come from the current
     * text value.
     */
    private final EnumCache<ParamKey> store;
    private boolean modified;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns createCopy's result instead of calling Object.clone.
        return copy();
    }

    protected VersionedEntity2(int type) {
        super(type);
        store = new EnumCache<ParamKey>(ParamKey.class, new EnumCache.Initializer<ParamKey>() {
            @Override
            public void initialize(EnumCache<ParamKey>.Storage entry) {
                loadParams(entry);
            }
        });
    }
    public VersionedEntity2(TypedEntity2 obj) {
        super(obj);
        store = new EnumCache<ParamKey>(ParamKey.class, new EnumCache.Initializer<ParamKey>() {
            @Override
            public void initialize(EnumCache<ParamKey>.Storage entry) {
                loadParams(entry);
            }
        });
    }

    public boolean isModified() {
        return modified;
    }

    @Override
    protected void reset() {
        super.reset();
    }

    protected Map<String, String> buildParams(int mbRev, ChatEnums.FullMode fullMode) {
        Map<String, String> params = new HashMap<String, String>();
        fillParams(params, mbRev, fullMode);
        return params;
    }

    protected enum ParamKey {
        Flags,
        Category,
        Course,
        Playlist,
        Common,
        Guid
    }

    @Override
    public final String toParamString(ChatEnums.FullMode fullMode) {
        return serializeAt(1, fullMode);
    }

    /**
     * Output is a generation 1 string whose revision is getVersion(), such as v01.01 followed by
     * the pairs from buildParams. rev is passed on as the base generation for nested values.
     */
    public final String serializeAt(int rev, ChatEnums.FullMode fullMode) {
        // Until the cache is loaded, or when its revision is newer than getVersion(), the original
        // params string is returned unchanged.
        return isStored() && getFormat() <= getVersion() ? ParamsSerializer.defaultSerializer.serializeDefault(getVersion(), buildParams(rev, fullMode)) : getTextValue();
    }

    private void loadParams(EnumCache<ParamKey>.Storage params) {
        String prms = getTextValue();
        // Text that is shorter than six characters, unparseable or null gives -1.
        int rev = ParamsSerializer.defaultSerializer.parseRevision(prms);
        setFormat(rev);

        // Revisions above getVersion are left unparsed, and setFormat has recorded them for
        // serializeAt's check. Any revision up to getVersion other than 1, including -1, throws.
        if (rev <= getVersion()) {
            switch (rev) {
                case 1:
                    fillStoredParams(ParamsSerializer.defaultSerializer.parse(prms), params);
                    break;
                default:
                    throw new IllegalArgumentException("parameters version");
            }
        }
        // Runs whether or not params were parsed.
        onParamsLoaded();
    }

    public VersionedEntity2 copy() {
        return createCopy();
    }

    protected Boolean isStored() {
        return store.isLoaded();
    }

    protected <T> T getValue(ParamKey param) {
        return store.get(param);
    }

    protected <T> void setValue(ParamKey param, T value) {
        store.put(param, value);
    }

    @Override
    protected void clearCache() {
        store.clear();
    }

    /**
     * Empty hook; subclasses add their pairs to params.
     */
    protected void fillParams(Map<String, String> params, int mbRev, ChatEnums.FullMode fullMode) {
    }

    protected void fillStoredParams(Map<String, String> params, EnumCache<ParamKey>.Storage storedParams) {
    }

    protected abstract VersionedEntity2 createCopy();

}
