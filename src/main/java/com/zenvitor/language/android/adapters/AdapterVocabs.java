/*
 * Backs a ListView of vocabulary rows, both category groups and word items, and drives a floating
 * header held in a separate RelativeLayout above the list. `getView` creates category or word
 * controllers, records each in `rowViews` by position, and wires their callbacks. An expand in one
 * row makes every recorded row refresh its expanded state, and all items become inactive.
 * `ScrollListener` watches the first visible row: when it is an active group, the header shows its
 * title and fades as that row's bottom nears the header. Tapping the header collapses that
 * category. `selectedPosition` is shared by scroll handling and the header click, and `setItems`
 * resets it together with `rowViews` and the header.
 */
package com.zenvitor.language.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnSystemUiVisibilityChangeListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.WordItem;
import com.zenvitor.language.android.controllers.VocabCategoryController;
import com.zenvitor.language.android.controllers.VocabCategoryController.VocabCategoryListener;
import com.zenvitor.language.android.controllers.VocabItemController;
import com.zenvitor.language.android.controllers.VocabItemController.VocabItemListener;
import com.zenvitor.language.android.controllers.VocabRowController;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterVocabs extends BaseAdapter {
	private final Context context;
	private List<WordItem> items = new ArrayList<WordItem>();
	private final VocabClickListener listener;
	/**
	 * Position of the category whose title the header shows, or -1 when none.
	 */
	private int selectedPosition; 
	private HeaderHolder headerHolder;
	private final RelativeLayout headerContainer;
	private final ListView listView;
	/**
	 * The last controller bound at each position. A recycled controller can also remain under a
	 * position it no longer shows.
	 */
	private Map<Integer, VocabRowController> rowViews = new HashMap<Integer, VocabRowController>();
	/**
	 * Makes a group row at position 0 active once after each `setItems`.
	 */
	private boolean pendingFirstSelect;
	private final LayoutInflater inflater;

	public AdapterVocabs(Context context, VocabClickListener listener, RelativeLayout headerContainer, ListView listView) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.listener = listener;
		this.headerContainer = headerContainer;
		this.listView = listView;
		this.listView.setDivider(ProgramAccess.getDrawableById(R.drawable.divider_phrases));
		this.listView.setOnScrollListener(new ScrollListener());

		// Any system UI visibility change hides the header, without clearing `selectedPosition`.
		this.listView.setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				AdapterVocabs.this.headerContainer.setVisibility(View.INVISIBLE);
			}
		});
	}

	public AdapterVocabs setItems(List<WordItem> items) {
		rowViews.clear();
		pendingFirstSelect = true;
		selectedPosition = -1;
		headerContainer.setVisibility(View.GONE);
		// The list is copied, so later changes to the caller's list do not reach the adapter;
		// returning `this` allows chaining.
		this.items = new ArrayList<WordItem>(items);
		notifyDataSetChanged();
		return this;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return getItemAt(position);
	}


	public WordItem getItemAt(int position) {
		if (position >= 0 && items.size() > position)
			return items.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {

		// Valid positions use the word source's id; larger positions fall back to the position.
		if(items.size() > position)
			return items.get(position).getSource().getId();
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// No bounds check here. A recycled view brings its controller back through its tag, and
		// `getItemViewType` keeps groups and words in separate pools.
		WordItem item = items.get(position);
		VocabRowController controller = null;

		if (convertView == null) {
			if(item.isGroup()){
				controller = new VocabCategoryController(context, new VocabCategoryListener() {

					@Override
					public void onExpandedChanged(boolean value) {
						// Runs only when a category expands: every recorded row gets
						// `refreshExpanded(true)` and every item becomes inactive.
						if(value){
							for (Map.Entry<Integer, VocabRowController> entry : rowViews.entrySet())
								entry.getValue().refreshExpanded(value);
							for(WordItem item : items)
								item.setActive(false);
						}
					}

					@Override
					public void onVocabClick(WordItem item) {
						if(listener != null)
							listener.onVocabClick(item);							
					}

					@Override
					public void onCategoryExpanded(boolean value, final int index) {
						if(value){
							// The jump runs from the list's message queue 50 ms later, after this
							// callback has returned; `setSelection` places the row and the smooth
							// scroll follows.
							AdapterVocabs.this.listView.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									AdapterVocabs.this.listView.setSelection(index);
									AdapterVocabs.this.listView.smoothScrollToPosition(index);
								}
							}, 50);
						}
					}
				});
				
			} else {
				controller = new VocabItemController(context, new VocabItemListener() {

					@Override
					public void onExpandedChanged(boolean value) {
						// Unlike the category callback, this runs for both expanding and
						// collapsing.
						for (Map.Entry<Integer, VocabRowController> entry : rowViews.entrySet())
							entry.getValue().refreshExpanded(value);
						for(WordItem item : items)
							item.setActive(false);
					}

					@Override
					public void onVocabClick(WordItem item) {
						if(listener != null)
							listener.onVocabClick(item);
					}
				});
			}
			convertView = controller.getView();
		} else
			controller = (VocabRowController) convertView.getTag();
		
		// The active flag is set before `bind`, so the controller draws the first group as active.
		if(position == 0 && pendingFirstSelect && item.isGroup()){
			pendingFirstSelect = false;
			item.setActive(true);
		}
		rowViews.put(position, controller);
		controller.bind(item, position);
		return convertView;
	}
	
	@Override
	public int getItemViewType(int position) {
		// 1 for groups and 0 for words, matching the two view types.
		return items.get(position).isGroup() ? 1 : 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public static interface VocabClickListener { 
		void onVocabClick(WordItem vocab);
	}

	private class ScrollListener implements OnScrollListener {

		/**
		 * `onScroll` is ignored until the first scroll-state change, so callbacks from the initial
		 * layout never show the header.
		 */
		private boolean userScrolled = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			userScrolled = true;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			if(!userScrolled)
				return;

			if (isCategoryAt(firstVisibleItem)) {
				HeaderHolder header = getHeader();
				// The header view is added once. Title, alpha and `selectedPosition` are reset
				// only when the first visible row changes.
				if (headerContainer.getChildCount() == 0 || selectedPosition != firstVisibleItem) {
					if (headerContainer.getChildCount() == 0)
						headerContainer.addView(header.getHeaderView(), 0, new RelativeLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, 
								(int)context.getResources().getDimension(R.dimen.chat_phrasebook_category_height)
								));
					header.setTitle(getItemAt(firstVisibleItem).getTopText().toString());
					selectedPosition = firstVisibleItem;
					headerContainer.setAlpha(1);
					header.setExpandable(true);
				}
				if(headerContainer.getVisibility() != View.VISIBLE)
					headerContainer.setVisibility(View.VISIBLE);
				header.setExpandable(true);
				if (rowViews.containsKey(selectedPosition)) {
					VocabRowController row = rowViews.get(selectedPosition);
					if (row != null) {
						// Offset is the selected row's bottom minus the header height. With header
						// 60 and bottom 90, the offset is 30, and since 60 > 30 the alpha is 30/60
						// = 0.5. With bottom 40 the offset is -20, clamped to 0, so the header
						// becomes transparent and unclickable.
						int offset = Math.abs(row.getView().getBottom()) - headerContainer.getHeight();
						if (headerContainer.getHeight() > offset) {
							offset = offset < 0 ? 0 : offset;
							if (offset > 0) {
								float decimal = ((float)offset / (float)headerContainer.getHeight());
								headerContainer.setAlpha(decimal);
							} else if (offset == 0){
								header.setExpandable(false);
								headerContainer.setAlpha(0);
							}
							else
								headerContainer.setAlpha(1);
						} else if (headerContainer.getHeight() < offset) {
							if (header.getHeaderHeight() > offset) {
								float decimal = ((float)offset / (float)headerContainer.getHeight());
								headerContainer.setAlpha(decimal);
							} else if (headerContainer.getAlpha() != 1)
								headerContainer.setAlpha(1);
						}
					}
				}
				
			} else if (headerContainer.getChildCount() != 0)
				headerContainer.setVisibility(View.GONE);
		}
	}

	private boolean isCategoryAt(int position) {
		WordItem item = getItemAt(position);
		// Out-of-range positions and inactive groups both count as no category.
		return item != null && item.isGroup() && item.isActive();
	}

	private HeaderHolder getHeader() {
		// A single header holder, created on first use and shared.
		if(headerHolder == null)
			headerHolder = new HeaderHolder(context);
		return headerHolder;
	}

	private class HeaderHolder implements OnClickListener {
		private View headerView;
		private int headerHeight;
		private TextView titleView;
		private Context context;

		private HeaderHolder(Context context) {
			this.context = context;
		}

		public View getHeaderView() {
			if (headerView == null) {
				headerView = LayoutInflater.from(context).inflate(R.layout.layout_vocabheader, null);
				findViews();
				initExpandIcon();
			}
			return headerView;
		}
		
		public int getHeaderHeight() {
			// Returns the live height when laid out, otherwise the height measured in `findViews`.
			if (headerView != null) {
				if (headerHeight == 0)
					headerHeight = headerView.getHeight();
				return headerView.getHeight() == 0 ? headerHeight : headerView.getHeight();
			}
			return headerHeight;
		}

		private void findViews() {
			titleView = (TextView)headerView.findViewById(R.id.txtName);
			// Measuring with no size limits gives a height before the view is laid out.
			headerView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			headerHeight = headerView.getMeasuredHeight();
		}
		
		private void initExpandIcon() {
			ImageView iconView = (ImageView)headerView.findViewById(R.id.imgExpandCollapse);
			ImageLoaderHelper.setResourceImage(iconView, R.drawable.ic_free_chat_arrow_up);
		}

		public void setExpandable(boolean value) {
			// The header takes taps only while expandable; before its view exists this does
			// nothing.
			if(headerView != null)
				headerView.setOnClickListener(value? this : null);
		}

		public void setTitle(String title) {
			if (titleView != null && title != null){
				try {
					// The text is set only when it differs. If reading the current text throws,
					// the text is set anyway and the error is logged.
					if (!titleView.getText().toString().equals(title))
						titleView.setText(title);
				} catch (Exception ex) {
					titleView.setText(title);
					AppLogger.logThrowable(ex);
				}
			}
		}
		
		@Override
		public void onClick(View v) {
			// Acts only if a controller is recorded at `selectedPosition`. It restores
			// wrap-content layout, hides the container, collapses that category, and clears
			// `selectedPosition` so the next scroll sets the title again.
			if (rowViews.containsKey(selectedPosition)) {
				if(headerContainer != null) {
					headerContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					headerContainer.requestLayout();
					headerContainer.scrollTo(0, 0);
					headerContainer.setVisibility(View.GONE);
				}
				((VocabCategoryController)rowViews.get(selectedPosition)).setExpanded(false, true);
				selectedPosition = -1;
			}
		}
	}

}
