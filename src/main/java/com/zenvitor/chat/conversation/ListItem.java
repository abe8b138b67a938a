/*
 * Plain holder of a label, kind and size, with position -1 until set.
 */
package com.zenvitor.chat.conversation;

public class ListItem {

	public String label;
	public int position = -1;
	public int kind;
	public int size;

}
