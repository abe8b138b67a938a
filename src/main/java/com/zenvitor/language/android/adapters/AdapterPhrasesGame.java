/*
 * Feeds a ListView with phrase book rows (categories, phrases and system headers) taken from a
 * full item list that can be narrowed to chosen positions, and pins a floating category header
 * over the list while an expanded category scrolls. setItems and setVisibleIndices both end in
 * applyFilter, which rebuilds visibleItems and notifies the list. getView then creates or reuses a
 * controller for each row by item type, records it in viewControllers under its position and binds
 * it. The scroll listener reads viewControllers and selectedIndex to fill, fade or hide the header
 * in categoryContainer, and a click on that header collapses the category. scrollToPhrase searches
 * the visible rows and each category's sub-items, then selects the row directly or expands its
 * category first.
 */
package com.zenvitor.language.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvitor.android.common.list.BookItem;
import com.zenvitor.android.common.list.BookItem.ItemType;
import com.zenvitor.android.common.list.ContentFlag;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.controllers.CategoryHeaderView;
import com.zenvitor.language.android.controllers.CategoryItemController;
import com.zenvitor.language.android.controllers.CategoryViewBase;
import com.zenvitor.language.android.controllers.PhraseListItemView;
import com.zenvitor.language.android.entities.phrase.PhraseItem;
import com.zenvitor.language.android.entities.phrase.PhraseNode;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.endpoints.AppPreferences;
import com.zenvitor.language.android.servers.api.SearchSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdapterPhrasesGame extends BaseAdapter {
	private final Context context;
	private final GameListener listener;
	private final ListView listView;
	private final HudRootView rootView;
	private final RelativeLayout categoryContainer;

	/**
	 * Pixel size read from a dimension resource in the constructor; phrase rows get it as their
	 * indent, and row 0 also gets it as its second value.
	 */
	private int indent = 0;
	private boolean showHidden;	
	/**
	 * Set by setItems and cleared once the first category row has been auto-expanded, so the
	 * expansion happens at most once per item list.
	 */
	private boolean expandFirstCategory;
	private List<ContentFlag> filterItems;
	private CategoryHeader categoryHeader;
	/**
	 * Maps an adapter position to the controller last bound there; the scroll listener, header
	 * click, isBusy and unbindViews read it, and only setItems clears it.
	 */
	private Map<Integer, CategoryViewBase> viewControllers = new HashMap<Integer, CategoryViewBase>();
	private List<BookItem> allItems = new ArrayList<BookItem>();
	private List<BookItem> visibleItems = new ArrayList<BookItem>();
	/**
	 * Position of the category shown in the pinned header, or -1 when none is shown.
	 */
	private int selectedIndex;
	/**
	 * Positions into allItems; null or empty means every item is shown.
	 */
	private List<Integer> visibleIndices;

	private ProfileSession profile;
	private SearchSettings serverApi;

	public AdapterPhrasesGame(Context context, HudRootView rootView, GameListener listener, SearchSettings serverApi,
			ProfileSession profile, RelativeLayout categoryContainer, ListView listView) {

		this.context = context;
		this.listener = listener;
		this.rootView = rootView;
		this.serverApi = serverApi;
		this.profile = profile;
		this.categoryContainer = categoryContainer;
		this.listView = listView;
		listView.setOnScrollListener(new ScrollListener());
		listView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int i) {
				// Any system UI visibility change hides the pinned header until the next scroll
				// shows it again.
				categoryContainer.setVisibility(View.INVISIBLE);
			}
		});

		indent = (int) ProgramAccess.getProgramController().getResources().getDimension(R.dimen.chat_input_control_indent5);
	}

	private ProfileSession getProfile(){
		return profile;
	}

	/**
	 * Calls notifyDataSetChanged only when one of the two values actually changed; getView hands
	 * both to each controller through setExpanded.
	 */
	public void setPhrasesData(boolean showHidden, List<ContentFlag> filterItems) {
		boolean notifyDirty = false;
		if (this.showHidden != showHidden) {
			this.showHidden = showHidden;
			notifyDirty = true;
		}
		
		if (!isSameItems(this.filterItems, filterItems)) {
			this.filterItems = filterItems;
			notifyDirty = true;
		}
		
		if (notifyDirty) {
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Compares elements by identity, not equals; two null lists count as the same, and [A, B]
	 * against [B, A] does not.
	 */
	private boolean isSameItems(List<ContentFlag> left, List<ContentFlag> right) {
		if ((left == null) != (right == null)) {
			return false;
		}
		
		if (left != null) {
			if (left.size() != right.size()) {
				return false;
			}
			
			for (int i = 0; i < left.size(); i++) {
				if (left.get(i) != right.get(i)) {
					return false;
				}
			}			
		}
		
		return true;
	}
	
	/**
	 * Only top-level visible PHRASE rows are returned; phrases nested inside a category's
	 * sub-items are not.
	 */
	public List<PhraseItem> getPhrases() {
		List<PhraseItem> result = new ArrayList<PhraseItem>();
		for (BookItem item : visibleItems) {
			if (item.getType() == ItemType.PHRASE) {
				result.add((PhraseItem)item);
			}
		}
		return result;
	}
	
	public void setItems(List<BookItem> items) {
		// The recorded controllers and the pinned header refer to positions in the old list, so
		// they are dropped before the new items are copied in.
		viewControllers.clear();
		selectedIndex = -1;
		categoryContainer.setVisibility(ListView.GONE);
		allItems.clear();
		expandFirstCategory = true;
		allItems.addAll(items);
		applyFilter();
	}
	
	public void setVisibleIndices(List<Integer> visibleIndices) {
		// Compares by value, so passing an equal list again does not refilter or refresh the list.
		if (isDifferentIndices(this.visibleIndices, visibleIndices)) {
			this.visibleIndices = visibleIndices;
			applyFilter();
		}
	}
	
	private void applyFilter() {
		if (visibleIndices == null || visibleIndices.isEmpty()) {			
			visibleItems.clear();
			visibleItems.addAll(allItems);
		} else {
			List<BookItem> items = new ArrayList<BookItem>();
			// Order and duplicates are kept as given and out-of-range positions are skipped: with
			// 3 items, [2, 0, 2, 5] gives the rows 2, 0, 2.
			for (Integer index : visibleIndices) {
				if (index < allItems.size()) {
					items.add(allItems.get(index));
				}
			}
			visibleItems.clear();
			visibleItems.addAll(items);
		}
		
		notifyDataSetChanged();
	}	
	
	@Override
	public int getCount() {
		return visibleItems.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	/**
	 * Returns null outside the visible range, which isCategoryAt relies on.
	 */
	public BookItem getItemAt(int position) {
		if (position < 0 || visibleItems.size() <= position)
			return null;
		return visibleItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void unbindViews(){
		// Only tells each recorded controller to recycle; the map itself stays filled.
		for (Map.Entry<Integer, CategoryViewBase> item : viewControllers.entrySet()) {
			item.getValue().onRecycle();
		}
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		CategoryViewBase controller;
		View view;
		BookItem item = visibleItems.get(index);
		// Every bind attaches the search settings to the item before its controller sees it.
		item.setParent(serverApi);
		// A new row gets a controller chosen by item type; a recycled view brings back the
		// controller stored as its tag.
		if (convertView == null) {
			switch (item.getType()) {
			case CATEGORY:
				controller = new CategoryItemController(context, getProfile(), rootView,
						new CategoryItemController.CategoryItemListener() {

							@Override
							public void onPhraseSelected(PhraseItem item) {
								if (listener != null)
									listener.onPhraseSelected(item);
							}

							@Override
							public void onExpandChanged(boolean expanded,
									int position) {
								if (expanded) {	
									// Selecting the row after an 80 ms delay lets the list lay out
									// the newly expanded rows before it scrolls the category to
									// the top.
									listView.postDelayed(new Runnable() {
										@Override
										public void run() {
											listView.setSelection(position);
										}
									}, 80);
								}
							}

							@Override
							public void onSelectionChanged(boolean hasSelection) {
								if (listener != null)
									listener.onExpandStateChanged(hasSelection);
							}

							@Override
							public void onRefresh() {
								notifyDataSetChanged();
							}
						});

				AppPreferences pref = getProfile().getPreferences();
				// Auto-expands only the first row when it is a category and the stored counter is
				// below 2: counter 0 expands and becomes 1, counter 1 expands and becomes 2, and
				// after that rows stay collapsed.
				if (index == 0 && expandFirstCategory && pref.getExpandCategory() < 2){
					pref.incrementExpandCategory();
					expandFirstCategory = false;
					((PhraseNode)item).expanded = true;
				}
				break;
			case PHRASE:
				controller = new PhraseListItemView(context, getProfile(), rootView,
						new PhraseListItemView.PhraseActionListener() {

							@Override
							public void onPhraseSelected(PhraseItem item) {
								if (listener != null)
									listener.onPhraseSelected(item);
							}

							@Override
							public void onBusyChanged(boolean hasChanges) {
								if (listener != null) 
									listener.onExpandStateChanged(hasChanges);
							}
				
							@Override
							public void onFinished() {
								notifyDataSetChanged();
							}
												
						});
				break;
			case SYSTEM:
				controller = new CategoryHeaderView(context, rootView);
				break;			
			default:
				controller = null;
			}
			view =  controller.getView();
		} else {
			view = convertView;
			controller = (CategoryViewBase) view.getTag();
		}
		// A reused view overwrites the entry for its new position, while the entry for its old
		// position stays in the map.
		viewControllers.put(index, controller);
		// Visibility and filter settings are applied before binding so the bound row reflects
		// them.
		controller.setExpanded(showHidden, filterItems);		
		// Categories bind with their position; other rows get the indent, plus an extra indent
		// only at position 0.
		if (item.getType() == ItemType.CATEGORY){
			controller.bind(item, index);
		} else {
			controller.onItemAction(item, index, indent,
					index == 0 ? indent : 0);
		}
		return view;
	}

	@Override
	public int getItemViewType(int position) {
		// The recycler needs each type value to lie in 0 to getViewTypeCount() - 1, which is the
		// number of ItemType constants.
		return visibleItems.get(position).getType().getValue();
	}

	@Override
	public int getViewTypeCount() {
		return ItemType.values().length;
	}

	/**
	 * Reports true as soon as any recorded controller returns true from isExpandable.
	 */
	public boolean isBusy() {
		boolean busy = false;
		for (CategoryViewBase controller : viewControllers.values()) {
			busy = controller.isExpandable();
			if (busy) {
				break;
			}
		}
		return busy;
	}
	
	private class ScrollListener implements AbsListView.OnScrollListener {
		/**
		 * Becomes true on the first scroll state change and is never reset, so onScroll calls made
		 * before the user first scrolls are ignored.
		 */
		private boolean userScrolling = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			userScrolling = true;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (!userScrolling)
				return;
			// The pinned header is used only while the first visible row is an expanded category.
			if (isCategoryAt(firstVisibleItem)) {
				CategoryHeader header = getCategoryHeader();
				// The header view is added to the container once, and its text and icon are
				// refreshed only when the first visible category changes.
				if (categoryContainer.getChildCount() == 0
						|| selectedIndex != firstVisibleItem) {
					if (categoryContainer.getChildCount() == 0)
						categoryContainer.addView(
								header.getHeaderView(),
								0,
								new RelativeLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										(int) context
												.getResources()
												.getDimension(
														R.dimen.chat_phrasebook_category_height)));
					PhraseNode category = (PhraseNode) getItemAt(firstVisibleItem);
					String name = category.getText();
					
					// With item counts enabled the title reads like "Verbs [12]"; Locale.ENGLISH
					// keeps the digits ASCII.
					header.setHeader(
							AppConfig.getInstance().getLocalSettings()
									.showItemCount() ? String.format(
									Locale.ENGLISH, "%s [%d]", name,
									category.getSubItems().size()) : name,
							category.getImage());
					selectedIndex = firstVisibleItem;
					categoryContainer.setAlpha(1);
					header.setClickEnabled(true);
				}
				if (categoryContainer.getVisibility() != ListView.VISIBLE)
					categoryContainer.setVisibility(ListView.VISIBLE);

				header.setClickEnabled(true);
				// Fade the pinned header as the category row scrolls out under it
				if (viewControllers.containsKey(selectedIndex)) {
					CategoryViewBase control = viewControllers
							.get(selectedIndex);
					if (control != null) {
						// Distance between the category row's bottom and the header's height
						// drives the fade: with a 60 px header and a row bottom of 90, delta is
						// 30, so alpha is 0.5.
						int delta = Math.abs(control.getView().getBottom())
								- categoryContainer.getHeight();
						if (categoryContainer.getHeight() > delta) {
							// A bottom of 40 gives delta -20, which is clamped to 0, so the header
							// becomes fully transparent and stops taking clicks.
							delta = delta < 0 ? 0 : delta;
							if (delta > 0) {
								float alpha = (float) delta
										/ categoryContainer
												.getHeight();
								categoryContainer
										.setAlpha(alpha);
							} else if (delta == 0) {
								header.setClickEnabled(false);
								categoryContainer.setAlpha(0);
							} else {
								categoryContainer.setAlpha(1);
							}
						} else if (categoryContainer.getHeight() < delta) {
							// When delta exceeds the container height, alpha goes back to 1 unless
							// the header's own height is larger than delta.
							if (header.getHeaderHeight() > delta) {
								float alpha = ((float) delta)
										/ categoryContainer
												.getHeight();
								categoryContainer
										.setAlpha(alpha);
							} else if (categoryContainer.getAlpha() != 1)
								categoryContainer.setAlpha(1);
						}
					}
				}
			} else {
				// Leaves the container alone until the header has been added once.
				if (categoryContainer.getChildCount() != 0)
					categoryContainer.setVisibility(ListView.GONE);
			}
		}
	}	

	private boolean isCategoryAt(int firstVisibleItem) {
		BookItem item = getItemAt(firstVisibleItem);
		return item != null
				&& item.getType() == ItemType.CATEGORY
				&& (((PhraseNode) item).expanded);
	}

	/**
	 * The header is created on first use and kept for the adapter's lifetime.
	 */
	private CategoryHeader getCategoryHeader() {
		if (categoryHeader == null) {
			categoryHeader = new CategoryHeader(context);
		}
		return categoryHeader;
	}
	
	public void scrollToPhrase(PhraseItem phrase) {
		if (phrase != null) {
			findPhrase(null, -1, visibleItems, phrase);
		}
	}
	
	/**
	 * Stops at the first match. Top-level phrases match on group id and id, and category sub-items
	 * are searched with indexOf, which uses equals. index counts top-level positions.
	 */
	private boolean findPhrase(PhraseNode categoryWrapper, int wrapperIndex, List<BookItem> gameItems, PhraseItem phrase) {
		int index = 0;
		for (BookItem categoryItem : gameItems) {
			if (categoryItem.getType() == BookItem.ItemType.PHRASE) {
				PhraseItem item = ((PhraseItem)categoryItem);
				if (item.getGroupId() == phrase.getGroupId() && item.getId() == phrase.getId()) {
					selectPhrase(categoryWrapper, wrapperIndex, index);
					return true;
				}
			} else if (categoryItem.getType() == BookItem.ItemType.CATEGORY) {
				PhraseNode category = ((PhraseNode)categoryItem);
				List<BookItem> categoryPhrases = category.getSubItems();
				int phraseIndex = categoryPhrases.indexOf(phrase);
				if (phraseIndex >= 0) {
					selectPhrase(category, index, phraseIndex);
					return true;
				}
			}
			index++;
		}
		return false;
	}
	
	/**
	 * For a nested phrase, the category is expanded and refreshed, then after 150 ms the list
	 * selects the category's row, not the phrase. For a top-level phrase, phraseIndex is already
	 * its list position.
	 */
	private void selectPhrase(final PhraseNode categoryWrapper, final int wrapperIndex, final int phraseIndex) {		
		if (categoryWrapper != null) {
			categoryWrapper.expanded = true;
			notifyDataSetChanged();
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						listView.setSelection(wrapperIndex);
					} catch (Exception e) {
						AppLogger.logThrowable(e);
					}
				}								
			}, 150);		
		} else {
			listView.setSelection(phraseIndex);
		}
	}

	/**
	 * Inflates its layout once, keeps references to the title and icon, and caches a measured
	 * height.
	 */
	private class CategoryHeader implements View.OnClickListener {
		private View headerView;
		private TextView titleView;
		private ImageView iconView;
		private int cachedHeight;
		private Context context;

		private CategoryHeader(Context context) {
			this.context = context;
		}

		public View getHeaderView() {
			if (headerView == null) {
				headerView = LayoutInflater
						.from(context)
						.inflate(R.layout.layout_categoryheader, null);
				bindViews();
				setupArrow();
			}

			return headerView;
		}
		

		/**
		 * Prefers the laid-out height and falls back to the cached value while getHeight() is
		 * still 0.
		 */
		public int getHeaderHeight() {
			if (headerView != null) {
				if (cachedHeight == 0)
					cachedHeight = headerView.getHeight();
				return headerView.getHeight() == 0 ? cachedHeight : headerView
						.getHeight();
			}

			return cachedHeight;
		}

		private void bindViews() {
			titleView = (TextView) headerView.findViewById(R.id.txtName);
			iconView = (ImageView) headerView.findViewById(R.id.imgCategory);
			// An unspecified measure gives a height before the view is attached.
			headerView.measure(0, 0);
			cachedHeight = headerView.getMeasuredHeight();
		}

		private void setupArrow() {
			ImageLoaderHelper.setResourceImage(
					(ImageView) headerView
							.findViewById(R.id.imgExpandCollapse),
					R.drawable.ic_free_chat_arrow_up);
		}
		
		void setClickEnabled(boolean enabled) {
			if (headerView != null) {
				// Disabling removes the listener, so a fully faded header does not react to taps.
				headerView.setOnClickListener(enabled ? this : null);
			}
		}

		public void setHeader(String name, Bitmap bitmap) {
			try {
				// The title is only rewritten when it differs, and a null bitmap hides the icon.
				if (titleView != null && name != null
						&& !titleView.getText().toString().equals(name))
					titleView.setText(name);
				
				if (iconView != null) {
					iconView.setImageBitmap(bitmap);
					iconView.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
				}
			} catch (Exception e) {
				titleView.setText(name);
				AppLogger.logThrowable(e);
			}
		}

		@Override
		public void onClick(View v) {
			// Acts only when the shown category has a recorded controller; it resets and hides the
			// container, then collapses that category and clears selectedIndex so the next scroll
			// fills the header again.
			if (viewControllers.containsKey(selectedIndex)) {
				if (categoryContainer != null) {
					categoryContainer
							.setLayoutParams(new RelativeLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
					categoryContainer.requestLayout();
					categoryContainer.scrollTo(0, 0);
					categoryContainer.setVisibility(RelativeLayout.GONE);
				}
				((CategoryItemController) viewControllers.get(selectedIndex))
						.setExpanded(false, true);
				selectedIndex = -1;				
			}

		}
	}
	
	/**
	 * Unlike isSameItems, compares elements with equals and treats null elements as equal to each
	 * other.
	 */
	private boolean isDifferentIndices(List<Integer> left, List<Integer> right) {
		if ((left == null) != (right == null)) {
			return true;
		}
		
		if (left != null) {
			if (left.size() != right.size()) {
				return true;
			}
			
			for (int i = 0; i < left.size(); i++) {
				Integer leftIndex = left.get(i);
				if (leftIndex == null ? right.get(i) != null : !leftIndex.equals(right.get(i))) {
					return true;
				}
			}			
		}
		return false;
	}

	/**
	 * Receives phrase selections from rows, and busy or selection changes reported through
	 * onExpandStateChanged.
	 */
	public interface GameListener {
		void onPhraseSelected(PhraseItem phrase);

		void onExpandStateChanged(boolean expanded);
	}
}
