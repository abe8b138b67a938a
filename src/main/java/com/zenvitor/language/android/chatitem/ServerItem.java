/*
 * A file holder that also gives a string key and a Size.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.language.android.help_classes.Size;

public interface ServerItem<T extends ProgressListener> extends FileHolder {

    String getKey();

    Size getSize();

}
