/*
 * Styles a feedback button: sets its icon, tinted for the selected or unselected state, and a
 * background chosen by selection and bubble side. getCachedIcon builds each tinted bitmap once per
 * mode and state. It keeps them in two maps for the life of the instance, so later calls reuse
 * them.
 */
package com.zenvitor.language.android.help_classes;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.zenvitor.android.common.help_classes.BitmapUtils;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.ChatEnums;

import java.util.HashMap;
import java.util.Map;

public class FeedbackButtonStyler {

	public static final FeedbackButtonStyler instance = new FeedbackButtonStyler();

	/**
	 * Unselected icons tinted lrp_gray4 and selected icons tinted lrp_chat_input_normal, keyed by
	 * mode and filled on first request.
	 */
	private Map<ChatEnums.InputMode, Bitmap> mapGray;
	private Map<ChatEnums.InputMode, Bitmap> mapNormal;

	public FeedbackButtonStyler() {
		mapGray = new HashMap<>();
		mapNormal = new HashMap<>();
	}

	public void styleFeedbackButton(ChatEnums.InputMode mode, View view, boolean selected, BubbleSide side) {
		if (view == null)
			return;

		ImageView imgAva = (ImageView) view.findViewById(R.id.img);
		imgAva.setImageBitmap(getCachedIcon(mode, selected));

		if (selected) {
			switch (side) {
				case NONE:
					view.setBackgroundResource(R.drawable.skin_feedback_button_selected);
					break;
				case LEFT:
					view.setBackgroundResource(R.drawable.skin_feedback_button_selected_left);
					break;
				case RIGHT:
					view.setBackgroundResource(R.drawable.skin_feedback_button_selected_right);
					break;
			}
		} else {
			// Unselected buttons drop any side-specific background and become transparent.
			view.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	private Integer getIconResource(ChatEnums.InputMode mode) {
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

	private Bitmap getCachedIcon(ChatEnums.InputMode mode, boolean isSelected) {
		Map<ChatEnums.InputMode, Bitmap> imageMap = isSelected ? mapNormal : mapGray;
		// A mode with no drawable stores nothing, so it returns null every time and the lookup
		// repeats on each call.
		if (!imageMap.containsKey(mode)) {
			Integer res = getIconResource(mode);
			if (res != null)
				if (isSelected)
					imageMap.put(mode, BitmapUtils.tint(
							ProgramAccess.getColor(R.color.lrp_chat_input_normal),
							255,
							ImageLoaderHelper.loadResourceBitmap(res)));
				else
					imageMap.put(mode,
							BitmapUtils.tint(
									ProgramAccess.getColor(R.color.lrp_gray4),
									255,
									ImageLoaderHelper.loadResourceBitmap(res)));
		}
		return imageMap.get(mode);
	}

	/**
	 * Chooses which selected background drawable a button receives.
	 */
	public enum BubbleSide {
		NONE,
		LEFT,
		RIGHT
	}

}
