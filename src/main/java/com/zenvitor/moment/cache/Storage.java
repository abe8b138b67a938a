/*
 * Abstraction over where a cache's serialized data lives and how its saved text is read back.
 */
package com.zenvitor.moment.cache;

import com.zenvitor.android.common.help_classes.collections.CollectionUtils;

interface Storage {

    void setKey(String key);

    boolean save(Object data);

    <V> V read(CollectionUtils.Mapper<V, String> mapper);

    boolean isPersistent();
}
