/*
 * Integer constants that identify push kinds; the values jump from 4 to 10, so 5 through 9 are
 * unassigned here.
 */
package com.zenvitor.language.android.servers.push;

public class PushType {
    public static final int NONE = 0;
    public static final int PIECE = 1;
    public static final int SIMPLE_CHAT_MESSAGE = 2;
    public static final int LOCALIZED_TEXT = 3;
    public static final int SIMPLE_TEXT = 4;
    public static final int MOMENT = 10;
    public static final int EQ = 11;
}
