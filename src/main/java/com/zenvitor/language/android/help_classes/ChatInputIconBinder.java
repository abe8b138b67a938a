/*
 * Shows the icon for a chat input mode inside a row view and marks the row as selected or not.
 * bindInputIcon finds the ImageView with id img and maps the mode to a drawable. It tints the
 * drawable by multiplying it with the selected or unselected color, then paints the row
 * background.
 */
package com.zenvitor.language.android.help_classes;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.ChatEnums;

public class ChatInputIconBinder {

	public static final ChatInputIconBinder instance = new ChatInputIconBinder();

	public void bindInputIcon(ChatEnums.InputMode mode, View view, boolean selected) {
		if (view == null)
			return;

		ImageView imgAva = (ImageView)view.findViewById(R.id.img);
		Integer resId = getInputIconResource(mode);
		// Modes without a drawable clear the image and return early, so the previous tint and
		// background stay as they were.
		if (resId == null) {
			imgAva.setImageBitmap(null);
			return;
		}

		int color = getInputIconColor(selected);
		if (android.os.Build.VERSION.SDK_INT > 21)
			imgAva.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		else
			imgAva.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		ImageLoaderHelper.setResourceImage(imgAva, resId);

		view.setBackgroundColor(selected
				? ProgramAccess.getColor(R.color.lrp_chat_input_selected)
				: Color.TRANSPARENT);
	}

	private Integer getInputIconResource(ChatEnums.InputMode mode) {
        switch (mode) {
            case TEXT:
                return R.drawable.ic_free_chat_keyboard;
            case AUDIO:
                return R.drawable.ic_free_chat_audio_messages;
            case PHRASE_BOOK:
                return R.drawable.ic_free_chat_phrase_book;
            case Q_AND_A:
                return R.drawable.ic_free_chat_q_and_a;
            case ADD:
                return R.drawable.ic_free_chat_add;
            default:
                return null;
        }
	}

	/**
	 * Selected icons are tinted lrp_chat_input_normal and unselected ones lrp_gray4; the row fill
	 * comes separately from lrp_chat_input_selected or transparent.
	 */
	private static int getInputIconColor(boolean selected) {
		return selected
				? ProgramAccess.getColor(R.color.lrp_chat_input_normal)
				: ProgramAccess.getColor(R.color.lrp_gray4);
	}
}
