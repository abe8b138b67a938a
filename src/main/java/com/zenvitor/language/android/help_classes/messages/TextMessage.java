package com.zenvitor.language.android.help_classes.messages;

import com.zenvitor.chat.callbacks.ChatStats;
import com.zenvitor.chat.callbacks.items.RichFileItem;
import com.zenvitor.chat.data.json.Kind;
import com.zenvitor.language.android.entities.phrase.PhraseItem;

import java.util.Map;

/**
 * A rich-kind attachment. title, subtitle and attributes are not set by the constructor and stay
 * null until assigned directly.
 */
public class TextMessage extends FileAttachment implements RichFileItem {

	public String title;
	public String subtitle;
	// The phrasebook's icon, plain and high-density, set by the phrasebook panels.
	public String icon;
	public String icon2x;
	public Map<String, String> attributes;
	public PhraseItem entity;
	public String text;
	
	public TextMessage(String msgId, String store, int storeVersion, PhraseItem entity, String text) {
		// store and storeVersion are passed straight to FileAttachment.
		super(msgId, Kind.RICH, store, storeVersion);
		this.entity = entity;
		this.text = text;
	}

	@Override
	public Map<String, String> getAttributes() {
		return attributes;
	}

	/**
	 * The main language of the phrase (subtitle); the phrasebook panels set it from the product.
	 */
	@Override
	public String getKey() {
		return subtitle;
	}

	@Override
	public CharSequence getTitleText() {
		return text;
	}

	@Override
	public CharSequence getBody() {
		return title;
	}

	@Override
	public ChatStats getOptions() {
		return entity;
	}

	/**
	 * True when a file goes with the message; the message builder then reads its size and file.
	 */
	@Override
	public boolean isHidden() {
		return hasFilePath();
	}
}
