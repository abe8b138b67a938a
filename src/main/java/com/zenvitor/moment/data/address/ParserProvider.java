/*
 * Supplies the JsonWrapper.ListFactory that JsonItemList uses to build typed items.
 */
package com.zenvitor.moment.data.address;

import com.zenvitor.android.common.json.JsonWrapper;

public interface ParserProvider<T> {
    JsonWrapper.ListFactory<T> getParser();
}
