package com.zenvitor.language.android.help_classes;

/**
 * Marker type for entries an ItemProvider hands out by position.
 */
public interface Item {	
}
