/*
 * Static bridge that turns a method name into an int code through a CodeLookup; setProvider must
 * be called before idOf.
 */
package com.zenvitor.chat.util;

import com.zenvitor.chat.callbacks.codes.CodeLookup;

public class StatusLookup {
    private static CodeLookup provider;

    public static void setProvider(CodeLookup provider_) {
        provider = provider_;
    }

    public static int idOf(String methodName) {
        return provider.lookupCode(methodName);
    }
}
