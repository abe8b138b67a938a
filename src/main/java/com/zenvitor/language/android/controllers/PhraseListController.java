/*
 * Controls a phrase-list panel that shows recent phrases, grouped favorites, or search results
 * through an AdapterPhrases. Callers choose the layout with setMode (0 plain list, 1 list with
 * search bar, 2 favorites), then fill it with one of the show methods; each show method also
 * rebuilds the flat phrases list that is passed to the listener when a phrase is tapped. The inner
 * SearchBar owns the search field: it attaches its listeners only while visible, and a submitted
 * query clears the list, starts the progress animation and notifies the listener. The panel's
 * height changes with keyboard state, and it is never hidden while the server's visibility reports
 * visible.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvitor.android.common.list.BookItem;
import com.zenvitor.android.common.list.Product;
import com.zenvitor.android.common.list.ProductInfo;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.ui.controls.ControlKeyboardDetector;
import com.zenvitor.android.common.ui.controls.ControlSearchCompleteTextView;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterPhrases;
import com.zenvitor.language.android.chatitem.SearchSuggestions;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.phrase.IconSectionNode;
import com.zenvitor.language.android.entities.phrase.PhraseItem;
import com.zenvitor.language.android.entities.phrase.PhraseNode;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SpriteAnimatorPreset;
import com.zenvitor.language.android.servers.api.SearchResult;
import com.zenvitor.language.android.servers.api.SearchSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The profile is handed to ServiceBase, and setupList reads it back through getProfile for the
 * adapter.
 */
public class PhraseListController extends ServiceBase {

    public interface PhraseListListener {
        void onVisibilityChanged(boolean visible);
        void onPhraseSelected(PhraseItem phrase, List<PhraseItem> messages);
        void onSearchSubmitted(String text);
        void onBusyChanged(boolean busy);
    }

    /**
     * Sorts items by getCode using String ordering, so it is case-sensitive; it is used for the
     * favorite sections and the other group.
     */
    private final Comparator<BookItem> nameComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByName((BookItem) o1, (BookItem) o2);
        }

        public int compareByName(BookItem c1, BookItem c2) {
            return c1.getCode().compareTo(c2.getCode());
        }
    };

    private final View containerView;
    private final Context context;
    private final HudRootView hudRoot;
    private final KeyboardListener inputHelper;
    private PhraseListListener listener;

    private ListView phraseList;
    private AdapterPhrases adapter;
    private RelativeLayout placeHolder;
    private TextView infoText;
    private View actionHeader;
    private View favoriteView;
    private SearchBar searchBar;
    private ControlSpriteAnimator progressAnimator;
    private SearchSettings server;
    private int defaultHeight;

    /**
     * Flat list of every phrase on screen, with category contents expanded; it is cleared wherever
     * the adapter is cleared so the two stay in step.
     */
    private List<PhraseItem> phrases;

    /**
     * server is assigned before initViews because the SearchBar constructor reads
     * server.getProfile().
     */
    public PhraseListController(Context context, ProfileSession profile, View containerView, HudRootView hudRoot, KeyboardListener inputHelper
            , SearchSettings server, int defaultHeight) {
        super(profile);
        this.context = context;
        this.containerView = containerView;
        this.hudRoot = hudRoot;
        this.inputHelper = inputHelper;
        this.server = server;
        this.defaultHeight = defaultHeight;
        phrases = new ArrayList<PhraseItem>();
        initViews();
        setupList();
    }

    public View getView() {
        return containerView;
    }

    public void setListener(PhraseListListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        phraseList = (ListView) containerView.findViewById(R.id.lvCategorySubItems);
        placeHolder = (RelativeLayout) containerView.findViewById(R.id.placeHolder);
        infoText = (TextView) containerView.findViewById(R.id.txtListInfo);
        searchBar = new SearchBar(containerView.findViewById(R.id.searchView));
        actionHeader = containerView.findViewById(R.id.pnlActionHeader);
        favoriteView = containerView.findViewById(R.id.favoriteView);
        progressAnimator = (ControlSpriteAnimator) containerView.findViewById(R.id.prgrsLvCategorySubItems);
    }

    private void setupList() {
        // Header, favorites view and search bar all start hidden; setMode shows the ones each mode
        // needs.
        actionHeader.setVisibility(View.GONE);
        favoriteView.setVisibility(View.GONE);
        progressAnimator.setProgressStyle(SpriteAnimatorPreset.createDefault());
        containerView.getLayoutParams().height = defaultHeight;
        containerView.requestLayout();
        adapter = new AdapterPhrases(context, getProfile(), hudRoot, new AdapterPhrases.PhraseListener() {
            @Override
            public void onSelectionChanged(boolean isSelected) {
                if (listener != null)
                    listener.onVisibilityChanged(isSelected);
            }

            @Override
            public void onPhraseSelected(PhraseItem phrase) {
                if (listener != null)
                    listener.onPhraseSelected(phrase, phrases);
            }
        }, server, placeHolder, phraseList);
        phraseList.setHorizontalScrollBarEnabled(false);
        phraseList.setAdapter(adapter);
    }

    /**
     * Mode 0 shows a plain list and uses data only for a null test deciding visibility; mode 1
     * adds the header and search bar, which also raises the keyboard; mode 2 shows the favorites
     * view without search. Other values do nothing.
     */
    public void setMode(int mode, Object data) {
        if(mode == 0) {
            hideInfoText();
            actionHeader.setVisibility(View.GONE);
            searchBar.setSearchVisible(View.GONE);
            favoriteView.setVisibility(View.GONE);
            phraseList.setVisibility(View.VISIBLE);
            if(data != null) {
                setVisible(true);
            } else {
                setVisible(false);
            }
            phrases.clear();
            adapter.setItems(new ArrayList<BookItem>());
        }
        else if(mode == 1) {
            hideInfoText();
            progressAnimator.setVisibility(View.GONE);
            favoriteView.setVisibility(View.GONE);
            actionHeader.setVisibility(View.VISIBLE);
            searchBar.setSearchVisible(View.VISIBLE);
            setVisible(true);
            phrases.clear();
            adapter.setItems(new ArrayList<BookItem>());
        }
        else if(mode == 2) {
            hideInfoText();
            progressAnimator.setVisibility(View.GONE);
            setVisible(true);
            actionHeader.setVisibility(View.VISIBLE);
            searchBar.setSearchVisible(View.GONE);
            phrases.clear();
            // The extra true matches the call in showFavorites, so the empty list is set up the
            // same way favorites are.
            adapter.setItems(new ArrayList<BookItem>(), true);
            phraseList.setVisibility(View.VISIBLE);
            favoriteView.setVisibility(View.VISIBLE);
        }
    }

    public void clearPhrases() {
        phrases.clear();
        adapter.setItems(new ArrayList<BookItem>());
    }

    public void setInfoText(String text) {
        infoText.setText(text);
        infoText.setVisibility(View.VISIBLE);
    }

    /**
     * When expanded, the list fills the parent if the server reports visible and is hidden with
     * wrap-content otherwise; collapsing always restores the list at defaultHeight.
     */
    private void updateLayoutHeight(boolean isExpanded) {
        if (isExpanded) {
            hideInfoText();
            if(server.getVisibility().isVisible()) {
                phraseList.setVisibility(View.VISIBLE);
                containerView.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
            } else {
                phraseList.setVisibility(View.GONE);
                containerView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            }
            containerView.requestLayout();
        }
        else {
            phraseList.setVisibility(View.VISIBLE);
            containerView.getLayoutParams().height = defaultHeight;
            containerView.requestLayout();
        }
    }

    public void hideInfoText() {
        infoText.setVisibility(View.GONE);
    }

    public void setVisible(boolean isVisible) {
        // Hide requests are ignored while the server reports visible; show requests always go
        // through.
        if (server.getVisibility().isVisible() && !isVisible) {
            return;
        }
        int visible = isVisible ? View.VISIBLE : View.GONE;
        if (containerView.getVisibility() != visible) {
            // Showing is bracketed by onBusyChanged(true) and onBusyChanged(false) around the
            // visibility change.
            if (isVisible && listener != null)
                listener.onBusyChanged(true);
            containerView.setVisibility(visible);
            if (isVisible && listener != null)
                listener.onBusyChanged(false);
        }
    }

    public void setProgressVisible(boolean isVisible) {
        if (isVisible) {
            progressAnimator.setVisibility(View.VISIBLE);
            progressAnimator.start();
        } else {
            progressAnimator.setVisibility(View.GONE);
        }
    }

    public boolean hasContent() {
        // Uses the adapter's expanded-category state rather than the row count, and is false
        // before the adapter exists.
        return adapter != null ? adapter.hasExpandedCategory() : false;
    }

    public void onHide() {
        updateLayoutHeight(false);
        if(adapter != null)
            adapter.pauseControllers();
    }

    /**
     * Applies the panel height for the keyboard's current state, without moving the focus.
     */
    public void refreshLayout() {
        // A null inputHelper counts as a hidden keyboard, so the panel collapses.
        updateLayoutHeight(inputHelper != null
                && inputHelper.getKeyboardMode() != ControlKeyboardDetector.KeyboardState.HIDDEN);
    }

    /**
     * The panel is shown again: the rows paused by onHide are bound anew.
     */
    public void onShown() {
        refreshList();
    }

    public void onResume() {
        refreshList();
    }

    /**
     * Unlike refreshLayout, this needs a non-null inputHelper and moves focus to the list
     * afterward.
     */
    public void onKeyboardStateChanged() {
        if (inputHelper.getKeyboardMode() == ControlKeyboardDetector.KeyboardState.HIDDEN)
            updateLayoutHeight(false);
        else
            updateLayoutHeight(true);
        phraseList.requestFocus();
    }

    public void expandLayout() {
        updateLayoutHeight(true);
    }

    public void collapseLayout() {
        updateLayoutHeight(false);
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    private void addItems(List<BookItem> items) {
        for (BookItem item : items)
            addItem(item);
    }

    // Collects phrases, descending into categories
    private void addItem(BookItem item) {
        if (item.getType() == BookItem.ItemType.PHRASE) {
            phrases.add((PhraseItem) item);
        } else if (item.getType() == BookItem.ItemType.CATEGORY) {
            addItems(((PhraseNode) item).getSubItems());
        }
    }

    /**
     * A category whose id equals recentResult.pageCount is replaced by its sub-items placed at the
     * front; every other item is kept in order.
     */
    public void showRecentPhrases(SearchResult recentResult, Product product) {
        phrases.clear();
        List<BookItem> recentItems = new ArrayList<BookItem>();
        for (BookItem item : recentResult.userItems) {
            item.attach((ProductInfo) product);
            item.setParent(server);
            // Because addItems then walks recentItems, phrases from nested categories still reach
            // the phrases list.
            if(item.getType() == BookItem.ItemType.CATEGORY && item.getId() == recentResult.pageCount)
                recentItems.addAll(0, ((PhraseNode) item).getSubItems());
            else
                recentItems.add(item);
        }
        addItems(recentItems);
        adapter.setItems(recentItems);
        progressAnimator.setVisibility(View.GONE);
    }

    public void showFavorites(SearchResult result, Product product, List<PhraseNode> categories) {
        // Favorite phrases from photoItems, grouped by category id; their selection flags are
        // reset so earlier selections do not carry over.
        Map<Integer, List<PhraseItem>> dicItems = new HashMap<Integer, List<PhraseItem>>();
        for(BookItem item : result.photoItems) {
            if(item.getType() == BookItem.ItemType.PHRASE) {
                PhraseItem phraseItem = (PhraseItem) item;
                phraseItem.selected = false;
                if(!dicItems.containsKey(phraseItem.getCategoryId()))
                    dicItems.put(phraseItem.getCategoryId(), new ArrayList<PhraseItem>());
                dicItems.get(phraseItem.getCategoryId()).add(phraseItem);
            }
            item.attach((ProductInfo) product);
            item.setParent(server);
        }

        List<BookItem> items = new ArrayList<BookItem>();
        List<BookItem> otherItems = new ArrayList<BookItem>();
        List<BookItem> recentItems = result.userItems;
        // Recent items are shown as they come, unsorted, and are also unselected and attached.
        for(BookItem item : recentItems) {
            if(item.getType() == BookItem.ItemType.PHRASE)
                ((PhraseItem) item).selected = false;
            item.attach((ProductInfo) product);
            item.setParent(server);
        }

        // Categories with at least five favorites get their own section, the rest goes to "other"
        for(PhraseNode category : categories) {
            // Once every favorite has been placed, the remaining categories are skipped.
            if(dicItems.size() == 0)
                break;
            // remove takes the group out of the map, so only groups whose ids match no known
            // category remain after the loop.
            List<PhraseItem> categortyItems = dicItems.remove(category.getId());
            if(categortyItems == null)
                continue;
            if(categortyItems.size() >= 5) {
                Collections.sort(categortyItems, nameComparator);
                items.add(new IconSectionNode(category.getText(), new ArrayList<BookItem>(categortyItems)));
            } else {
                otherItems.addAll(categortyItems);
            }
        }

        // The recent section comes after all category sections and before the other group.
        if(recentItems.size() > 0)
            items.add(new IconSectionNode(ProgramAccess.getString(R.string.recent_phrases), R.drawable.ic_chat_recent_phrase, recentItems));
        // Favorites whose category id matched none of the given categories also join the other
        // group.
        for (Map.Entry<Integer, List<PhraseItem>> entry : dicItems.entrySet())
            otherItems.addAll(entry.getValue());
        // With at least one section, the leftovers become an other section; otherwise they are
        // shown as a flat list sorted by code. For example, categories with 6 and 2 favorites and
        // no recent items give one 6-item section followed by an other section of 2.
        if(otherItems.size() > 0) {
            if (items.size() > 0) {
                Collections.sort(otherItems, nameComparator);
                items.add(new IconSectionNode(ProgramAccess.getString(R.string.other), otherItems));
            } else {
                Collections.sort(otherItems, nameComparator);
                items.addAll(otherItems);
            }
        }
        // phrases is not cleared here, so it keeps whatever was there before and adds to it.
        addItems(items);
        adapter.setItems(items, true);

        // The empty-state text shows only when no section or row was produced.
        if (items.size() == 0)
            setInfoText(ProgramAccess.getString(R.string.no_favorite_items));
        else
            hideInfoText();
        setProgressVisible(false);
    }

    /**
     * phrases is not cleared here; onEditorAction clears it when a search starts.
     */
    public void showSearchResults(SearchResult result, Product product) {
        for (BookItem item : result.userItems) {
            item.attach((ProductInfo) product);
            item.setParent(server);
        }
        addItems(result.userItems);
        adapter.setItems(result.userItems);
        if (result.userItems.size() == 0)
            setInfoText(ProgramAccess.getString(R.string.no_search_items));
        else
            hideInfoText();
        setProgressVisible(false);
    }

    public void updatePhrase(PhraseItem phraseItem) {
        adapter.notifyDataSetChanged();
        adapter.scrollToPhrase(phraseItem);
    }

    /**
     * Wraps the search field and its clear button; clicks, editor actions and focus are handled
     * only while the bar is visible.
     */
    private class SearchBar implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener, View.OnFocusChangeListener {

        private ControlSearchCompleteTextView searchText;
        private View clearButton;
        private SearchSuggestions suggestions;
        private View container;

        private SearchBar(View container) {
            // Suggestions are created with the server's profile and the fixed value 1, and loaded
            // once when the bar is built.
            this.suggestions = new SearchSuggestions(1, server.getProfile());
            this.container = container;
            container.setVisibility(View.GONE);
            bindViews();
            setupSearch();
        }

        private void bindViews() {
            searchText = (ControlSearchCompleteTextView) container.findViewById(R.id.txt);
            clearButton = container.findViewById(R.id.imgCancel);
        }

        private void setupSearch() {
            searchText.addTextChangedListener(this);
            clearButton.setVisibility(View.GONE);
            searchText.setAdapter(suggestions.getAdapter(context));
            suggestions.loadSuggestions();
        }

        @Override
        public void onClick(View v) {
            // Clearing empties the field and hides the clear button; tapping the field raises the
            // keyboard and expands the panel.
            if (clearButton.getId() == v.getId()) {
                searchText.setText("");
                clearButton.setVisibility(View.GONE);
            } else if (searchText.getId() == v.getId()) {
                searchText.requestFocus();
                inputHelper.onShow();
                updateLayoutHeight(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // The clear button is shown exactly while the field contains text.
            if (searchText.getText().length() > 0)
                clearButton.setVisibility(View.VISIBLE);
            else
                clearButton.setVisibility(View.GONE);
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        /**
         * Showing focuses the field, raises the keyboard and expands the panel; hiding collapses
         * and detaches the listeners so a hidden bar reacts to nothing.
         */
        public void setSearchVisible(int visible) {
            container.setVisibility(visible);
            if (visible == View.VISIBLE) {
                clearButton.setOnClickListener(this);
                searchText.setOnEditorActionListener(this);
                searchText.setOnClickListener(this);
                searchText.setOnFocusChangeListener(this);
                searchText.requestFocus();
                inputHelper.onShow();
                updateLayoutHeight(true);
            } else {
                inputHelper.onHide();
                updateLayoutHeight(false);
                clearButton.setOnClickListener(null);
                searchText.setOnEditorActionListener(null);
                searchText.setOnClickListener(null);
                searchText.setOnFocusChangeListener(null);
            }
        }

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Only the Done action submits, and a query that is empty after trimming is ignored.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                String searchString = searchText.getText().toString().trim();
                if (StringUtils.isEmpty(searchString))
                    return false;
                hideInfoText();
                if (inputHelper != null) {
                    inputHelper.onHide();
                    updateLayoutHeight(false);
                }
                // The old rows are dropped and progress shown before the listener runs, so a
                // result that arrives later replaces an empty list.
                phrases.clear();
                adapter.setItems(new ArrayList<BookItem>());
                progressAnimator.setVisibility(View.VISIBLE);
                progressAnimator.start();
                if (listener != null)
                    listener.onSearchSubmitted(searchString);
                searchText.dismissDropDown();
                suggestions.search(searchString);
            }
            // Returning false leaves the editor's own handling of the action to run as well.
            return false;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus by any route gives the same result as tapping the field.
            if(v.getId() == searchText.getId() && hasFocus) {
                searchText.requestFocus();
                inputHelper.onShow();
                updateLayoutHeight(true);
            }
        }
    }

}
