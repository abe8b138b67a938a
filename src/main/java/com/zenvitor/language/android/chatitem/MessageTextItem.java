/*
 * Turns a chat message's default localized text into styled text for display. The raw text is read
 * once from the message details, then run through a chain of span passes and cached, so each value
 * is computed at most once per item.
 */
package com.zenvitor.language.android.chatitem;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Pair;
import android.util.Patterns;

import com.zenvitor.android.common.help_classes.spans.ColorTagParser;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.smiles.EmailSpanFactory;
import com.zenvitor.language.android.help_classes.smiles.SmileSpanFactory;
import com.zenvitor.language.android.help_classes.smiles.UriTokenHandler;
import com.zenvitor.language.android.servers.chat.ChatMessageItem;

import java.util.List;

public class MessageTextItem extends ChatItemHolder<Object> implements PairSource {

	private String rawText;
	private CharSequence spannedText;

	public MessageTextItem(ProfileSession a_profile, ChatMessageItem a_cMessage) {
		super(a_profile, a_cMessage);
	}

	private String loadRawText() {
		// Read only on first use; later changes to the message details are not picked up.
		if (rawText == null) {
			rawText = getMessage().getDetails(false).getLocalizedText().getDefaultText();
		}
		return rawText;
	}

	/**
	 * A plain text message has no chat entry and no pairs, so both accessors return null.
	 */
	@Override
	public ChatEntry getEntry() {
		return null;
	}

	@Override
	public List<Pair<String, String>> getPairs() {
		return null;
	}

	public CharSequence getSpannedText() {
		// Always formats with isTranslated set to false, so this result never carries the
		// translation icon.
		if (spannedText == null)
			spannedText = applyFormatting(loadRawText(), false);

		return spannedText;

	}

	private static Spannable applyFormatting(CharSequence a_text, boolean isTranslated) {
		// The passes run in sequence on one builder: color tags first, then web URLs, then email
		// addresses, with each handler turning pattern matches into spans.
		SpannableStringBuilder formatedText = SpanFormatter.apply(SpanFormatter.apply(SpanFormatter.apply(new SpannableStringBuilder(a_text),
				ColorTagParser.COLOR_TAG_PATTERN, new ColorTagParser()),
				Patterns.WEB_URL, new UriTokenHandler()),
				Patterns.EMAIL_ADDRESS, new EmailSpanFactory());

		//apply smiles
		int smileSize = ProgramAccess.getContext().getResources().getDimensionPixelSize(R.dimen.text_22);
		// Smiley tags become image spans sized to the text_22 dimension in pixels.
		SpanFormatter.apply(formatedText, SmileSpanFactory.SMILE_TAG_PATTERN, new SmileSpanFactory(smileSize));

		// A translated text gets a prefix of one space holding the translation icon plus one plain
		// space; for example, "hi" becomes icon, space, "hi", two characters longer.
		if (isTranslated) {
			SpannableStringBuilder iconSpanned = new SpannableStringBuilder();
			iconSpanned.append(" ");
			iconSpanned.setSpan(  new ImageSpan(ProgramAccess.getProgramController(), R.drawable.ic_chat_translation, ImageSpan.ALIGN_BASELINE), 0, 1	, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			iconSpanned.append(" ");
			formatedText = iconSpanned.append(formatedText);
		}
		return formatedText;
	}

}
