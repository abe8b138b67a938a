/*
 * Text message row for content the app cannot show. Both the spanned text and the text after
 * playback stops are a localized cannot-be-displayed string in square brackets.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;

public class UndisplayableMessage extends TextItem2 {

	private CharSequence text;
	
	public UndisplayableMessage(boolean isOwn, ProfileSession profile, ChatBaseHost host) {
		super(isOwn, profile, host);
	}
	
	public boolean isUnsupported() {
		return true;
	}

	@Override
	public CharSequence getSpannedText() {
		return getTranslationStyle();
	}
	
	@Override
	public CharSequence onPlaybackStopped(int index) {
		return getTranslationStyle();
	}
	
	private CharSequence getTranslationStyle() {
		if (text == null)
			text = String.format("[%s]", ProgramAccess.getProgramController().getString(R.string.massage_cannot_be_displayed));
		
		return text;
	}
}
