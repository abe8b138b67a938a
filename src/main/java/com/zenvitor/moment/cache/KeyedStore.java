/*
 * Adapts a KeyValueStore to Storage by keeping all data under a single name, which is
 * DEFAULT_CACHE until setKey changes it.
 */
package com.zenvitor.moment.cache;

import com.zenvitor.android.common.help_classes.collections.CollectionUtils;

public class KeyedStore<T extends KeyValueStore> implements Storage {

    private final T m_pStore;
    private String m_sKey = "DEFAULT_CACHE";;

    public KeyedStore(T store) {
        m_pStore = store;
    }

    protected T getStore() {
        return m_pStore;
    }

    @Override
    public void setKey(String key) {
        m_sKey = key;
    }

    @Override
    public boolean save(Object data) {
        // Stores the text form of data, so a JSONObject is saved as its JSON string.
        getStore().put(m_sKey, data.toString());
        return true;
    }

    public String load() {
        return getStore().get(m_sKey);
    }

    @Override
    public <V> V read(CollectionUtils.Mapper<V, String> mapper) {
        // Passes the stored string to the mapper without parsing it.
        return mapper.call(load());
    }

    @Override
    public boolean isPersistent() {
        return true;
    }
}
