// Stand-in for com.zhihu.matisse.engine.ImageEngine of the Matisse media picker (not served on Maven
// Central): shows one picture of the picker's grid. Only the thumbnail call the picker makes is here,
// without the real loadThumbnail's placeholder drawable.
package com.zhihu.matisse.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {
	/** Shows the picture at uri in view, decoded for about size x size pixels. */
	void loadThumbnail(Context context, int size, ImageView view, Uri uri);
}
