/*
 * Item view bound to MomentItem models that also receives a MomentsSectionFactory through
 * setSectionFactory.
 */
package com.zenvitor.language.android.controllers;

import com.zenvitor.language.android.moments.items.MomentItem;

public interface MomentsSectionView extends  ItemView<MomentItem> {
    void setSectionFactory(MomentsSectionFactory factory);
}
