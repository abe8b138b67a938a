package com.zenvitor.language.android.help_classes;

/**
 * Item provider that also gives access to an ItemStore.
 */
public interface ItemHost extends ItemProvider {
	public ItemStore getItemStore();
}
