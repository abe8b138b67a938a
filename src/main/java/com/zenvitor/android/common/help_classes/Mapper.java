/*
 * One-method conversion from an item of type T to a value of type V.
 */
package com.zenvitor.android.common.help_classes;

public interface Mapper<T, V> {
    V map(T item);
}
