// Stand-in for vc908.stickerfactory.StickersKeyboardController of the StickerPipe SDK: switches the
// chat input between the soft keyboard and the sticker keyboard (the frame holding
// StickersFragment). A click on the stickers button opens the sticker keyboard in place of the soft
// keyboard (its button shows the keyboard icon) or goes back to the soft keyboard (the stickers
// icon); a tap in the text field closes it. The listener hears each change of either keyboard.
// The stand-in makes no sticker suggestions: the suggestion container stays hidden.
package vc908.stickerfactory;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import vc908.stickerfactory.ui.fragment.StickersFragment;
import vc908.stickerfactory.ui.view.BadgedStickersButton;
import vc908.stickerfactory.ui.view.StickersKeyboardLayout;

public class StickersKeyboardController {
	public interface KeyboardVisibilityChangeListener {
		void onTextKeyboardVisibilityChanged(boolean isVisible);

		void onStickersKeyboardVisibilityChanged(boolean isVisible);
	}

	private final Context context;
	private final StickersKeyboardLayout keyboardLayout;
	private final FrameLayout stickersFrame;
	private final BadgedStickersButton stickersButton;
	private final EditText chatEdit;
	private final int keyboardIcon;
	private final int stickersIcon;
	private KeyboardVisibilityChangeListener listener;
	private boolean stickersShown;

	private StickersKeyboardController(Builder builder) {
		context = builder.context;
		keyboardLayout = builder.keyboardLayout;
		stickersFrame = builder.stickersFrame;
		stickersButton = builder.stickersButton;
		chatEdit = builder.chatEdit;
		keyboardIcon = builder.keyboardIcon;
		stickersIcon = builder.stickersIcon;
		if (builder.suggestContainer != null)
			builder.suggestContainer.setVisibility(View.GONE);
		stickersFrame.setVisibility(View.GONE);
		stickersButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (stickersShown) {
					hideStickersKeyboard();
					showSoftKeyboard();
				} else {
					showStickersKeyboard();
				}
			}
		});
		chatEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideStickersKeyboard();
			}
		});
		if (keyboardLayout != null) {
			keyboardLayout.setKeyboardListener(new StickersKeyboardLayout.KeyboardListener() {
				@Override
				public void onKeyboardVisibilityChanged(boolean visible) {
					if (visible)
						hideStickersKeyboard();
					if (listener != null)
						listener.onTextKeyboardVisibilityChanged(visible);
				}
			});
		}
	}

	public void setKeyboardVisibilityChangeListener(KeyboardVisibilityChangeListener listener) {
		this.listener = listener;
	}

	/** True when the sticker keyboard was open and is now closed. */
	public boolean hideStickersKeyboard() {
		if (!stickersShown)
			return false;
		stickersShown = false;
		stickersFrame.setVisibility(View.GONE);
		if (stickersIcon != 0)
			stickersButton.setImageResource(stickersIcon);
		if (listener != null)
			listener.onStickersKeyboardVisibilityChanged(false);
		return true;
	}

	private void showStickersKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean textKeyboardWasShown = imm != null && imm.hideSoftInputFromWindow(chatEdit.getWindowToken(), 0);
		int height = keyboardLayout != null ? keyboardLayout.getKeyboardHeight() : 0;
		if (height <= 0)
			height = (int) (250 * context.getResources().getDisplayMetrics().density);
		ViewGroup.LayoutParams params = stickersFrame.getLayoutParams();
		if (params != null) {
			params.height = height;
			stickersFrame.setLayoutParams(params);
		}
		stickersFrame.setVisibility(View.VISIBLE);
		stickersShown = true;
		if (keyboardIcon != 0)
			stickersButton.setImageResource(keyboardIcon);
		if (listener != null) {
			if (textKeyboardWasShown)
				listener.onTextKeyboardVisibilityChanged(false);
			listener.onStickersKeyboardVisibilityChanged(true);
		}
	}

	private void showSoftKeyboard() {
		chatEdit.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && imm.showSoftInput(chatEdit, InputMethodManager.SHOW_IMPLICIT) && listener != null)
			listener.onTextKeyboardVisibilityChanged(true);
	}

	public static class Builder {
		private final Context context;
		private StickersKeyboardLayout keyboardLayout;
		private FrameLayout stickersFrame;
		private BadgedStickersButton stickersButton;
		private EditText chatEdit;
		private int keyboardIcon;
		private int stickersIcon;
		private RecyclerView suggestContainer;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setStickersKeyboardLayout(StickersKeyboardLayout layout) {
			keyboardLayout = layout;
			return this;
		}

		/** The fragment already sits in the stickers frame; the controller only shows or hides the frame. */
		public Builder setStickersFragment(StickersFragment fragment) {
			return this;
		}

		public Builder setStickersFrame(FrameLayout frame) {
			stickersFrame = frame;
			return this;
		}

		/** The content above the keyboards; the layout resizes it by itself. */
		public Builder setContentContainer(View container) {
			return this;
		}

		public Builder setStickersButton(BadgedStickersButton button) {
			stickersButton = button;
			return this;
		}

		public Builder setChatEdit(EditText edit) {
			chatEdit = edit;
			return this;
		}

		public Builder setKeyboardIcon(int resId) {
			keyboardIcon = resId;
			return this;
		}

		public Builder setStickersIcon(int resId) {
			stickersIcon = resId;
			return this;
		}

		public Builder setSuggestContainer(RecyclerView container) {
			suggestContainer = container;
			return this;
		}

		public StickersKeyboardController build() {
			if (stickersFrame == null || stickersButton == null || chatEdit == null)
				throw new IllegalStateException("The stickers frame, stickers button and chat edit are required");
			return new StickersKeyboardController(this);
		}
	}
}
