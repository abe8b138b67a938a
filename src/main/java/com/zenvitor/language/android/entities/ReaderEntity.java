/*
 * Base for content-typed entities whose params text is parsed lazily into a LazyEnumMap. The first
 * getTypedValue call makes the loader run loadValues, which checks the revision and calls
 * readValues; subclasses override readValues to fill their enum keys. toParamString goes the other
 * way: buildParams starts from the writeValues hook, subclasses add their keys, and the serializer
 * writes the map at getSupportedRevision. clone builds a copy through create and copyFrom rather
 * than copying fields.
 */
package com.zenvitor.language.android.entities;

import com.zenvitor.android.common.data.LazyEnumMap;
import com.zenvitor.android.common.data.dispatch.Dispatcher;

import java.util.HashMap;
import java.util.Map;

public class ReaderEntity extends ContentTypedEntity implements Dispatcher {

    /**
     * Filled once on the first get. clearCache empties it, so the next read parses the current
     * text again.
     */
    private final LazyEnumMap store = new LazyEnumMap(new LazyEnumMap.Loader() {
        @Override
        public void fill(Map<Enum, Object> params) {
            loadValues(params);
        }
    });

    /**
     * The clone is a fresh entity built by newCopy, not a field copy from super.clone.
     */
    @Override
    public Object clone () throws CloneNotSupportedException {
        return newCopy();
    }

    protected ReaderEntity() {
        // The READER role flag serves as the app code, and -1 is the id until one is set.
        super(ChatEnums.ProfileRoles.READER.flag, -1);
    }

    public ReaderEntity(ContentTypedEntity contentTypedEntity) {
        super(contentTypedEntity);
    }

    @Override
    protected void reset() {
        super.reset();
    }

    protected Map<String, String> buildParams(int iOffset, ChatEnums.FullMode fullMode) {
        Map<String, String> paramsMap = new HashMap<>();
        writeValues(paramsMap, iOffset, fullMode);
        return paramsMap;
    }

    @Override
    public String toParamString(ChatEnums.FullMode fullMode) {
        return ParamsSerializer.defaultSerializer.serializeDefault(getSupportedRevision(), buildParams(1, fullMode));
    }

    protected void writeValues(Map<String, String> paramsMap, int iOffset, ChatEnums.FullMode fullMode) {}

    @Override
    public void dispatch(Object message, Dispatcher.Default clause) {}

    public void copyFrom(ContentTypedEntity contentTypedEntity) {
        copyBase(contentTypedEntity);
    }

    public ReaderEntity newCopy() {
        int newId = getId();
        // The copy comes from create, so its runtime class is ReaderEntity whatever the class of
        // this entity, and only the content type carries over from getContentType.
        ReaderEntity copy = create(getContentType());
        // The id is set first, then copyFrom copies the content type and base fields through
        // copyBase.
        copy.setEntityId(newId);
        copy.copyFrom(this);
        return copy;
    }

    protected  <T> T getTypedValue(Class<T> clazz, Enum key) {
        // The value comes straight from the store, so its type is whatever readValues put under
        // that key.
        return store.get(key);
    }

    @Override
    protected void clearCache() {
        store.clear();
    }

    private void loadValues(Map<Enum, Object> paramsMap) {
        int iVersion = ParamsSerializer.defaultSerializer.parseRevision(getTextValue());
        setFormat(iVersion);
        // newer revisions than supported are left unparsed
        if (iVersion <= getSupportedRevision()) {
            switch (iVersion) {
                case 1:
                    readValues(ParamsSerializer.defaultSerializer.parse(getTextValue()), paramsMap);
                    break;
                default:
                    throw new IllegalArgumentException("parameters version");
            }
        }
        onParamsLoaded();
    }

    protected void readValues(Map<String, String> map, Map<Enum, Object> out) {}

    public static ReaderEntity create(ChatEnums.SyncItem type) {
        ReaderEntity contentTypedEntity = new ReaderEntity();
        // The result of initialize is kept, and the content type is set on that instance.
        contentTypedEntity = initialize(contentTypedEntity);
        contentTypedEntity.setContentType(type);
        return contentTypedEntity;
    }
}
