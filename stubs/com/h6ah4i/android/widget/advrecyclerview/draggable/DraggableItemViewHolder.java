// Stand-in for com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemViewHolder of the
// advrecyclerview library: setDragStateFlags(int) sets, getDragStateFlags() reads the drag state flags.
package com.h6ah4i.android.widget.advrecyclerview.draggable;

public interface DraggableItemViewHolder {
	void setDragStateFlags(int flags);

	int getDragStateFlags();
}
