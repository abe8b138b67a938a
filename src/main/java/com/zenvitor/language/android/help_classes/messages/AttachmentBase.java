/*
 * Common base for chat attachments. It holds a title, which setText can replace later, and a kind
 * fixed at construction, both returned through the BaseItem getters.
 */
package com.zenvitor.language.android.help_classes.messages;

import com.zenvitor.chat.callbacks.items.BaseItem;
import com.zenvitor.chat.data.json.Kind;

abstract class AttachmentBase implements BaseItem{
	private String title;
	private final Kind type;
	
	AttachmentBase(String title, Kind type){
		this.title = title;
		this.type = type;
	}

	public void setText(String title){
		this.title = title;
	}
	@Override
	public String getTitle(){
		return title;
	}
	@Override
	public Kind getType() {
		return type;
	}
}
