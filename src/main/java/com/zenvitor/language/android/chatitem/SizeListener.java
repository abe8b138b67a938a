package com.zenvitor.language.android.chatitem;

/**
 * Chat view notified of the upload or download progress of its message (offset of length).
 */
public interface SizeListener extends ChatBase {

    void onProgress(int offset, int length);

}
