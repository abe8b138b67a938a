/*
 * FileItem extension that redeclares getSize and getFile and adds a hidden flag, a string
 * attribute map, a key, title and body text, and ChatStats options.
 */
package com.zenvitor.chat.callbacks.items;

import com.zenvitor.chat.callbacks.ChatStats;

import java.io.File;
import java.util.Map;

public interface RichFileItem extends FileItem {

	@Override
	int getSize();

	@Override
	File getFile();

	boolean isHidden();

	Map<String, String> getAttributes();

	String getKey();

	CharSequence getTitleText();

	CharSequence getBody();

	ChatStats getOptions();
}
