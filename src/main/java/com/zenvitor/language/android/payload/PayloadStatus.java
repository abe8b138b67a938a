/*
 * Lets callers ask a payload whether it has changed and which version it has.
 */
package com.zenvitor.language.android.payload;

public interface PayloadStatus {
    boolean isChanged();
    int getVersion();
}
