// Stand-in for the obfuscated default image engine com.zhihu.matisse.a.a.a_2 of the Matisse media
// picker: loads the grid's pictures through the app's image loader (com.b.a.b.d_2), so it needs
// that loader configured, as the app does at start.
package com.zhihu.matisse.a.a;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.b.a.b.a.e;
import com.b.a.b.d_2;

public class a_2 implements com.zhihu.matisse.a.a_2 {
	@Override
	public void a(Context context, int size, ImageView view, Uri uri) {
		d_2.a().a(uri.toString(), view, new e(size, size));
	}
}
