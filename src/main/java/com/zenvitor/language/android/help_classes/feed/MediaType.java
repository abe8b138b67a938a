/*
 * Lists three media kinds, each with an integer code, and maps a code back to its constant. Codes
 * run Text 1, Image 2, Audio 3, which differs from declaration order and ordinal().
 */
package com.zenvitor.language.android.help_classes.feed;

public enum MediaType {
    Audio(3),
    Text(1),
    Image(2);

    public final int code;

    MediaType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static MediaType fromCode(int code) {
        MediaType mediaType = null;
        for (MediaType iDiff : MediaType.values())
            if (iDiff.code == code) {
                mediaType = iDiff;
                break;
            }
        if (mediaType == null)
            throw new IllegalArgumentException("EQMediaType - fromInt");
        return mediaType;
    }

    public int getValue() {
        return getCode();
    }
}
