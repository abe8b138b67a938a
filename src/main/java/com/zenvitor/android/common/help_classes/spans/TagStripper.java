/*
 * Returns the given text with its markup tags removed.
 */
package com.zenvitor.android.common.help_classes.spans;

public interface TagStripper {
    String strip(String text);
}
