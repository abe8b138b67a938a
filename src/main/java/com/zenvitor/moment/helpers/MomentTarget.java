/*
 * Two target kinds, passed to the task factory when it creates requests.
 */
package com.zenvitor.moment.helpers;

public enum MomentTarget {
    EQ,
    MOMENT
}
