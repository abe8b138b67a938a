/*
 * List entry of kind SYSTEM_ADD that carries no data.
 */
package com.zenvitor.language.android.help_classes;

public class SystemAddItem extends ListItem {
    @Override
    public ItemType getType() {
        return ItemType.SYSTEM_ADD;
    }
}
