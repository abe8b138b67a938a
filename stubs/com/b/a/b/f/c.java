// Stand-in for the empty loading listener of the obfuscated image-loading library com.b.a:
// override only the callbacks you need.
package com.b.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

public class c implements a_2 {
	@Override
	public void a(String imageUri, View view) {
	}

	@Override
	public void a(String imageUri, View view, com.b.a.b.a.b failReason) {
	}

	@Override
	public void a(String imageUri, View view, Bitmap loadedImage) {
	}

	@Override
	public void b(String imageUri, View view) {
	}
}
