/*
 * Positioned item holding one GooglePlaceItem; withTyped returns a new holder with this code and
 * the given place, leaving this one untouched, and the setter stays private.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.android.common.text.PositionedItem;
import com.zenvitor.language.android.chatitem.places.GooglePlaceItem;

public class TypedHolder extends PositionedItem {
	
	private GooglePlaceItem typed;
	
	public TypedHolder(int position) {
		super(position);
	}
	
	private TypedHolder setTyped(GooglePlaceItem typed) {
		this.typed = typed;
		return this;
	}
	
	public GooglePlaceItem getTyped() {
		return typed;
	}
	
	public TypedHolder withTyped(GooglePlaceItem typed) {
		return new TypedHolder(getCode()).setTyped(typed);
	}

}
