/*
 * Two callbacks that mark when some piece of work starts and when it finishes.
 */
package com.zenvitor.moment.contract;

public interface Listener {
    void onStart();
    void onFinish();
}
