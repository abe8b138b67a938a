package com.zenvitor.language.android.servers.chat.calls;

/**
 * Call ids are "<prefix>_<random UUID>"; the prefix names the platform that started the call.
 */
final class CallIds {

    private static final String PREFIX = "android";

    private CallIds() {
    }

    static String prefix() {
        return PREFIX;
    }
}
