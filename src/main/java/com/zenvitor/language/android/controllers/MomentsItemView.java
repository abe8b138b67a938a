/*
 * Item view bound to ComparableItem models that also receives a MomentsItemViewFactory through
 * setFactory.
 */
package com.zenvitor.language.android.controllers;

import com.zenvitor.language.android.moments.items.ComparableItem;

public interface MomentsItemView extends ItemView<ComparableItem> {

    void setFactory(MomentsItemViewFactory factory);

}
