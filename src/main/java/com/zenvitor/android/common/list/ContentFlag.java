/*
 * Content kinds an item can carry. Each holds a distinct power-of-two value from 1 to 8, and NONE
 * holds 0.
 */
package com.zenvitor.android.common.list;

import com.zenvitor.android.common.help_classes.Options;

@Options(lowercase = true, required = false)
public enum ContentFlag {
    NONE(0),
    TRANSLATION(1),
    TRANSCRIPTION(2),
    COMMENTS(4),
    TEXT(8);

    public final int value;

    ContentFlag(int value) {
        this.value = value;
    }

    /**
     * Returns null when no single constant matches, so a combined value such as 3 gives null.
     */
    public static ContentFlag fromValue(int value){
        ContentFlag res = null;
        for (ContentFlag flag : ContentFlag.values())
            if (flag.value == value) {
                res = flag;
                break;
            }
        return res;
    }
}
