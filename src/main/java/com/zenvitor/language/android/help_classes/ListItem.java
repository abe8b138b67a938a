/*
 * Base for list entries, each reporting one ItemType kind.
 */
package com.zenvitor.language.android.help_classes;

public abstract class ListItem {
    public abstract ItemType getType();

    public static enum ItemType {
        AVATAR, SYSTEM_ADD
    }
}
