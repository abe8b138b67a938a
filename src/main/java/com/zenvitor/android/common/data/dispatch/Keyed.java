/*
 * A Dispatcher variant that also exposes a string key through getKey.
 */
package com.zenvitor.android.common.data.dispatch;

public interface Keyed extends Dispatcher {
    String getKey();
}
