package com.zenvitor.moment.data.address;

import com.zenvitor.moment.model.ObjectRef;

import java.util.Set;

/**
 * Text, categories, count and window of one item; the count is an Integer and may be null.
 */
public interface Identity {
	String getText();

    Set<String> getCategories();

    Integer getCountOf();

	ObjectRef getWindowOf();
}
