package com.zenvitor.language.android.chatitem;

/**
 * Chat view told when its message text changes and when a link or smiley in it is tapped.
 */
public interface TextSetter extends ChatBase {

    void onTextChanged(CharSequence text);

    void onLinkClick(String link);

}
