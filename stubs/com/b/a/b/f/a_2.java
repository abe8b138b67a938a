// Stand-in for the loading listener of the obfuscated image-loading library com.b.a. Called on
// the loader's handler (the main thread unless the options name another).
package com.b.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

public interface a_2 {
	/** Loading started. */
	void a(String imageUri, View view);

	/** Loading failed. */
	void a(String imageUri, View view, com.b.a.b.a.b failReason);

	/** Loading done; the bitmap is null for an empty uri. */
	void a(String imageUri, View view, Bitmap loadedImage);

	/** A newer load for the same target replaced this one. */
	void b(String imageUri, View view);
}
