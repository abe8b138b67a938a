package com.zenvitor.language.android.chatitem;

/**
 * Chat view whose text can be set from a CharSequence or a String.
 */
public interface TextSetter extends ChatBase {

    void setText(CharSequence text);

    void setText(String text);

}
