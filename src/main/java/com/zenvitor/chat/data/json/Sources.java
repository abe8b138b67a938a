/*
 * Holds the nested Source enum, which has one constant.
 */
package com.zenvitor.chat.data.json;

public class Sources {

	public static enum Source {
		StickerPipe
	}

}
