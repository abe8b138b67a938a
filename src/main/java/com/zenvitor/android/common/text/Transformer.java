/*
 * Converts a value of type T into a value of type V.
 */
package com.zenvitor.android.common.text;

public interface Transformer <T, V> {
	V transform(T value);
}
