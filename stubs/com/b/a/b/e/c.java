// Stand-in for the view-less image target of the obfuscated image-loading library com.b.a: a load
// that only reaches its listener.
package com.b.a.b.e;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.b.a.b.a.e;
import com.b.a.b.a.h;

public class c implements a_2 {
	private final String imageUri;
	private final e targetSize;
	private final h scaleType;

	public c(String imageUri, e targetSize, h scaleType) {
		this.imageUri = imageUri;
		this.targetSize = targetSize;
		this.scaleType = scaleType;
	}

	@Override
	public int a() {
		return System.identityHashCode(this);
	}

	@Override
	public View b() {
		return null;
	}

	@Override
	public e c() {
		return targetSize;
	}

	@Override
	public boolean a(Bitmap bitmap) {
		return false;
	}

	@Override
	public boolean a(Drawable drawable) {
		return false;
	}

	@Override
	public String toString() {
		return imageUri + " " + targetSize + " " + scaleType;
	}
}
