/*
 * Lists three alignment choices: none, top and bottom.
 */
package com.zenvitor.android.common.audio;

public enum Alignment {
	NONE,
	TOP,
	BOTTOM
}
