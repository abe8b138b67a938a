/*
 * Two setters that move an object's upper and lower level bounds.
 */
package com.zenvitor.moment.contract.info;

public interface Adjustable {
    void setLevelHigh(int level);
    void setLevelLow(int level);
}
