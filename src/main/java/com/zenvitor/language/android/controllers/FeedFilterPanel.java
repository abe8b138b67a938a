/*
 * Drives a filter bar of three rows (feed type, difficulty, show category), each of which opens a
 * popup menu of choices keyed by integer ids. The host supplies the activity, the current feed
 * type and the mutable MomentSearchFilter. A feed choice goes to host.updateFeedType, and the rows
 * are then redrawn. A difficulty or category choice is written into the filter, followed by
 * host.onFilterChanged. Only one popup can be open at a time; while it is open, a tint panel is
 * shown and the row's arrow is turned, and both are reset when the menu is dismissed or fails to
 * show.
 */
package com.zenvitor.language.android.controllers;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;

import com.zenvitor.android.common.ui.menu.ContextMenu2;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.MomentSearchFilter;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.help_classes.feed.Difficulty;
import com.zenvitor.language.android.help_classes.feed.DifficultyInfo;
import com.zenvitor.language.android.help_classes.feed.FeedCards;
import com.zenvitor.moment.FeedFilter;

import java.util.Map;

public class FeedFilterPanel implements View.OnClickListener {

    /**
     * Contract the owner fulfils: it owns the feed type and the filter object that this panel
     * reads and mutates, and it is told when the filter changes.
     */
    public interface FeedFilterHost {
        void onFilterChanged();
        Activity getActivity2();
        MomentSearchFilter getFilterSettings();
        ContentType getFeedType();
        ContentType updateFeedType(ContentType type);
    }

    private LabelValueRow feedButton;
    private LabelValueRow difficultyButton;
    private LabelValueRow showButton;
    private FeedFilterHost host;
    private View tintPanel;

    /**
     * Wires the three rows found in rootView to this listener. The difficulty row is not enabled
     * here; refresh decides that from the feed type.
     */
    public FeedFilterPanel(View rootView, FeedFilterHost host) {
        this.host = host;
        feedButton = new LabelValueRow(rootView.findViewById(R.id.btnFFFeed));
        difficultyButton = new LabelValueRow(rootView.findViewById(R.id.btnFFDifficulty));
        showButton = new LabelValueRow(rootView.findViewById(R.id.btnFFShow));

        feedButton.setColor(R.drawable.ic_feed_filter_feed);
        difficultyButton.setColor(R.drawable.ic_feed_filter_difficulty);
        showButton.setColor(R.drawable.ic_feed_filter_show);

        feedButton.setLabel(ProgramAccess.getStringRes(R.string.feed).toUpperCase());
        difficultyButton.setLabel(ProgramAccess.getStringRes(R.string.difficulty).toUpperCase());
        showButton.setLabel(ProgramAccess.getStringRes(R.string.show).toUpperCase());

        feedButton.setOnClickListener(this);
        difficultyButton.setOnClickListener(this);
        showButton.setOnClickListener(this);
        feedButton.setEnabledState(true);
        showButton.setEnabledState(true);

        tintPanel = rootView.findViewById(R.id.pnlFragmentTint);
    }

    public MomentSearchFilter getFilterSettings() {
        return host.getFilterSettings();
    }

    /**
     * Pulls current state from the host into the row values. It must run after the host's feed
     * type or filter changes outside this panel, or the labels go stale.
     */
    public void refresh() {
        ContentType type = host.getFeedType();
        // Difficulty has no meaning for the Question feed, so its row is disabled there.
        difficultyButton.setEnabledState(type != ContentType.Question);
        feedButton.setValue(getFeedLabel(type));
        difficultyButton.setValue(getDifficultyLabel());
        showButton.setValue(getShowLabel());
    }

    private String getFeedLabel(ContentType type) {
        switch (type) {
            case Question:
                return ProgramAccess.getStringRes(R.string.questions);
            case Exercise:
                return ProgramAccess.getStringRes(R.string.exercises);
            // Any feed type other than Question or Exercise shows an empty value.
            default:
                return "";
        }
    }

    private String getDifficultyLabel() {
        // The stored take is a difficulty level. It is mapped back through Difficulty.fromLevel to
        // look up the title shown.
        return FeedCards.getDifficultyInfos().get(Difficulty.fromLevel(getFilterSettings().getTake())).getTitle();
    }

    private String getShowLabel() {
        // The current momentType selects a string resource id, which is resolved to text.
        return ProgramAccess.getStringRes(FeedCards.getCategoryLabels().get(getFilterSettings().getMomentType()));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == feedButton.getId()) {

            // SparseArray keeps its keys sorted, so the menu lists items in order of their numeric
            // ids, not in the order of these put calls.
            SparseArray<String> items = new SparseArray<String>();
            items.put(ContentType.Question.getValue(), ProgramAccess.getStringRes(R.string.questions));
            items.put(ContentType.Exercise.getValue(), ProgramAccess.getStringRes(R.string.exercises));
            showMenu(items, feedButton, new ContextMenu2.Callback() {
                @Override
                public void onItemClick(int id) {
                    super.onItemClick(id);
                    ContentType type = ContentType.fromValue(id);
                    // Selecting the type already active does nothing. Otherwise refresh also
                    // re-evaluates whether the difficulty row is enabled.
                    if (type != host.getFeedType()) {
                        host.updateFeedType(type);
                        refresh();
                    }
                }
            });

        } else if (view.getId() == difficultyButton.getId()) {

            Map<Difficulty, DifficultyInfo> difficultyTitles  = FeedCards.getDifficultyInfos();
            SparseArray<String> items = new SparseArray<String>();
            items.put(Difficulty.All.getLevel(), difficultyTitles.get(Difficulty.All).getTitle());
            items.put(Difficulty.Beginner.getLevel(), difficultyTitles.get(Difficulty.Beginner).getTitle());
            items.put(Difficulty.Intermediate.getLevel(), difficultyTitles.get(Difficulty.Intermediate).getTitle());
            items.put(Difficulty.Advanced.getLevel(), difficultyTitles.get(Difficulty.Advanced).getTitle());
            showMenu(items, difficultyButton, new ContextMenu2.Callback() {
                @Override
                public void onItemClick(int id) {
                    super.onItemClick(id);
                    MomentSearchFilter filter = getFilterSettings();
                    // The menu id is the difficulty level itself, so it is compared with and
                    // stored as take directly. Re-picking the current level triggers no reload.
                    if (filter.getTake() != id) {
                        filter.setTake(id);
                        difficultyButton.setValue(getDifficultyLabel());
                        host.onFilterChanged();
                    }
                }
            });

        } else if (view.getId() == showButton.getId()) {

            Map<FeedFilter, Integer> categoryLabels = FeedCards.getCategoryLabels();
            SparseArray<String> items = new SparseArray<String>();
            items.put(FeedFilter.All.getValue(), ProgramAccess.getStringRes(categoryLabels.get(FeedFilter.All)));
            items.put(FeedFilter.Popular.getValue(), ProgramAccess.getStringRes(categoryLabels.get(FeedFilter.Popular)));
            items.put(FeedFilter.Followed.getValue(), ProgramAccess.getStringRes(categoryLabels.get(FeedFilter.Followed)));
            items.put(FeedFilter.Me.getValue(), ProgramAccess.getStringRes(categoryLabels.get(FeedFilter.Me)));
            showMenu(items, showButton, new ContextMenu2.Callback() {
                @Override
                public void onItemClick(int id) {
                    super.onItemClick(id);
                    MomentSearchFilter filter = getFilterSettings();
                    // The id is the FeedFilter's integer value, so the current momentType is
                    // compared by value and converted back with fromValue before storing.
                    if (filter.getMomentType().getValue() != id) {
                        filter.setMomentType(FeedFilter.fromValue(id));
                        showButton.setValue(getShowLabel());
                        host.onFilterChanged();
                    }
                }
            });
        }
    }

    /**
     * Non-null exactly while a menu is showing. It guards showMenu against opening a second popup.
     */
    private ContextMenu2 popupMenu;

    private void showMenu(SparseArray<String> items, final LabelValueRow button, final ContextMenu2.Callback callback) {
        // A click while a menu is already open is ignored.
        if (popupMenu != null)
            return;

        // The wrapper forwards selections to the caller's callback and owns the cleanup on
        // dismissal.
        popupMenu = new ContextMenu2(new ContextMenu2.Callback() {
            @Override
            public void onItemClick(int id) {
                if (callback != null)
                    callback.onItemClick(id);
            }

            @Override
            public void onDismissed() {
                button.setArrowRotation(0);
                popupMenu = null;
                tintPanel.setVisibility(View.GONE);
            }
        }).setLayoutId(R.layout.layout_context_menupurple).setItemLayoutId(R.layout.layout_context_menu_itempurple);

        // Items are added in ascending id order, as SparseArray iterates.
        for (int i = 0; i < items.size(); ++i) {
            int id = items.keyAt(i);
            String name = items.valueAt(i);
            popupMenu.addItem(id, null, name);
        }

        Activity activity = host.getActivity2();
        // If showing throws, the arrow and popupMenu are reset so the panel is not left locked.
        // The tint is only made visible after show succeeds.
        try {
            button.setArrowRotation(180);
            int horizontalMargin = activity.getResources().getDimensionPixelSize(R.dimen.indent_10);
            popupMenu.show(activity, button.getView(), horizontalMargin, horizontalMargin);
            tintPanel.setBackgroundColor(ProgramAccess.getColorRes(R.color.transparent_menu_background));
            tintPanel.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            button.setArrowRotation(0);
            popupMenu = null;
            AppLogger.logThrowable(e);
        }
    }
}
