// Stand-in for io.agora.rtc.video.VideoCanvas of the Agora SDK: a view to render one user's video.
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
	public static final int RENDER_MODE_HIDDEN = 1;

	public final View view;
	public final int renderMode;
	public final int uid;

	public VideoCanvas(View view) {
		this(view, RENDER_MODE_HIDDEN, 0);
	}

	public VideoCanvas(View view, int renderMode, int uid) {
		this.view = view;
		this.renderMode = renderMode;
		this.uid = uid;
	}
}
