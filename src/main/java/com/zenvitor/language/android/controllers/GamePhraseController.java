/*
 * Drives one phrase-game panel: it finds the panel's views, builds an AdapterPhrasesGame over the
 * list, and turns server search results into list rows. Callbacks from the adapter and taps on the
 * start/stop button are handed on to a single GameListener set after construction. The panel's
 * height moves between a fixed default or compact height and wrap-content depending on keyboard
 * state and the compact flag. The owner passes on lifecycle events (activate, deactivate, hide,
 * detach) so the progress animation and adapter bindings follow the cell's visibility.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvitor.android.common.list.BookItem;
import com.zenvitor.android.common.dao.Identifiable;
import com.zenvitor.android.common.list.ContentFlag;
import com.zenvitor.android.common.list.Product;
import com.zenvitor.android.common.list.ProductInfo;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.ui.controls.ControlKeyboardDetector;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterPhrasesGame;
import com.zenvitor.language.android.entities.phrase.PhraseItem;
import com.zenvitor.language.android.entities.phrase.PhraseNode;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.SpriteAnimatorPreset;
import com.zenvitor.language.android.servers.api.SearchResult;
import com.zenvitor.language.android.servers.api.SearchSettings;

import java.util.ArrayList;
import java.util.List;

public class GamePhraseController implements View.OnClickListener {

    /**
     * Callbacks to the panel's owner; every call site checks for a null listener first, so the
     * panel works before setListener is called.
     */
    public interface GameListener {
        void onStartClicked(int itemCount);
        void onPhraseSelected(PhraseItem phrase, List<PhraseItem> messages);
        void onVisibilityChanged(boolean isVisible);
        boolean canShowButton(View panel, View action);
        void onBusyChanged(boolean isBusy);
    }

    private final View containerView;
    private final Context context;
    private final HudRootView hudRoot;
    private final KeyboardListener inputHelper;
    private GameListener listener;

    private ListView phraseList;
    private AdapterPhrasesGame adapter;
    private RelativeLayout placeHolder;
    private TextView infoText;
    private TextView startStopButton;
    private TextView levelText;
    private ControlSpriteAnimator progressAnimator;
    /**
     * Latches true after canShowButton has been sent once, so notifyButtonShown reports at most
     * once per controller.
     */
    private boolean actionSent;
    private SearchSettings server;
    private ProfileSession profile;
    private int defaultHeight;
    private int compactHeight;
    /**
     * Read by setLayoutExpanded when collapsing, so the collapsed height follows the last
     * setCompact call.
     */
    private boolean compactMode;
    /**
     * Set by showPhrases and passed to onStartClicked; it stays 0 until the first result arrives.
     */
    private int phraseCount;

    /**
     * Fields are assigned before initViews and setupList because setupList reads defaultHeight,
     * server and profile and hands them to the adapter.
     */
    public GamePhraseController(Context context, View containerView, HudRootView hudRoot, ProfileSession profile,
                                SearchSettings server, KeyboardListener inputHelper, int defHeight, int compactHeight) {
        this.context = context;
        this.containerView = containerView;
        this.hudRoot = hudRoot;
        this.inputHelper = inputHelper;
        this.server = server;
        this.profile = profile;
        this.defaultHeight = defHeight;
        this.compactHeight = compactHeight;
        initViews();
        setupList();
    }

    public View getView() {
        return containerView;
    }

    public void setListener(GameListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        phraseList = (ListView) containerView.findViewById(R.id.lvCategorySubItems);
        startStopButton = (TextView) getView().findViewById(R.id.btnStartStop);
        placeHolder = (RelativeLayout) containerView.findViewById(R.id.placeHolder);
        infoText = (TextView) containerView.findViewById(R.id.txtListInfo);
        levelText = (TextView) containerView.findViewById(R.id.txtLevel);
        progressAnimator = (ControlSpriteAnimator) containerView.findViewById(R.id.prgrsLvCategorySubItems);
    }

    private void setupList() {
        // The cast requires the container's parent to be a LinearLayout, or a ClassCastException
        // is thrown.
        LinearLayout.LayoutParams pl = (LinearLayout.LayoutParams) containerView.getLayoutParams();
        pl.height = defaultHeight;
        containerView.setLayoutParams(pl);
        startStopButton.setOnClickListener(this);
        progressAnimator.setProgressStyle(SpriteAnimatorPreset.createDefault());
        // The adapter's callbacks are wrapped here rather than passing the listener directly,
        // because the listener may be set or replaced later through setListener.
        adapter = new AdapterPhrasesGame(context, hudRoot, new AdapterPhrasesGame.GameListener() {
            @Override
            public void onExpandStateChanged(boolean isExpanded) {
                if (listener != null)
                    listener.onVisibilityChanged(isExpanded);
            }

            @Override
            public void onPhraseSelected(PhraseItem phrase) {
                if (listener != null)
                    listener.onPhraseSelected(phrase, adapter.getPhrases());
            }
        }, server, profile, placeHolder, phraseList);
        phraseList.setHorizontalScrollBarEnabled(false);
        phraseList.setAdapter(adapter);
    }

    public void setLevelText(String text) {
        levelText.setText(text);
    }

    /** The chosen category's name, shown in the level line (setLevelText). */
    public void setCategoryName(String text) {
        setLevelText(text);
    }

    public ListView getListView() {
        return phraseList;
    }

    /**
     * Only mode 0 has any effect; data is tested only for null, which decides whether the panel is
     * shown or hidden, and the rows are emptied either way.
     */
    public void setMode(int mode, Object data) {
        if(mode == 0) {
            hideInfoText();
            phraseList.setVisibility(View.VISIBLE);
            if(data != null) {
                setVisible(true);
                adapter.setItems(new ArrayList<BookItem>());
            } else {
                setVisible(false);
                adapter.setItems(new ArrayList<BookItem>());
            }
        }
    }

    public void clearPhrases() {
        adapter.setItems(new ArrayList<BookItem>());
    }

    /**
     * Expanded means wrap-content with the list hidden, leaving room for the keyboard; collapsed
     * restores the list and the fixed height chosen by compactMode.
     */
    private void setLayoutExpanded(boolean isExpanded) {
        if (isExpanded) {
            hideInfoText();
            phraseList.setVisibility(View.GONE);
            containerView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            containerView.requestLayout();
        } else {
            phraseList.setVisibility(View.VISIBLE);
            containerView.getLayoutParams().height = compactMode ? compactHeight : defaultHeight;
            containerView.requestLayout();
        }
    }

    public void hideInfoText() {
        infoText.setVisibility(View.GONE);
    }

    public void setVisible(boolean isVisible) {
        int visible = isVisible ? View.VISIBLE : View.GONE;
        // Nothing happens when the panel is already in the wanted state, so no busy events fire
        // for repeated calls.
        if (containerView.getVisibility() != visible) {
            // Showing is wrapped in onBusyChanged(true)/onBusyChanged(false); hiding sends no busy
            // events.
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

    public boolean hasItems() {
        // Reports whether the list holds rows, and false before the adapter exists.
        return adapter != null ? !adapter.isEmpty() : false;
    }

    public View getStartStopButton() {
        return startStopButton;
    }

    /**
     * Collapses to the fixed height and releases the adapter's bound row views; onActivate later
     * re-binds them through refreshList.
     */
    public void onHide() {
        setLayoutExpanded(false);
        if(adapter != null)
            adapter.unbindViews();
    }

    /**
     * A disabled panel takes no taps on its phrases or its start/stop button.
     */
    public void setEnabled(boolean isEnabled) {
        phraseList.setEnabled(isEnabled);
        startStopButton.setEnabled(isEnabled);
    }

    /**
     * The owning cell is shown again: a running progress resumes and the rows are bound anew.
     */
    public void onActivate() {
        // The animator is restarted only if it was still visible when the cell was deactivated,
        // i.e. a load was in progress.
        if (progressAnimator.getVisibility() == View.VISIBLE)
            progressAnimator.start();
        refreshList();
    }

    public void onDeactivate() {
        progressAnimator.stop();
        onHide();
    }

    /**
     * Unlike onDeactivate, this leaves the height untouched and only stops the animation and
     * unbinds the rows.
     */
    public void onDetach() {
        progressAnimator.stop();
        if (adapter != null)
            adapter.unbindViews();
    }

    /**
     * Any keyboard state other than HIDDEN expands the panel; focus then goes back to the list.
     */
    public void onKeyboardStateChanged() {
        if (inputHelper.getKeyboardMode() == ControlKeyboardDetector.KeyboardState.HIDDEN)
            setLayoutExpanded(false);
        else
            setLayoutExpanded(true);
        phraseList.requestFocus();
    }

    public void expandLayout() {
        setLayoutExpanded(true);
    }

    public void collapseLayout() {
        setLayoutExpanded(false);
    }

    // Reports the start button to the listener once, the first time it is actually shown
    public void notifyButtonShown() {
        if (actionSent)
            return;
        if(startStopButton.getVisibility() == View.VISIBLE && startStopButton.isShown()) {
            // actionSent is set only when a listener received the call, so a button shown before
            // setListener is reported on a later call.
            if (listener != null) {
                listener.canShowButton(startStopButton, startStopButton);
                actionSent = true;
            }
        }
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the rows from importResult.userItems, attaching each item to the product and
     * server, and recounts phraseCount from zero.
     */
    public void showPhrases(SearchResult importResult, Product product) {
        phraseCount = 0;
        List<BookItem> recentItems = new ArrayList<BookItem>();
        for (BookItem item : importResult.userItems) {
            item.attach((ProductInfo) product);
            item.setParent(server);
            // A category whose id equals importResult.pageCount is flattened: its sub-items go to
            // the front of the list and all count as phrases. For example, such a category with 4
            // sub-items plus 2 top-level phrases gives phraseCount 6, with those 4 rows first.
            if(item.getType() == BookItem.ItemType.CATEGORY && item.getId() == importResult.pageCount) {
                List<BookItem> categoryItems = ((PhraseNode) item).getSubItems();
                phraseCount += categoryItems.size();
                recentItems.addAll(0, categoryItems);
            }
            else if(item.getType() == BookItem.ItemType.PHRASE) {
                phraseCount++;
                recentItems.add(item);
            }
            else
                recentItems.add(item);
        }
        adapter.setItems(recentItems);
        // The progress is hidden only by visibility here; the animator is not stopped.
        progressAnimator.setVisibility(View.GONE);
    }

    public void updatePhrase(PhraseItem phraseItem) {
        adapter.notifyDataSetChanged();
        adapter.scrollToPhrase(phraseItem);
    }

    public void setStartStopVisible(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        if(startStopButton.getVisibility() != visibility)
            startStopButton.setVisibility(visibility);
        // Called even when hiding; notifyButtonShown then finds the button not visible and sends
        // nothing.
        notifyButtonShown();
    }

    public void setCompact(boolean isCompact) {
        compactMode = !isCompact;
        // Layout params are only replaced when the height actually changes, which avoids a layout
        // pass on repeated calls.
        int height = compactMode ? compactHeight : defaultHeight;
        LinearLayout.LayoutParams pl = (LinearLayout.LayoutParams)containerView.getLayoutParams();
        if(pl.height != height) {
            pl.height = height;
            containerView.setLayoutParams(pl);
        }

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == startStopButton.getId()) {
            if(listener != null) {
                // The count is the phraseCount computed by the most recent showPhrases.
                listener.onStartClicked(phraseCount);
            }
        }
    }

    public void updateItems(boolean isCompleted, List<ContentFlag> items) {
        adapter.setPhrasesData(isCompleted, items);
    }

    public void setSelectedIds(List<Integer> selectedIds) {
        adapter.setVisibleIndices(selectedIds);
    }

}
