package com.zenvitor.android.common.help_classes.animation.curl;

import javax.microedition.khronos.opengles.GL10;

/**
 * One page the curl renderer draws on every frame, in the order the pages were added.
 */
public interface CurlPage {
	void draw(GL10 gl);
}
