/*
 * String contract for upper-casing, lower-casing and trimming text.
 */
package com.zenvitor.chat.callbacks;

public interface TextTransformer {
	String toUpper(String str);
	String toLower(String str);
	String trim(String str);
}
