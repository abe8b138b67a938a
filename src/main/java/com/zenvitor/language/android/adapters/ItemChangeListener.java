package com.zenvitor.language.android.adapters;

/**
 * Implemented by anything that reports changed ranges and its own item count.
 */
public interface ItemChangeListener {

	/**
	 * Called when items have changed.
	 * 
	 * @param position the position of the changed item.
	 * @param count the number of changed items.
	 * @param payload custom object, which helps to update item partially.
	 */
	void onItemChanged(int position, int count, Object payload);

	int getItemCount();
}
