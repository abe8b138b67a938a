/*
 * Static front for the TextTransformer taken from ChatHost: encode, decode and normalize turn
 * their input into a String and delegate to toUpper, toLower and trim. setCodec must be called
 * first, or every call fails on a null codec.
 */
package com.zenvitor.chat.api_client;

import com.zenvitor.chat.callbacks.ChatHost;
import com.zenvitor.chat.callbacks.TextTransformer;

public class TextCodec {
    private static TextTransformer codec;

    public static void setCodec(ChatHost ch) {
        codec = ch.getTextTransformer();
    }

    public static String encode(CharSequence chatStr) {
        return codec.toUpper(chatStr.toString());
    }

    public static String decode(CharSequence chatStr) {
        return codec.toLower(chatStr.toString());
    }

    public static String normalize(CharSequence chatStr) {
        return codec.trim(chatStr.toString());
    }
}
