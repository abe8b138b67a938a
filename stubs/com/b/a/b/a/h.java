// Stand-in for the view scale type of the obfuscated image-loading library com.b.a.
package com.b.a.b.a;

public enum h {
	/** The image fills the target size; what overflows is cut off. */
	CROP
}
