/*
 * Builds a bottom sheet for choosing a language and, in add mode, a rating for it. show inflates a
 * fresh sheet and opens one of two panels. The add panel has a language slot, a rating bar and
 * Select and Cancel buttons; the list panel shows the adapter supplied by the PickerListener. In
 * add mode, tapping the inner slot swaps to the list, and a list click comes back through
 * slotListener to fill the slot and enable Select. Select builds a LanguageItemImpl from a locale
 * record and the chosen label, keeps it as currentItem and passes it to onLanguageSet.
 * setCurrentItem and setPresetRating must be called before show to take effect.
 */
package com.zenvitor.language.android.ui.view.registration;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.ui.custom.SectionalListView;

public class BottomSheetPicker implements View.OnClickListener {
    private View sheet;
    private String title;
    private View selectButton;
    private View addLayout;
    private View listLayout;
    private RatingBar ratingBar;
    /**
     * The item being edited; null means a new language is being added. It is set from outside
     * through setCurrentItem and replaced on every Select.
     */
    private LanguageItem currentItem;
    private LanguageSlot innerSlot;
    /**
     * The label picked from the list in this session; show resets it to null so an earlier choice
     * does not carry over.
     */
    private LanguageLabel selectedItem;
    private PickerListener listener;
    private SectionalListView listView;
    /**
     * A nonzero value locks the rating bar at that value; zero leaves the bar editable.
     */
    private int presetRating;
    private boolean addMode;

    public interface PickerListener<T extends LanguageLabel> {
        void onCancel();

        SectionalListView.SectionalListAdapter getAdapter();

        void onItemPicked(T item);

        void onLanguageSet(LanguageItem item);

        void setAddPanelVisible(boolean visible);
    }

    public LanguageItem getCurrentItem() {
        return currentItem;
    }

    /**
     * Each call inflates a new sheet and looks up its views again; the caller still has to attach
     * the sheet, which it gets from getSheetView.
     */
    public void show(View chatList, String title, boolean addMode, PickerListener listener) {
        sheet = LayoutInflater.from(chatList.getContext()).inflate(R.layout.fragment_bottom_sheet_list_picker, (ViewGroup) chatList, false);
        this.listener = listener;
        this.title = title;
        selectButton = sheet.findViewById(R.id.btnSelect);
        listLayout = sheet.findViewById(R.id.lllangugelayout);
        addLayout = sheet.findViewById(R.id.llAddLanguageLayout);
        this.addMode = addMode;
        selectedItem = null;

        if (addMode)
            setupAddPanel();
        else
            setupList();
    }

    /**
     * Only one of the two panels is visible at a time; showing one hides the other.
     */
    private void setAddPanelVisible(boolean visible) {
        addLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        listLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    private void setupAddPanel() {
        setAddPanelVisible(true);
        final View btnSelect = sheet.findViewById(R.id.btnSelect);
        btnSelect.setOnClickListener(this);
        sheet.findViewById(R.id.btnAddCancel).setOnClickListener(this);

        ratingBar = (RatingBar) sheet.findViewById(R.id.rbLanguage);
        if (presetRating != 0) {
            ratingBar.setRating(presetRating);
            ratingBar.setIsIndicator(true);
        } else
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    LanguageItem languageItem = getCurrentItem();
                    if (languageItem != null)
                        btnSelect.setEnabled(rating != languageItem.getRating());
                    ratingBar.setRating(rating < 1 ? 1 : rating);
                }
            });

        innerSlot = new LanguageSlot<com.zenvitor.language.android.chatitem.LanguageItem>("innerType", sheet.findViewById(R.id.pnlLang), slotListener)
                .setText(ProgramAccess.getString(R.string.select_language)).setFlag(R.drawable.ic_flag_bot_big);

        // An existing item fills the slot with its language and the bar with its stored rating,
        // which replaces any preset rating set just above.
        if (currentItem != null) {
            innerSlot.showItem(currentItem.getLanguage());
            ratingBar.setRating(currentItem.getRating());
        }
    }

    private void setupList() {
        setAddPanelVisible(false);

        sheet.findViewById(R.id.btnCancel).setOnClickListener(this);
        ((TextView) listLayout.findViewById(R.id.tvTitle)).setText(title);

        listView = (SectionalListView) listLayout.findViewById(R.id.lVList);
        listView.setDivider(ProgramAccess.getDrawable(R.drawable.divider3));
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        listView.setOnItemClickListener(new SectionalListView.SectionItemClickListener() {
            @Override
            public void onItemClicked(Adapter adapter, View view, int position, long id) {
                // In add mode a click only fills the inner slot and returns to the add panel;
                // otherwise it is reported to the listener as the final pick. With no listener,
                // the click is ignored.
                LanguageLabel model = (LanguageLabel) adapter.getItem(position);

                if (getListener() != null) {
                    if (addMode)
                        slotListener.onItemChosen("innerType", model);
                    else {
                        selectedItem = model;
                        getListener().onItemPicked(model);
                    }
                }
            }
        });

        // The adapter is fetched from the listener each time the list panel is set up.
        listView.setAdapter(getListener().getAdapter());
    }

    public View getSheetView() {
        return sheet;
    }

    private PickerListener getListener() {
        return listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSelect:
                // The float rating is rounded to a whole number; for example, 3.5 becomes 4.
                int rating = Math.round(ratingBar.getRating());
                boolean isNew = currentItem == null;
                // A new item starts from an empty locale record, while an existing item's own
                // record is updated in place.
                LocaleRecord lang = isNew ? LocaleRecord.empty() : currentItem.getUserLanguage();

                // If nothing was picked in this session, the edited item's current language is
                // reused, so Select can change only the rating.
                if (selectedItem == null)
                    selectedItem = currentItem.getLanguage();

                // The picked label's subtitle is stored as the locale, and the type is fixed at 1.
                lang.setLocale(selectedItem.getSubtitle());
                lang.setType(1);
                lang.setRating(rating);

                LanguageItem created = currentItem = LanguageItemImpl.create(lang, (com.zenvitor.language.android.chatitem.LanguageItem) selectedItem);
                getListener().onLanguageSet(isNew ? created : currentItem);
                break;
            case R.id.btnCancel:
                if (addMode)
                    slotListener.refresh();
                else
                    getListener().onCancel();
                break;
            case R.id.btnAddCancel:
                // Tells the listener to show or hide the add panel: true for a new or unsaved
                // item, false for an existing one.
                getListener().setAddPanelVisible(isNewItem());
                break;
        }
    }

    private boolean isNewItem() {
        return currentItem == null || currentItem.isNew();
    }

    /**
     * Receives callbacks from the inner slot of the add panel, switching between the list and the
     * add panel and recording the chosen label.
     */
    private LanguageSlot.SlotListener slotListener = new LanguageSlot.SlotListener() {
        @Override
        public void onOpen(View view) {
            setupList();
        }

        @Override
        public void onItemChosen(String slotType, LanguageLabel item) {
            setAddPanelVisible(true);
            selectedItem = item;
            innerSlot.showItem(item);
            selectButton.setEnabled(true);
        }

        @Override
        public void onCleared(String message) {
        }

        @Override
        public SectionalListView.SectionalListAdapter getAdapter(String slotType) {
            return getListener().getAdapter();
        }

        @Override
        public void onLanguageConfirmed(LanguageItem item) {
        }

        @Override
        public void refresh() {
            setAddPanelVisible(true);
        }

        @Override
        public void onRemoved(String slotType, LanguageItem item) {
        }
    };

    public void setCurrentItem(LanguageItem item) {
        currentItem = item;
    }

    public void setPresetRating(int presetRating) {
        this.presetRating = presetRating;
    }
}
