/*
 * Dispatch contract that takes an object and a Default argument; Default.instance supplies one
 * shared value.
 */
package com.zenvitor.android.common.data.dispatch;

public interface Dispatcher {
    void dispatch(Object e, Default param);

    class Default {
        public static Default instance = new Default();
    }
}
