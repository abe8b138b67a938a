/*
 * One method that reports an int count; no range is fixed here.
 */
package com.zenvitor.moment.data.address;

public interface Counted {
    int getCount();
}
