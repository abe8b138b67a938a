/*
 * Lays out an adapter's item views in wrapped rows inside pnlValues and, when reordering is on,
 * lets the user long-press an item and drag it elsewhere. rebuildValues measures each view and
 * packs the views greedily into horizontal LinearLayouts. During a drag, DragReorderListener sets
 * the dragged view aside, moves a half-transparent snapshot placeholder on each location event and
 * repacks the rows with relayout. When the drag ends it puts the real view back and hands the new
 * visual order to the adapter. The shared dragging flag blocks adapter rebuilds while a drag runs.
 */
package com.zenvitor.language.android.controllers;

import android.content.ClipData;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Vibrator;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.AdapterOrdering;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.AppInfo;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.DeveloperSettings;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.ArrayList;
import java.util.List;

public class ReorderableListController extends ItemViewHolder{
	private ButtonViewHolder progressController;
	private View progressView;
	private TextHeaderController header;
	/**
	 * Fixed at construction: true only when reordering was requested and the local developer
	 * settings have both developer and advanced mode on; while false, no long-click or drag
	 * listener is attached.
	 */
	private final boolean ordered;

	private BaseAdapter adapter;

	
	private ViewStub editStub;
	private LinearLayout valuesPanel;
	
	private DragReorderListener dragListener;

	public TextHeaderController getHeader() {
		if (header == null)
			header = new TextHeaderController(itemView);
		
		return header;
	}
	
	public ButtonViewHolder getProgressController() {
		if (progressController == null)
			progressController = new ButtonViewHolder(editStub.inflate());
		
		return progressController;
	}
	
	public View getProgressView() {
		if (progressView == null)
			progressView = getItemView().findViewById(R.id.progress);
		
		return progressView;
	}
	
	public ReorderableListController(View view) {
		this(view, false);
	}

	public ReorderableListController(View view, boolean reorder) {
		super(view);
		if (reorder) {
			DeveloperSettings devSett = AppConfig.getInstance().getLocalSettings();
			ordered = devSett.isDeveloperMode() && devSett.isAdvancedMode();
		} else {
			ordered = false;
		}
		initViews();
	}

	private void initViews() {
		valuesPanel = (LinearLayout)itemView.findViewById(R.id.pnlValues);
		editStub = (ViewStub)itemView.findViewById(R.id.stubViewEdit);
		dragListener = new DragReorderListener(valuesPanel);
	}
	

	public void setHeader(String text) {
		getHeader().setText(text);
	}
	
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		// Each data-set change rebuilds the whole panel, unless a drag is in progress.
		this.adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				rebuildValues();
			}
		});
		rebuildValues();
	}
	
	public void setTypeface(Typeface tf){
		getHeader().setTypeface(tf);
	}
	
	private void rebuildValues() {
		// A rebuild mid-drag would remove the rows holding the placeholder and the dragged view,
		// so changes are ignored until the drag ends.
		if (dragListener.dragging)
			return;
		
		valuesPanel.removeAllViews();

		int max_width = AppInfo.ShareHelper.getScreenWidth();
		int margin = ProgramAccess.getResources().getDimensionPixelSize(R.dimen.indent_10);
		int padding = ProgramAccess.getResources().getDimensionPixelSize(R.dimen.settings_indent_15);
		max_width -= 2 * padding;

		// Greedy packing: an item that does not fit in the width left on the current row closes
		// that row, and each placed item also uses one margin. With max_width 300, margin 10 and
		// widths 100, 120 and 90, the row has 190 left after 100 and 60 after 120; 90 does not
		// fit, giving rows [100, 120] and [90]. An item wider than max_width still gets a row of
		// its own.
		List<List<View>> lines = new ArrayList<List<View>>();
		int available_width = max_width;
		List<View> viewLine = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			View view = adapter.getView(i, null, null);
			view.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (available_width - view.getMeasuredWidth() < 0) {
				if (viewLine != null && viewLine.size() > 0)
					lines.add(viewLine);
				available_width = max_width;
				viewLine = null;
			}
			
			if (viewLine == null)
				viewLine = new ArrayList<View>();
			
			available_width -= view.getMeasuredWidth() + margin;
			viewLine.add(view);
		}
		
		if (viewLine != null && viewLine.size() > 0)
			lines.add(viewLine);
		
		for (int i = 0; i < lines.size(); i++) {
			List<View> items = lines.get(i);
			LinearLayout viewContainer = new LinearLayout(ProgramAccess.getContext());
			viewContainer.setOrientation(LinearLayout.HORIZONTAL);
			viewContainer.setDividerDrawable(ProgramAccess.getDrawable(R.drawable.divider_10dp));
			viewContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
			// Every row but the last gets bottom padding equal to margin, so rows are spaced the
			// way the divider spaces items.
			if (lines.size() > 1 && i + 1 < lines.size())
				viewContainer.setPadding(0, 0, 0, margin); // bottom space

			for (View view : items) {
				viewContainer.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				if (ordered)
					view.setOnLongClickListener(dragListener);
			}
			valuesPanel.addView(viewContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		
		if (ordered)
			valuesPanel.setOnDragListener(dragListener);
	}
	
	public void setEditClickListener(View.OnClickListener listener) {
		getProgressController().setOnClickListener(listener);
	}

	public void setProgressText(String text) {
		getProgressController().setButtonText(text);
	}
	
	public void setLoading(boolean value) {
		getProgressView().setVisibility(value ? View.VISIBLE : View.GONE);
		valuesPanel.setVisibility(value ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * Runs drag-and-drop reordering of the rows inside container. dragging stays true from a
	 * successful long click until the drag ends, and changed records whether any location event
	 * moved the placeholder. While the placeholder stands in a row, its tag holds the dragged
	 * view.
	 */
	private class DragReorderListener implements View.OnDragListener, View.OnLongClickListener {

		private boolean dragging;
		private boolean changed;
		private final LinearLayout container;
	    private final View placeholder;

	    public DragReorderListener(LinearLayout container) {
	    	this.container = container;
	        placeholder = new View(ProgramAccess.getContext());
	        placeholder.setAlpha(0.5f);
	    }

		@Override
		public boolean onDrag(View v, DragEvent event) {
	        // Returning true for every action, the drag start included, keeps this listener
	        // receiving the rest of the drag's events.
	        final int action = event.getAction();
	        switch (action) {
	        case DragEvent.ACTION_DRAG_ENDED:
	        	// The real view goes back first so that the flattened list below holds it instead
	        	// of the placeholder.
	        	restoreItem();
	        	
	            final List<View> arrViews = new ArrayList<View>();
	        	
	        	// reconstruct view list
	            for (int nRow = 0; nRow < container.getChildCount(); nRow++) {
                    ViewGroup row = (ViewGroup)container.getChildAt(nRow);
	                for (int nChildRow = 0; nChildRow < row.getChildCount(); nChildRow++)
	                	arrViews.add(row.getChildAt(nChildRow));
	            }

	        	// Cleared before updateViews, so a data-set change notified from there is not
	        	// skipped by rebuildValues.
	        	dragging = false;
	            
	        	if (changed) {
		        	changed = false;
		            
		        	if (adapter instanceof AdapterOrdering)
		        		((AdapterOrdering) adapter).updateViews(arrViews);
	        	}
        		
	            break;
	        case DragEvent.ACTION_DRAG_LOCATION:
	        	// Builds the new flat order of all items across rows. nPosition counts children in
	        	// the current order, placeholder included, so nOldHovered is the placeholder's
	        	// present index, and nNewHovered is its index in reorderedViews.
	        	List<View> reorderedViews = new ArrayList<View>();
	        	int nOldHovered = -1;
	        	int nNewHovered = -1;
	        	int nPosition = 0;
	        	boolean bAdded = false;
				for (int nRow = 0; nRow < container.getChildCount(); nRow++) {
					ViewGroup row = (ViewGroup) container.getChildAt(nRow);
					Rect rcParent = new Rect(row.getLeft(), row.getTop(), row.getRight(), row.getBottom());
					// In current row?
					if (rcParent.contains((int) event.getX(), (int) event.getY())) {
						// Find location (left, middle or right of item?)
                        for (int iIndex = 0; iIndex < row.getChildCount(); iIndex++, nPosition++) {
                            View view = row.getChildAt(iIndex);
							boolean bIsTargetHovered = view.equals(placeholder); 
							if (bIsTargetHovered)
								nOldHovered = nPosition;

							// < 0: placeholder goes before the item, > 0: after it, 0: neither
							int nSide;
							// If the pointer is over the item, the placeholder goes on the side of
							// the nearer edge. If the pointer is past the item's right edge, the
							// placeholder goes after it only when it is the row's last item;
							// otherwise the next item decides. If the pointer is left of the item,
							// the placeholder goes before it. A pointer in the gap between a row's
							// second and third items gives 0, then -1, placing the placeholder
							// between them.
							if (view.getLeft() < event.getX() && event.getX() < view.getRight()) {
		                		if (bIsTargetHovered)
		                			return true;
			                	float dIndentBeforeItem = event.getX() - view.getLeft();
			                	float dIndentAfterItem = view.getRight() - event.getX();
			                	nSide = dIndentAfterItem < dIndentBeforeItem ? 1 : -1;
							} else if (view.getLeft() < event.getX()) {
								nSide = view.getRight() <= event.getX() && iIndex + 1 >= row.getChildCount() ? 1 : 0;
							} else {
								nSide = -1;
							}

		                	// bAdded limits the placeholder to one insertion even when later items
		                	// in the row also match.
		                	if (nSide < 0 && !bAdded) {
		                		nNewHovered = reorderedViews.size(); 
		                		reorderedViews.add(placeholder);
		                		bAdded = true;
		                	}
		                	if (!bIsTargetHovered)
		                		reorderedViews.add(view);
		                	if (nSide > 0 && !bAdded) {
		                		nNewHovered = reorderedViews.size(); 
		                		reorderedViews.add(placeholder);
		                		bAdded = true;
		                	}
		                }
					} else {
                        for (int iIndex = 0; iIndex < row.getChildCount(); iIndex++, nPosition++) {
                            View view = row.getChildAt(iIndex);
                            if (!view.equals(placeholder)) {
		                		reorderedViews.add(view);
		                	} else {
								nOldHovered = nPosition;
							}
	                	}
	                }
	            }

				// Relayout only when a row placed the placeholder and its index moves.
				if (nNewHovered >= 0 && nOldHovered != nNewHovered) {
					// With one row A, placeholder, B, C: the pointer on B's left half gives old 1
					// and new 1, so nothing moves. On C's right half the list becomes A, B, C,
					// placeholder with new 3, so the rows are repacked.
					changed = true;					
					relayout(reorderedViews);					
				}

				break;
	        }
	        return true;
		}
		
		
        /**
         * Uses the same greedy packing as rebuildValues, but with the views' current laid-out
         * widths instead of measuring. Each view is detached from its old row first because a view
         * can have only one parent, and fixed width and height params keep item sizes unchanged.
         */
        private void relayout(List<View> views) {
			container.removeAllViews();

			int max_width = AppInfo.ShareHelper.getScreenWidth();
			int margin = ProgramAccess.getResources().getDimensionPixelSize(R.dimen.indent_10);
			int padding = ProgramAccess.getResources().getDimensionPixelSize(R.dimen.settings_indent_15);
			max_width -= 2 * padding;

			List<List<View>> lines = new ArrayList<List<View>>();
			int available_width = max_width;
			List<View> viewLine = null;
			for (View view : views) {
				if (available_width - view.getWidth() < 0) {
					if (viewLine != null && viewLine.size() > 0)
						lines.add(viewLine);
					available_width = max_width;
					viewLine = null;
				}
				
				if (viewLine == null)
					viewLine = new ArrayList<View>();
				
				available_width -= view.getWidth() + margin;
				viewLine.add(view);
			}
			
			if (viewLine != null && viewLine.size() > 0)
				lines.add(viewLine);
			
			for (int i = 0; i < lines.size(); i++) {
				List<View> items = lines.get(i);
				LinearLayout viewContainer = new LinearLayout(ProgramAccess.getContext());
				viewContainer.setOrientation(LinearLayout.HORIZONTAL);
				viewContainer.setDividerDrawable(ProgramAccess.getDrawable(R.drawable.divider_10dp));
				viewContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
				if (lines.size() > 1 && i + 1 < lines.size())
					viewContainer.setPadding(0, 0, 0, margin); // bottom space

				for (View view : items) {
					ViewParent parent = view.getParent();
					if (parent != null)
						((ViewGroup) parent).removeView(view);
					viewContainer.addView(view, new LinearLayout.LayoutParams(view.getWidth(), view.getHeight()));
				}
				container.addView(viewContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
        }

		@Override
		public boolean onLongClick(View v) {
            // With at most one item there is nothing to reorder; returning false leaves the long
            // click unconsumed.
            if (adapter.getCount() <= 1)
                return false;

            placeholder.setBackground(new BitmapDrawable(ProgramAccess.getResources(), AnimationHelper.captureView(v)));

            changed = false;
            dragging = true;

            vibrate();

			ClipData data = ClipData.newPlainText("", "");
			View.DragShadowBuilder shadow = new View.DragShadowBuilder(v);
			// startDragAndDrop takes over from startDrag from Android N on; both pass the pressed
			// view as local state.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				v.startDragAndDrop(data, shadow, v, 0);
			} else {
				v.startDrag(data, shadow, v, 0);
			}

			replaceWithPlaceholder(v);
			return true;
		}

	    private boolean restoreItem() {
	    	// The tag is set only while a drag holds a view aside; when it is unset, false is
	    	// returned. Clearing it makes a repeated restore do nothing.
	    	View v = (View)placeholder.getTag();
	    	if (v != null) {
		        ViewGroup parentView = (ViewGroup) placeholder.getParent();
		        for (int iIndex = 0; iIndex < parentView.getChildCount(); iIndex++) {
		            if (parentView.getChildAt(iIndex).equals(placeholder)) {
		                parentView.removeViewAt(iIndex);
		                parentView.addView(v, iIndex, new LinearLayout.LayoutParams(placeholder.getWidth(), placeholder.getHeight()));
		                placeholder.setTag(null);
		                return true;
		            }
		        }
	    	}
	        return false;
	    }

	    private boolean replaceWithPlaceholder(View v) {
	        ViewGroup parentView = (ViewGroup) v.getParent();
	        for (int iIndex = 0; iIndex < parentView.getChildCount(); iIndex++) {
	            if (parentView.getChildAt(iIndex).equals(v)) {
	                parentView.removeViewAt(iIndex);
	                // The placeholder takes the pressed view's exact size and index, and its tag
	                // remembers the view for restoreItem.
	                parentView.addView(placeholder, iIndex, new LinearLayout.LayoutParams(v.getWidth(), v.getHeight()));
	                placeholder.setTag(v);
	                return true;
	            }
	        }
	        return false;
	    }
	    
        private void vibrate() {
            try {
                Vibrator v = (Vibrator)ProgramAccess.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(100L);
            } catch (Exception e) {
            	AppLogger.logThrowable(e);
            }
        }
		
	}
}
