/*
 * Gives access to a local File and an integer status for it.
 */
package com.zenvitor.language.android.chatitem;

import java.io.File;

public interface FileHolder {

    File getFile();

    int getStatus();

}
