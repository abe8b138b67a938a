/*
 * Base for feed row holders that stores its section factory and, whenever a non-null factory is
 * set, binds that factory's section marker as extra data; both constructors go through
 * setSectionFactory, so this already happens during construction.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.adapters.StableItem;

public abstract class BaseModelHolder<TModel extends StableItem> extends BaseItemViewHolder<TModel> {
	/**
	 * A boxed Integer 1, so equals matches any payload that is an Integer with value 1, not only
	 * this exact object.
	 */
	public static final Object payloadMarker = (Object) 1;
	private MomentsSectionFactory presenter;

	public void setVisibilityState(int state) {
		getView().setVisibility(state);
	}

	public BaseModelHolder(Context context, View view, MomentsSectionFactory factory) {
		super(context, view);
		setSectionFactory(factory);
	}

    BaseModelHolder(final ViewGroup viewGroup, final int layoutID, MomentsSectionFactory owner){
        super(viewGroup, layoutID);
		setSectionFactory(owner);
    }

	MomentsSectionFactory getOwner(){
		return presenter;
	}

	public void setSectionFactory(final MomentsSectionFactory owner) {
		presenter = owner;
		if (owner != null)
			bindExtra(presenter.getSectionMarker());
	}
}
