/*
 * Declares an abstract item-to-key mapping; the package-private constructor limits subclasses to
 * this package.
 */
package com.zenvitor.language.android.data_access_layer.tables;

public abstract class KeyExtractor< T1, T2 > {

    KeyExtractor() {
    }

    public abstract T1 extractKey( final T2 item );

}
