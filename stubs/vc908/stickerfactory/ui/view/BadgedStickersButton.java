// Stand-in for vc908.stickerfactory.ui.view.BadgedStickersButton of the StickerPipe SDK: the
// button that opens the sticker keyboard (StickersKeyboardController handles its clicks).
package vc908.stickerfactory.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class BadgedStickersButton extends AppCompatImageView {
	public BadgedStickersButton(Context context) {
		super(context);
	}

	public BadgedStickersButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BadgedStickersButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
