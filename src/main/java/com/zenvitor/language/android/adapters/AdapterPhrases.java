/*
 * Adapts a phrasebook list of category, phrase and system rows to a ListView, giving each row a
 * CategoryViewBase controller that is remembered by position. setItems replaces the data,
 * optionally adding a stats row in front, clears the controllers and the pinned header, and lets
 * the first category auto-expand once more; getView then creates or reuses a controller for each
 * row and binds the item to it. A scroll listener pins the name of an expanded top category in
 * headerContainer and fades it as that category's row leaves the screen; clicking the pinned
 * header collapses the category. scrollToPhrase finds a phrase at top level or inside a category
 * and selects its row, expanding the category first.
 */
package com.zenvitor.language.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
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
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.controllers.CategoryHeaderView;
import com.zenvitor.language.android.controllers.CategoryItemController;
import com.zenvitor.language.android.controllers.CategoryViewBase;
import com.zenvitor.language.android.controllers.PhraseListItemView;
import com.zenvitor.language.android.entities.phrase.PhraseItem;
import com.zenvitor.language.android.entities.phrase.PhraseNode;
import com.zenvitor.language.android.entities.phrase.SystemNode;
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

public class AdapterPhrases extends BaseAdapter {
	private final Context context;
	private final LayoutInflater inflater;
	private final PhraseListener listener;
	private boolean autoExpandFirst;
	private SearchSettings phraseServer;
	private final ProfileSession profile;
	private CategoryHeader categoryHeader;
	private int headerPosition;
	private final RelativeLayout headerContainer;
	private final ListView listView;
	private final int indent;
	private final HudRootView hudRoot;
	private List<BookItem> items = new ArrayList<BookItem>();
	private boolean animateUpdates;
	private Map<Integer, CategoryViewBase> controllers = new HashMap<Integer, CategoryViewBase>();

	public AdapterPhrases(Context context, ProfileSession profile, HudRootView hudRoot, PhraseListener listener,
			SearchSettings phraseServer, RelativeLayout headerContainer, ListView listView)
	{
		// Read once from resources; it is passed to each non-category row as its indent, and as an
		// extra top value only for row 0.
		indent = (int) ProgramAccess.getResources().getDimension(R.dimen.chat_input_control_indent5);
		this.context = context;
		this.profile = profile;
		this.inflater = LayoutInflater.from(context);
		this.listener = listener;
		this.hudRoot = hudRoot;
		this.phraseServer = phraseServer;
		this.headerContainer = headerContainer;
		this.listView = listView;
		this.listView.setOnScrollListener(new ScrollListener());
		// Any system UI visibility change hides the pinned header; the next user scroll over an
		// expanded category makes it visible again.
		this.listView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int i) {
				headerContainer.setVisibility(View.INVISIBLE);
			}
		});
	}

	private ProfileSession getProfile() {
		return profile;
	}

	public void setItems(List<BookItem> items) {
		setItems(items, false);
	}
	
	public void setItems(List<BookItem> items, boolean animate) {
		animateUpdates = animate;
		// The stats row goes into the caller's own list before that list is copied. For two
		// categories holding 3 and 4 sub-items plus one top-level phrase, it reads "[8 phrases, 2
		// sections]".
		if (AppConfig.getInstance().getLocalSettings().isShowStats() && items.size() > 0) {
			Pair<Integer, Integer> stats = countPhrases(items);
			BookItem sysItem = new SystemNode(null, String.format("[%s phrases, %s sections]", String.valueOf(stats.first), String.valueOf(stats.second)));
			items.add(0, sysItem);
		}

		// Controllers are keyed by row position, which means nothing for new data, and -1 marks
		// that no category is pinned.
		controllers.clear();
		headerPosition = -1;
		headerContainer.setVisibility(View.GONE);

		this.items.clear();
		// Lets getView auto-expand one leading category for this data set.
		autoExpandFirst = true;
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * A category adds its direct sub-items to the phrase count and 1 to the section count, a
	 * top-level phrase adds 1, and system rows add nothing; the result is (phrases, sections).
	 */
	private Pair<Integer, Integer> countPhrases(List<BookItem> items) {
		int phrases = 0;
		int categories = 0;
		for (BookItem item : items) {
			if (item.getType() == BookItem.ItemType.CATEGORY) {
				categories++;
				phrases += ((PhraseNode) item).getSubItems().size();
			} else if (item.getType() == BookItem.ItemType.PHRASE)
				phrases++;
		}
		return new Pair<Integer, Integer>(phrases, categories);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Returns null outside the range, because the scroll code passes whatever first visible index
	 * the list reports.
	 */
	public BookItem itemAt(int index){
		if (index < 0 || items.size() <= index)
			return null;
		return items.get(index);
	}

	@Override
	public Object getItem(int position) {
		return itemAt(position);
	}
	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not follow an item when the data changes.
		return position;
	}

	/**
	 * Calls onRecycle on every controller currently held in the position map.
	 */
	public void pauseControllers() {
		for (Map.Entry<Integer, CategoryViewBase> entry : controllers.entrySet()) {
			entry.getValue().onRecycle();
		}
	}
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View instance;
		CategoryViewBase controller;

		// Every bind, whether to a new or a recycled view, reattaches the item to the current
		// search settings.
		final BookItem item = items.get(position);
		item.setParent(phraseServer);
		// A new controller is built only when there is no view to recycle; otherwise the cast
		// takes the controller from the recycled view's tag. getItemViewType keeps recycled views
		// matched to the row type.
		if (view == null)
		{
			switch (item.getType()) {
			case CATEGORY:
				controller = new CategoryItemController(context, getProfile(), hudRoot, new CategoryItemController.CategoryItemListener() {
					@Override
					public void onSelectionChanged(boolean busy) {
						if (listener != null)
							listener.onSelectionChanged(busy);
					}

					@Override
					public void onRefresh() {
						notifyDataSetChanged();
					}

					@Override
					public void onPhraseSelected(PhraseItem phrase) {
						if (listener != null)
							listener.onPhraseSelected(phrase);
					}

					@Override
					public void onExpandChanged(boolean expended, final int position) {
						if (expended){
							listView.postDelayed(new Runnable() {
								@Override
								public void run() {
									listView.setSelection(position);
								}
							}, 80);
						}
					}
				});

				// Expand the top category automatically while the stored counter is below 2
				AppPreferences preferences = phraseServer.getProfile().getPreferences();
				
				// The leading category is row 0, or row 1 when row 0 is the stats row. This check
				// runs only while creating a fresh view, and because the counter is incremented
				// each time, expansion stops for good once it reaches 2.
				if ((position == 0 || (position == 1 && items.get(0).getType() == ItemType.SYSTEM)) && autoExpandFirst && preferences.getExpandCategory() < 2)
				{
					preferences.incrementExpandCategory();
					autoExpandFirst = false;
					((PhraseNode) item).expanded = true;
				}
				break;
			case PHRASE:
				controller = new PhraseListItemView(context, getProfile(), hudRoot, new PhraseListItemView.PhraseActionListener() {
					@Override
					public void onPhraseSelected(PhraseItem phrase) {
						if (listener != null)
							listener.onPhraseSelected(phrase);
					}
					@Override
					public void onBusyChanged(boolean busy) {
						if (listener != null)
							listener.onSelectionChanged(busy);
					}
					
					@Override
					public void onFinished() {
						notifyDataSetChanged();						
					}
				});
				break;
			case SYSTEM:
				controller = new CategoryHeaderView(context, hudRoot);
				break;
			default :
				controller = null;
				break;
			}
			instance = controller.getView();
		}else{
			controller = (CategoryViewBase) view.getTag();
			instance = view;
		}
		
		controllers.put(position, controller);
		
		// Categories are bound with only item and position; other rows also get the left indent,
		// plus a top indent on row 0 only.
		if (item.getType()==ItemType.CATEGORY)
			controller.bind(item, position);
		else
			controller.onItemAction(item, position, indent, (position==0 ? indent : 0));

	    return instance;
	}

	@Override
	public int getItemViewType(int position) {
		// ListView needs each type to lie between 0 and getViewTypeCount() - 1, which here is one
		// slot per ItemType constant.
		return items.get(position).getType().getValue();
	}

	@Override
	public int getViewTypeCount() {
		return ItemType.values().length;
	}

	/**
	 * Returns true at the first controller reporting isExpandable, and false when no controllers
	 * are held.
	 */
	public boolean hasExpandedCategory(){
		boolean result = false;
		for(CategoryViewBase controller : controllers.values()){
			result = controller.isExpandable();
			if (result)
				break;
		}
		return result;
	}

	// ===============================================================================================================
	// 								>>>>>>>   ACTIONS   <<<<<<<<<<<<
	// ===============================================================================================================
	public interface PhraseListener {
		void onPhraseSelected(PhraseItem phraseItem);
		void onSelectionChanged(boolean busy);
	}
	
	// ===============================================================================================================
	// 								>>>>>>>   CATEGORY SCROLLOR   <<<<<<<<<<<<
	// ===============================================================================================================
	private class ScrollListener implements AbsListView.OnScrollListener
    {
		/**
		 * Stays false until the first scroll-state change, so onScroll calls made during the
		 * initial layout do not show the header.
		 */
		private boolean userScrolled = false;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			userScrolled = true;
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (!userScrolled) return;
			
			// The header is shown only while the top visible row is an expanded category.
			if (isCategoryAt(firstVisibleItem)){
				// Adds the category header to the header container
				CategoryHeader header = getCategoryHeader();
				// The header view is added once; it is rebound only when a different category
				// reaches the top.
				if (headerContainer.getChildCount() == 0 || headerPosition != firstVisibleItem){
					if (headerContainer.getChildCount() == 0)
						headerContainer.addView(header.getHeaderView(), 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)context.getResources().getDimension(R.dimen.chat_phrasebook_category_height)));
					PhraseNode node = (PhraseNode) itemAt(firstVisibleItem);
					String name = node.getText();
					if (AppConfig.getInstance().getLocalSettings().isShowStats())
						name = String.format(Locale.ENGLISH, "%s [%d]", name, node.getSubItems().size());
					header.bindHeader(name, node.getImage());
					headerPosition = firstVisibleItem;
					headerContainer.setAlpha(1f);
					header.setClickable(true);
				}
				if (headerContainer.getVisibility() != View.VISIBLE)
					headerContainer.setVisibility(View.VISIBLE);
				header.setClickable(true);

				// Finds the related category and adjusts container alpha transparency
				if (controllers.containsKey(headerPosition)){
					CategoryViewBase category = controllers.get(headerPosition);
					if (category!=null){
						// v is the distance from the category row's bottom edge down past the
						// header's height. For a 60 px container and a row bottom of 90, v = 30
						// and the alpha becomes 0.5. When v is zero or less, the header becomes
						// fully transparent and stops taking clicks.
						int v = Math.abs(category.getView().getBottom()) - headerContainer.getHeight();
						if (headerContainer.getHeight() > v){
							if (v<0) v=0;
							if (v>0){
								float result = (float)v / headerContainer.getHeight(); 
								headerContainer.setAlpha(result);
							}else if (v==0){
								header.setClickable(false);
								headerContainer.setAlpha(0f);
							}else
								headerContainer.setAlpha(1f);
						}else if (headerContainer.getHeight() < v){
							if (header.getHeaderHeight() > v){
								float result = (float)v / headerContainer.getHeight(); 
								headerContainer.setAlpha(result);
							}else
								if (headerContainer.getAlpha()!=1f){
									headerContainer.setAlpha(1f);
								}
						}
					}
				}
			}else{
				// Hiding is skipped until the header view has been added at least once.
				if (headerContainer.getChildCount() != 0)
					headerContainer.setVisibility(View.GONE);
			}
		}
    }

    private boolean isCategoryAt(int position){
    	BookItem item = itemAt(position);
    	return item != null && 
    			item.getType() == ItemType.CATEGORY &&
    				((PhraseNode)item).expanded;

    }

    /**
     * One header object is created lazily and reused for every pinned category.
     */
    private CategoryHeader getCategoryHeader() {
    	if (categoryHeader == null)
    		categoryHeader = new CategoryHeader(context);
		return categoryHeader;
	}

	/**
	 * Wraps the single pinned-header view. Its click collapses the category at headerPosition.
	 */
	private class CategoryHeader implements View.OnClickListener{
		private View headerView;
		private TextView titleText;
		private ImageView iconView;
		private Context context;
    	private int headerHeight;
		private CategoryHeader(Context context){
			this.context = context;
		}
		
		public View getHeaderView(){
			if (headerView==null){
				// Inflated only on the first call. It is measured with UNSPECIFIED specs so that a
				// natural height is known before any layout pass.
				headerView = LayoutInflater.from(context).inflate(R.layout.layout_categoryheader, null);
				measureHeader();
				loadExpandIcon();
			}
			return headerView;
		}

		/**
		 * Prefers the laid-out height. While that is still 0, it falls back to the measured height
		 * from measureHeader.
		 */
		public int getHeaderHeight(){
			if (headerView!=null){
				if (headerHeight == 0)
					headerHeight = headerView.getHeight();
				return (headerView.getHeight() == 0 ? headerHeight : headerView.getHeight());
			}else
				return headerHeight;
		}
        private void measureHeader(){
            titleText = (TextView) headerView.findViewById(R.id.txtName);
            iconView = (ImageView) headerView.findViewById(R.id.imgCategory);
            headerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            headerHeight = headerView.getMeasuredHeight();
        }
        
		private void loadExpandIcon() {
			ImageLoaderHelper.setResourceImage((ImageView) headerView.findViewById(R.id.imgExpandCollapse), R.drawable.ic_free_chat_arrow_up);
		}

		public void setClickable(boolean clickable) {
			if (headerView!=null)
				headerView.setOnClickListener(clickable ? this : null);
		}

		public void bindHeader(String text, Bitmap image) {
			try{
				// The title is changed only when the text differs, and a null text leaves it
				// untouched. A null image hides the icon instead of leaving an empty slot.
				if (titleText!=null && text!=null)
					if (!titleText.getText().toString().equals(text))
						titleText.setText(text);
				if (iconView != null){
					iconView.setImageBitmap(image);
					iconView.setVisibility(image==null ? View.GONE : View.VISIBLE);
				}
			}catch(Exception e){
				titleText.setText(text);
				AppLogger.logThrowable(e);
			}
		}

		@Override
		public void onClick(View view) {
			// Does nothing when no controller is held for the pinned position. Otherwise it resets
			// the container to wrap its content, hides it, collapses that category's controller
			// and clears headerPosition so the next scroll rebinds.
			if (controllers.containsKey(headerPosition)){
				if (headerContainer != null){
					headerContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
					headerContainer.requestLayout();
					headerContainer.scrollTo(0, 0);
					headerContainer.setVisibility(View.GONE);
				}
				((CategoryItemController) controllers.get(headerPosition)).setExpanded(false, true);
				headerPosition = -1;
			}
		}
	}

	// ===============================================================================================================
	// 								>>>>>>>   SEARCH   <<<<<<<<<<<<
	// ===============================================================================================================

	public void scrollToPhrase(PhraseItem phraseItem) {
		if (phraseItem!=null)
			findPhrase(null, -1, items, phraseItem);
	}

	/**
	 * Searches only one level deep. A top-level phrase matches by id and selects its own index,
	 * while a category matches when indexOf finds the phrase among its sub-items; the search stops
	 * at the first match. The top-level call passes null and -1 for the category.
	 */
	private boolean findPhrase(PhraseNode category, int categoryIndex, List<BookItem> items, PhraseItem phrase) {
		boolean result = false;
		for (int i=0; i<items.size(); i++) {
			BookItem item = items.get(i);
			if (item.getType() == ItemType.PHRASE){
				PhraseItem anotherPhrase = (PhraseItem) item;
				if (anotherPhrase.getId() == phrase.getId() && anotherPhrase.getId() == phrase.getId()){
					selectPosition(category, categoryIndex, i);
					result = true;
					break;
				}
			}else if (item.getType() == ItemType.CATEGORY){
				PhraseNode node = (PhraseNode) item;
				int index = node.getSubItems().indexOf(phrase);
				if (index >= 0){
					selectPosition(node, i, index);
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * With a category, the category is expanded and the list refreshed, and 150 ms later the
	 * category's row is selected rather than the phrase inside it. Without a category, the given
	 * position is selected at once.
	 */
	private void selectPosition(final PhraseNode phrase, final int categoryPosition, final int position) {
		if (phrase!=null){
			phrase.expanded = true;
			notifyDataSetChanged();
			final int positionToSelect = categoryPosition;
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					try{
						listView.setSelection(positionToSelect);
					}catch(Exception e){
						AppLogger.logThrowable(e);
					}
				}
			}, 150);
		}else
			listView.setSelection(position);
	}
}
