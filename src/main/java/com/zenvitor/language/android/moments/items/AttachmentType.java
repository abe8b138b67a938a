/*
 * Lists the kinds of attachment a moment item can carry, including none.
 */
package com.zenvitor.language.android.moments.items;

public enum AttachmentType {
    NONE,
    AUDIO,
    IMAGE,
    VIDEO,
    PHRASE,
    STICKER
}
