/*
 * Wraps an int of bit flags. has, contains and isSet are three names for the same all-bits test,
 * which comes from BitFlags.
 */
package com.zenvitor.chat.dispatch;

import com.zenvitor.android.common.help_classes.BitFlags;

public class ListItem extends BitFlags<ListItem> {
    public ListItem(int flags) {
        super(flags);
    }

    /** True when every bit of flag is set. */
    public boolean has(int flag) {
        return hasFlags(flag);
    }

    public boolean contains(int flag) {
        return has(flag);
    }

    public boolean isSet(int flag) {
        return has(flag);
    }
}
