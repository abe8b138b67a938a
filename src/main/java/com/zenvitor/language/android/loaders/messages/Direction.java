/*
 * Direction of a message range load, read by ordinal from a Bundle.
 */
package com.zenvitor.language.android.loaders.messages;

public enum Direction {
    NONE,
    FORWARD,
    BACKWARD
}
