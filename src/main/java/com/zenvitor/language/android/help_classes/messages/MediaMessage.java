/*
 * Detailed chat item assembled from a product, a phrase node and public display fields. getWidth
 * and getHeight return the ids of the product and the phrase node. The header, subheader and
 * caption come from the product's icons and main locale, and getRank and getCount return the
 * height and width fields. mediaSource must be set before any getter that reads the product, and
 * mediaInfo before getHeight.
 */
package com.zenvitor.language.android.help_classes.messages;

import com.zenvitor.android.common.list.Product;
import com.zenvitor.android.common.json.model.LocalizedText;
import com.zenvitor.chat.callbacks.items.DetailedItem;
import com.zenvitor.chat.data.json.Kind;
import com.zenvitor.language.android.entities.phrase.PhraseNode;

public class MediaMessage extends AttachmentBase implements DetailedItem {

	public Product mediaSource;
	public PhraseNode mediaInfo;
	public String caption;
	public LocalizedText thumbnail;
	public LocalizedText preview;
	public int width;
	public int height;
	
	public MediaMessage(String msgId, Kind msgSource) {
		super(msgId, msgSource);
	}

	@Override
	public int getWidth() {
		return mediaSource.getId();
	}

	@Override
	public int getHeight() {
		return mediaInfo.getId();
	}

	@Override
	public String getName() {
		return caption;
	}

	@Override
	public LocalizedText getAvatar() {
		return thumbnail;
	}

	@Override
	public String getHeader() {
		return mediaSource.getIcon();
	}

	@Override
	public String getSubheader() {
		return mediaSource.getIcon2x();
	}

	@Override
	public LocalizedText getBanner() {
		return preview;
	}

	@Override
	public String getCaption() {
		return mediaSource.getMainLocale();
	}

	@Override
	public int getRank() {
		return height;
	}

	@Override
	public int getCount() {
		return width;
	}
}
