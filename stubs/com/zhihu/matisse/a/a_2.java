// Stand-in for the obfuscated image engine interface com.zhihu.matisse.a.a_2 of the Matisse media
// picker: shows one picture of the picker's grid.
package com.zhihu.matisse.a;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public interface a_2 {
	/** Shows the picture at uri in view, decoded for about size x size pixels. */
	void a(Context context, int size, ImageView view, Uri uri);
}
