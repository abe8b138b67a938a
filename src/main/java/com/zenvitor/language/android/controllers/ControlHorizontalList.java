/*
 * Shows a horizontally scrolling row of text items built from ViewItem entries, with at most one
 * selected at a time. setEntries copies the list and rebuildItems recreates every item view and
 * picks the default view. selectDefaultItem then clears the styling, scrolls the default into view
 * and may select it. Taps toggle the selection through SelectionStyler and report the selected
 * entry, or null on deselection, to the listener. After each attach, the first global layout with
 * a non-zero width fixes that width as the minimum.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.AppInfo.DeviceInfo;
import com.zenvitor.android.common.help_classes.ViewItem;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.ArrayList;
import java.util.List;

public class ControlHorizontalList extends HorizontalScrollView implements View.OnAttachStateChangeListener, View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
	public interface OnEntrySelectedListener {
		void onEntrySelected(ViewItem entry);
	}

	private class SelectionStyler {
		/**
		 * Selected items get white text on the selected colour; the rest get black text on a
		 * transparent background. The cast holds for views made by createItemView.
		 */
		private void setItemSelected(View view, boolean selected) {
			setItemBackground(view, selected);
			if (selected)
				((TextView) view).setTextColor(ProgramAccess.getColorById(R.color.lrp_white1));
			else
				((TextView) view).setTextColor(ProgramAccess.getColorById(R.color.lrp_black1));
		}

		private void setItemBackground(View view, boolean selected) {
			view.setBackgroundColor(selected ? ProgramAccess.getColorById(R.color.lrp_tableitemselected) : Color.TRANSPARENT);
		}
	}

	private List<ViewItem> entries;
	private ViewItem selectedEntry;
	private List<View> itemViews;
    private View defaultView;
    private boolean selectDefault;
    /**
     * -1 means no explicit index, and the first DEFAULT-style entry becomes the default.
     */
    private int defaultIndex;
	private OnEntrySelectedListener listener;
	private SelectionStyler selectionStyler = new SelectionStyler();
	private LinearLayout container;
	private View scrollTarget;
	private final int itemIndent;

	public ControlHorizontalList(Context context) {
		this(context, null);
	}

	public ControlHorizontalList(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemIndent = (int)getResources().getDimension(R.dimen.indent_10);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);

		addOnAttachStateChangeListener(this);
		addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setEntries(List<ViewItem> list, boolean selectDefault) {
        setEntries(list, selectDefault, -1);
    }

    public void setEntries(List<ViewItem> list, boolean selectDefault, int index) {
		// The list is copied, so later changes to the caller's list do not reach the items.
		entries = new ArrayList<ViewItem>(list);
        this.selectDefault = selectDefault;
		this.defaultIndex = index;
        // The rebuild must come first, because selectDefaultItem uses the defaultView it sets.
        rebuildItems();
		selectDefaultItem();
	}

	public ViewItem getSelectedEntry() {
		return selectedEntry;
	}

	public List<ViewItem> getEntries() {
		return entries;
	}

	private void rebuildItems() {
		container.removeAllViews();
        defaultView = null;

		itemViews = new ArrayList<View>();
		for (int i = 0; i < entries.size(); ++i) {
            ViewItem entry = entries.get(i);
			View itemView = createItemView(entry);
			itemView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// With an index, only the entry at that index counts, and only if it has DEFAULT
			// style. For example, [A DEFAULT, B DEFAULT] with index 1 picks B, while index 0 with
			// A not DEFAULT picks none.
			if (defaultView == null && entry.getStyle() == ViewItem.ItemType.DEFAULT) {
                if (this.defaultIndex >= 0) {
                    if (i == this.defaultIndex)
                        this.defaultView = itemView;
                } else {
                    this.defaultView = itemView;
                }
            }

			itemViews.add(itemView);
		}

		
		int itemHeight = (int)getContext().getResources().getDimension(R.dimen.chat_tablecontrolheight);
		LinearLayout contentPanel = new LinearLayout(getContext());
		contentPanel.setOrientation(LinearLayout.HORIZONTAL);		
		contentPanel.setGravity(Gravity.CENTER_VERTICAL);
		contentPanel.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);	
		contentPanel.setDividerDrawable(ProgramAccess.getDrawableById(R.drawable.divider_10dp));
		for (int i = 0; i < itemViews.size(); ++i) {
			View view = itemViews.get(i);
			// Items take 80% of the row height and separators 60%. A separator goes only between
			// neighbours, so 3 items make 5 children, and the divider drawable surrounds every
			// child.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (int)(itemHeight * 0.8f));
			contentPanel.addView(view, params);
			if (i + 1 != itemViews.size()) {
				View divider = new View(getContext()); 
				divider.setBackgroundResource(R.drawable.divider7);
				contentPanel.addView(divider, new FrameLayout.LayoutParams((int)getContext().getResources().getDimension(R.dimen.chat_input_control_divider), (int)(itemHeight * 0.6f)));
			}
		}

		container.addView(contentPanel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, itemHeight));
	}

	public void setListener(OnEntrySelectedListener listener) {
		this.listener = listener;
	}

	private View createItemView(ViewItem entry) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		TextView view = (TextView) inflater.inflate(R.layout.control_horizontallistitem, null);
		view.setText(entry.getTitle());
		view.setOnClickListener(this);
		view.setTag(entry);
		return view;
	}

	
	@Override
	public void onClick(View v) {
		// Tapping the selected entry deselects everything and reports null to the listener. The
		// match uses ViewItem.equals on the tag.
		if (selectedEntry != null && selectedEntry.equals(v.getTag())) {
			selectedEntry = null;
			updateSelection(false, null);
			if (listener != null)
				listener.onEntrySelected(selectedEntry);
			return;
		}
		
		// Every other item is unstyled before the tapped one is styled, so exactly one stays
		// highlighted.
		updateSelection(false, v);
		selectionStyler.setItemSelected(v, true);
		
		selectedEntry = (ViewItem) v.getTag();
		if (listener != null)
			listener.onEntrySelected(selectedEntry);
	}

	/**
	 * Returns true only when something was selected; the listener then receives null.
	 */
	public boolean clearSelection() {
		if (selectedEntry != null) {
			selectedEntry = null;
			updateSelection(false, null);
			if (listener != null)
				listener.onEntrySelected(selectedEntry);
			return true;
		}

		return false;
	}

	private void updateSelection(boolean selected, View exclude) {
		for (View itemView : itemViews) {
			if (exclude == null ||  !exclude.equals(itemView))
				selectionStyler.setItemSelected(itemView, selected);
		}
	}

	private void selectDefaultItem() {
		updateSelection(false, null);
		// Scrolls to the default even when it will not be selected.
		scrollToView(defaultView);
		
        if (defaultView != null && (selectDefault || this.defaultIndex >= 0)) {
			selectionStyler.setItemSelected(defaultView, true);
            selectedEntry = (ViewItem)defaultView.getTag();

			if (listener != null)
				listener.onEntrySelected(selectedEntry);
		}
	}

	private void scrollToView(View view) {
		scrollTarget = view;
		if (scrollTarget != null) {
			// A right edge of 0 is taken to mean the view is not laid out yet. The strip scrolls
			// when the item ends more than a screen width past the scroll position or starts
			// before it, leaving itemIndent before the item; e.g. left 900 with indent 20 scrolls
			// to 880.
			if (scrollTarget.getRight() > 0 ) {
				if (scrollTarget.getRight() - getScrollX() > DeviceInfo.instance.getScreenWidth() || scrollTarget.getLeft() < getScrollX())
					scrollTo(scrollTarget.getLeft() - itemIndent, getScrollY());
			} else {
				// not laid out yet, retry shortly
				scrollTarget.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Reads the field, so a newer call's target replaces this one. The retry
						// runs once and does nothing if the view is still not laid out.
						if (scrollTarget != null && scrollTarget.getRight() > 0) {
							if (scrollTarget.getRight() - getScrollX() > DeviceInfo.instance.getScreenWidth() || scrollTarget.getLeft() < getScrollX()) {
								scrollTo(scrollTarget.getLeft() - itemIndent, getScrollY());
							}
						}
					}
				}, 50);
			}				
		}
	}
	
	@Override
    public void onViewAttachedToWindow(View v) {
		// Registered again on each attach; onGlobalLayout removes it once a width is known.
		getViewTreeObserver().addOnGlobalLayoutListener(ControlHorizontalList.this);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }
	
	@Override
	public void onGlobalLayout() {
		if (getWidth() > 0) {
			setMinimumWidth(getWidth());
			ViewTreeObserver obs = getViewTreeObserver();
			obs.removeOnGlobalLayoutListener(ControlHorizontalList.this);
		}
	}

}
