// Stand-in for the bitmap displayer of the obfuscated image-loading library com.b.a: puts a
// loaded bitmap into its target.
package com.b.a.b.c;

import android.graphics.Bitmap;

public interface a {
	void a(Bitmap bitmap, com.b.a.b.e.a_2 target);
}
