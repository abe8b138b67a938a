/*
 * Four edge values held as nullable Integer, so an edge can stay unset as null.
 */
package com.zenvitor.android.common.help_classes;

public class Insets {
    public Integer top;
    public Integer right;
    public Integer bottom;
    public Integer left;
}
