/*
 * Shows the emoticon panel in a popup window at the bottom of the anchor's window, at full width.
 * A new PopupWindow is created after each dismiss, but the inflated content and the panel inside
 * it are built once and reused. Every show call, including one made while the popup is already up,
 * re-applies the panel height from the keyboard size.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.language.android.R;

public class EmoticonsPopup {
	private Context context;
	private View contentView;
	private FrameLayout frameContent;
	private PopupWindow popupWindow;
	private View anchorView;
	private EmoticonsPanel emoticonsPanel;

	public EmoticonsPopup(Context context, View anchor, KeyboardListener sizeProvider) {
		this.context = context;
		anchorView = anchor;
		emoticonsPanel = new EmoticonsPanel(context, sizeProvider);
	}

	public EmoticonsPanel getEmoticonsPanel() {
		return emoticonsPanel;
	}

	public void show() {
		if (popupWindow == null) {
			// The recent smiles are re-checked only when a new popup is created, not on repeated
			// show calls.
			emoticonsPanel.refreshEmoticons();
			// The final false makes the popup non-focusable, so it does not take input focus from
			// the window beneath.
			popupWindow = new PopupWindow(createView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
			popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		}
		emoticonsPanel.updateHeight();
	}

	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			// Clearing the reference lets the next show build and display a fresh popup.
			popupWindow = null;
		}
	}

	private View createView() {
		// The panel's view is added to the frame only once; a later show reuses the same tree.
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(R.layout.layout_pupupchatinputtext, null);
			frameContent = (FrameLayout) contentView.findViewById(R.id.content_frameSmiles);
			frameContent.addView(emoticonsPanel.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		}
		return contentView;
	}
}
