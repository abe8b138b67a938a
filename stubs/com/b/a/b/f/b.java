// Stand-in for the download progress listener of the obfuscated image-loading library com.b.a.
package com.b.a.b.f;

import android.view.View;

public interface b {
	void a(String imageUri, View view, int current, int total);
}
