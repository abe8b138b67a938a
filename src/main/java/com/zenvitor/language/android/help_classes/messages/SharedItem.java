/*
 * An attachment whose title, kind, subtitle, button groups and image are all set in the
 * constructor and exposed through ContentItem getters. Only the title can change later, through
 * the base setText.
 */
package com.zenvitor.language.android.help_classes.messages;

import com.zenvitor.android.common.media.image.ImageRef;
import com.zenvitor.chat.callbacks.items.ContentItem;
import com.zenvitor.chat.data.json.Kind;
import com.zenvitor.chat.message.ButtonGroups;

public class SharedItem extends AttachmentBase implements ContentItem {

	private ImageRef image;
	private String subtitle;
	private ButtonGroups meta;
	
	public SharedItem(String title, Kind type, String subtitle, ButtonGroups meta, ImageRef image) {
		super(title, type);
		this.subtitle = subtitle;
		this.meta = meta;
		this.image = image;
	}
	
	@Override
	public String getSubtitle() {
		return subtitle;
	}

	@Override
	public ButtonGroups getMeta() {
		return meta;
	}
	
	@Override
	public ImageRef getImage() {
		return image;
	}
}
