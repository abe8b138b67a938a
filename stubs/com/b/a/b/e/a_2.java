// Stand-in for the image target of the obfuscated image-loading library com.b.a: what a load
// delivers into (an ImageView, or nothing but an id and a size).
package com.b.a.b.e;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

public interface a_2 {
	/** Loads with the same id replace each other: only the latest one is delivered. */
	int a();

	/** The view shown to listeners, or null. */
	View b();

	/** The size to decode for; 0 means as large as the image. */
	com.b.a.b.a.e c();

	/** Shows the bitmap; false when there is nothing to show it in. */
	boolean a(Bitmap bitmap);

	boolean a(Drawable drawable);
}
