/*
 * Item that points to a thumbnail file and a cache file, with a MIME type and a label.
 */
package com.zenvitor.chat.callbacks.items;

import java.io.File;

public interface FileRef extends BaseItem {

	File getThumbnail();

	File getCacheFile();

	String getMime();

	String getFileLabel();
}
