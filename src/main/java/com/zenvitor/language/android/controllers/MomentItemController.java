/*
 * Holds a MomentItem and only records it on binding; payload and extra-tag binding are ignored.
 */
package com.zenvitor.language.android.controllers;

import android.view.ViewGroup;

import com.zenvitor.language.android.moments.items.MomentItem;

import java.util.List;

public class MomentItemController extends BaseModelHolder<MomentItem> implements MomentsSectionView {
    private MomentItem moment;

    public MomentItemController(ViewGroup parent, int alignContent) {
        super(parent, alignContent, null);
    }

    @Override
    protected void onModelBound(MomentItem moment) {
        this.moment = moment;
    }

    @Override
    public void bindPayloads(List<Object> payloads) {

    }

    @Override
    public void bindExtra(Object tag) {
    }
}
