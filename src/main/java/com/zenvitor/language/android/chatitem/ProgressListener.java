/*
 * A chat view told of progress as a percent and duration.
 */
package com.zenvitor.language.android.chatitem;

public interface ProgressListener extends ChatBase {

    void onProgress(int percent, int duration);

}
