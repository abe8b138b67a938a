/*
 * One method that asks an object to reload or redraw its state.
 */
package com.zenvitor.moment.contract;

public interface Refreshable {
    void refresh();
}
