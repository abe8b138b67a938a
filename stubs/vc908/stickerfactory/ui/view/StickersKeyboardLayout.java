// Stand-in for vc908.stickerfactory.ui.view.StickersKeyboardLayout of the StickerPipe SDK: the
// chat screen's root layout (vertical). It tells when the soft keyboard opens or closes, from its
// own height shrinking or growing by more than a fifth of the screen, and remembers the keyboard's
// height so that the sticker keyboard can take the same room.
package vc908.stickerfactory.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class StickersKeyboardLayout extends LinearLayout {
	public interface KeyboardListener {
		void onKeyboardVisibilityChanged(boolean visible);
	}

	private KeyboardListener keyboardListener;
	private boolean keyboardVisible;
	private int keyboardHeight;

	public StickersKeyboardLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public StickersKeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setKeyboardListener(KeyboardListener listener) {
		keyboardListener = listener;
	}

	public int getKeyboardHeight() {
		return keyboardHeight;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (oldh == 0 || w != oldw)
			return;
		int threshold = getResources().getDisplayMetrics().heightPixels / 5;
		boolean visible = keyboardVisible;
		if (oldh - h > threshold) {
			visible = true;
			keyboardHeight = oldh - h;
		} else if (h - oldh > threshold) {
			visible = false;
		}
		if (visible != keyboardVisible) {
			keyboardVisible = visible;
			if (keyboardListener != null)
				keyboardListener.onKeyboardVisibilityChanged(visible);
		}
	}
}
