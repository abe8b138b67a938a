/*
 * Base class for moment holders. It inflates a layout, tags the root view with the holder, and
 * keeps the bound item. bind asks shouldBind with the old and new item, then stores the item and
 * calls bindItem. Subclasses detach the old item in shouldBind.
 */
package com.zenvitor.language.android.controllers.moments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.zenvitor.language.android.chatitem.Marker;
import com.zenvitor.language.android.moments.items.MomentView;

public abstract class MomentViewHolder<T extends Marker> implements OnLongClickListener, MomentView {

	final protected Context context;
	private View view;
	private T data;

	@Override
	public View getView() {
		return view;
	}

	public T getData() {
		return data;
	}
	
	MomentViewHolder(ViewGroup parent, int resId) {
		context = parent.getContext();
        // The view is inflated without attaching it to parent, and tagging lets code that only has
        // the view find its holder.
        view = LayoutInflater.from(context).inflate(resId, parent, false);
        view.setTag(MomentViewHolder.this);
    }
	
	@Override
    public boolean onLongClick(View controlView) {
        return false;
    }
	
	@Override
	public void bind(Marker item) {
        // The unchecked cast means an item of the wrong type fails at bindItem.
        if (shouldBind(data, (T) item)) {
            data = (T) item;
            bindItem((T) item);
        }
	}
	
	public void onRecycle() {
    }
	
	protected void applyWrapContent(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        view.requestLayout();
	}

	protected abstract void bindItem(T item);
    public boolean shouldBind(T oldItem, T newItem) {
		return true;
	}
}
