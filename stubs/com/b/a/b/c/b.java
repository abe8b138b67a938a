// Stand-in for the plain bitmap displayer of the obfuscated image-loading library com.b.a: shows
// the bitmap as it is.
package com.b.a.b.c;

import android.graphics.Bitmap;

public class b implements a {
	@Override
	public void a(Bitmap bitmap, com.b.a.b.e.a_2 target) {
		target.a(bitmap);
	}
}
