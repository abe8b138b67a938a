/*
 * A generic one-method callback that receives a single item of type T.
 */
package com.zenvitor.android.common.data;

public interface Callback<T> {

    void accept(T item);

}
