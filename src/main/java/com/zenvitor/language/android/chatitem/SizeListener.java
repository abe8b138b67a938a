package com.zenvitor.language.android.chatitem;

/**
 * Chat view notified when its width and height change.
 */
public interface SizeListener extends ChatBase {

    void onSizeChanged(int width, int height);

}
