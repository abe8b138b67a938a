/*
 * RecyclerView that swaps visibility with an optional empty view. This happens whenever the
 * adapter or the empty view is set, or the adapter reports a full change, an insert or a removal.
 * When the item count is zero it shows the empty view and hides itself, and otherwise it does the
 * reverse.
 */
package com.zenvitor.language.android.ui.custom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class AttractionsRecyclerView extends RecyclerView {

	private View emptyView;
	
	public AttractionsRecyclerView(Context context) {
		 super(context);
	 }
	
	public AttractionsRecyclerView(Context context,
            AttributeSet attrs) {
      super(context, attrs);
    }

    public AttractionsRecyclerView(Context context,
            AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }
	
    /**
     * Not notified for item-range changes or moves, which leave the count the same.
     */
    private AdapterDataObserver dataObserver = new AdapterDataObserver(){

		@Override
		public void onChanged() {
			super.onChanged();	
			AttractionsRecyclerView.this.updateEmptyState();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			super.onItemRangeInserted(positionStart, itemCount);
			AttractionsRecyclerView.this.updateEmptyState();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			super.onItemRangeRemoved(positionStart, itemCount);
			AttractionsRecyclerView.this.updateEmptyState();
		}
    };
    
	public void setEmptyView(View view) {
		this.emptyView = view;
		updateEmptyState();
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// Unregisters from the previous adapter first, so that adapter no longer toggles
		// visibility after it is replaced.
		if (getAdapter() != null){
			getAdapter().unregisterAdapterDataObserver(dataObserver);
		}
			
		if (adapter != null){
			adapter.registerAdapterDataObserver(dataObserver);
		}
		
		super.setAdapter(adapter);
		updateEmptyState();
	}

	private void updateEmptyState() {
		// Nothing happens until both an empty view and an adapter are present.
		if ((emptyView != null) && (getAdapter() != null)) {
			final boolean emptyViewVisible = getAdapter().getItemCount() == 0;
			emptyView.setVisibility(emptyViewVisible ? View.VISIBLE : View.GONE);
			setVisibility(emptyViewVisible ? View.GONE : View.VISIBLE);
		}
	}
	

}
