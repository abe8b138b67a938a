/*
 * Adds width, taken from version, and height, taken from order, to NamedEntity, zeroes both in
 * reset, and reports version 1. setData is overridden to do nothing.
 */
package com.zenvitor.language.android.entities;

public class VersionedEntity extends NamedEntity {
	
	protected VersionedEntity(int type) {
		super(type);
	}

	public VersionedEntity(int type, int id, int lvl, int flags, int order, int size, String name, String state,
			String author, String title, String new_name, int imageId, int version, String textValue) {
		super(type, id, lvl, flags, size, name, state, author, title, new_name, imageId, textValue);
		this.width = version;
		this.height = order;
		// This reaches the empty override, so the call leaves data unchanged.
		setData("");
	}

	@Override
	protected void reset() {
		super.reset();
		width = 0;
		height = 0;
	}
	
	@Override
	public String toString() {
		return getTitle();
	}
	
	@Override
	public void setData(String data) {
	}

	public int getVersion() {
		return 1;
	}

	private int width;
	private int height;
}
