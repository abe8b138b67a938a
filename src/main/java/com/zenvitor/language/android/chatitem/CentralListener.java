/*
 * A single-method callback that is handed a FileItem through load.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.android.common.servers.central.FileItem;

public interface CentralListener {

    void load(FileItem item);

}
