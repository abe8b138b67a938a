/*
 * Item backed by a File, with its path, extension and size, and locked and visible flags.
 */
package com.zenvitor.chat.callbacks.items;

import java.io.File;

public interface FileItem extends BaseItem {

	int getSize();

	boolean isLocked();

	boolean isVisible();

	File getFile();

	String getPath();

	String getExtension();
}
