/*
 * Displays one phrase in a category list and opens a word picker for it. Binding attaches the row
 * to a PhraseItem and passes pending flags to a SmilePhrase. It then sets the padding and
 * refreshes the text and favourite icon. Clicks on the row or name report the phrase as selected.
 * onUpdate logs analytics, asks the phrase's host for entries under the source title, and keeps
 * those available in the product's main locale. It then shows them in a modal picker; picking a
 * word adds it to the source and calls onFinished. vocabOpening blocks clicks while the picker
 * loads or is open, and for a short time after the onStop toast. Busy state is reported through
 * the listener.
 */
package com.zenvitor.language.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.audio.PlaybackState;
import com.zenvitor.android.common.list.BookItem;
import com.zenvitor.android.common.list.ContentFlag;
import com.zenvitor.android.common.list.PhraseBookListener;
import com.zenvitor.android.common.content.vocab.VocabSource;
import com.zenvitor.android.common.help_classes.ViewUtils;
import com.zenvitor.android.common.loading.callbacks.LoadCallback;
import com.zenvitor.android.common.text.translation.TranslationSource;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.chatitem.WordItem;
import com.zenvitor.language.android.entities.phrase.PhraseItem;
import com.zenvitor.language.android.entities.phrase.SmilePhrase;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhraseListItemView extends CategoryViewBase implements View.OnClickListener,
        PhraseBookListener {

    private final ProfileSession profile;
    private PhraseActionListener listener;
    private Context context;
    
    private View itemView;
    private TextView nameText;
    private ImageView favoritesIcon;

    private PhraseItem phrase;
    private DialogHolder dialog;
    private boolean selectable;
    /**
     * Set by setExpanded and applied only at the next bind, so setExpanded must come first to take
     * effect.
     */
    private List<ContentFlag> pendingItems;
    /**
     * While true, onClick does nothing; it is set by onUpdate and onStop and cleared by a rebind,
     * by the picker closing, by a missing activity or by the 100 ms timer.
     */
    private boolean vocabOpening;

    public interface PhraseActionListener {

        void onFinished();

        void onBusyChanged(boolean busy);

        void onPhraseSelected(PhraseItem phrase);
    }

    public PhraseListItemView(Context context, ProfileSession profile, HudRootView hudRootView, PhraseActionListener listener) {
        super(hudRootView);
        this.profile = profile;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public View getView() {
        if (null == itemView) {
            itemView = LayoutInflater.from(context).inflate(R.layout.control_phraselistitem, null);
            itemView.setTag(this);

            bindViews();
            setupClicks();
        }
        return itemView;
    }

    @Override
    public void setExpanded(boolean selectable, List<ContentFlag> pendingItems) {
        this.selectable = selectable;
        this.pendingItems = pendingItems;
    }

    private ProfileSession getProfile(){
        return profile;
    }

    private void bindViews() {
        nameText = (TextView)itemView.findViewById(R.id.txtName);
        favoritesIcon = (ImageView)itemView.findViewById(R.id.imgFavorites);
    }

    private void setupClicks() {
        itemView.setOnClickListener(this);
        // The name text has its own click listener, and onClick accepts its id as well as the
        // row's.
        nameText.setOnClickListener(this);
        nameText.setFocusable(false);
    }

    @Override
    public void bind(BookItem item, int indent) {
        // A plain bind is an item action with no vertical padding and no flags.
        onItemAction(item, indent, 0, 0);
    }

    @Override
    public void onItemAction(BookItem item, int indent, int vertical, int nFlags) {
        super.onItemAction(item, indent, vertical, nFlags);
        // The previous phrase is detached before the row is reused for another item.
        if (phrase != null) {
            phrase.detach(this);
        }

        // A rebind clears any click block left from the previous item.
        vocabOpening = false;
        phrase = (PhraseItem) item;
        phrase.attach(this);
        if (phrase instanceof SmilePhrase)
            ((SmilePhrase) phrase).setItems(pendingItems);
        // Padding is indent on the left, right and bottom and vertical on top; indent 16 and
        // vertical 0 give (16, 0, 16, 16).
        getView().setPadding(indent, vertical, indent, indent);
        refreshContent();
    }

    private void refreshContent(){
        nameText.setText(phrase.getPrimaryText(getProfile()), TextView.BufferType.SPANNABLE);

        // The favourite icon follows the host's permission check for this phrase.
        boolean bFavorite = phrase.getHost().getPermissions().check(phrase);
        setFavoriteVisible(bFavorite);
    }

    private void setFavoriteVisible(boolean bVisible){
        if (bVisible) {
            favoritesIcon.setVisibility(View.VISIBLE);
            ImageLoaderHelper.setResourceImage(favoritesIcon, R.drawable.ic_chat_added_as_favorite);
        } else {
            favoritesIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlaybackStateChanged(PlaybackState playbackState) {

    }

    @Override
    public void onRecycle() {
        
    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    @Override
    public void onStart() {
        refreshContent();
    }

    @Override
    public void onStop() {
        // Repeated calls during the block show no extra toasts.
        if (vocabOpening)
            return;

        vocabOpening = true;
        Rect rect = ViewUtils.getViewRect(getView());
        Toast toast = Toast.makeText(ProgramAccess.getAppContext(), ProgramAccess.getStringById(R.string.replace_this_with_as_appropriate_when_recording), Toast.LENGTH_SHORT);
        // The toast is placed above the row: its y offset is the row's top minus the indent_70
        // dimension.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, rect.top - ProgramAccess.getAppContext().getResources().getDimensionPixelSize(R.dimen.indent_70));
        toast.show();
        // Clicks are accepted again 100 ms later.
        this.itemView.postDelayed(new Runnable() {
            @Override
            public void run() {
                vocabOpening = false;
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        if (vocabOpening)
            return;

        // Only the row or its name can select the phrase.
        if ((v.getId() != itemView.getId()) && (v.getId() != nameText.getId()))
            return;

        if (listener != null)
            listener.onPhraseSelected(phrase);
    }

    @Override
    public void onUpdate(final VocabSource source) {
        if(listener != null)
            listener.onBusyChanged(true);
        // The one-time event is logged once and recorded in user settings; the general event below
        // is logged on every call.
        if(!AppConfig.getInstance().getUserSettings().isVocabListShown()) {
            AppConfig.getInstance().getUserSettings().setVocabListShown(true);
            Map<String, String> dimensions = new HashMap<>();
            dimensions.put("Action", "Show Vocab List once");
            Analytics.logEventWithParams("Action Chat", dimensions);
        }
        Map<String, String> dimensions = new HashMap<>();
        dimensions.put("Action", "Show Vocab List");
        Analytics.logEventWithParams("Action Chat", dimensions);
        // Clicks are blocked while the entries load and the picker opens.
        vocabOpening = true;
        phrase.getHost().request(source.getTitle(), new LoadCallback() {
            @Override
            public void onLoaded(List<TranslationSource> phraseBookEntries) {
                List<WordItem> arrItems = new ArrayList<>();
                for (TranslationSource phraseBookEntry : phraseBookEntries) {
                    // Entries not available in the product's main locale are dropped; the rest are
                    // loaded with the product and must be WordItems for the cast to succeed.
                    if (phraseBookEntry.isAvailable(phrase.getProduct().getMainLocale())) {
                        phraseBookEntry.load(phrase.getProduct());
                        arrItems.add((WordItem) phraseBookEntry);
                    }
                }
                showVocabPicker(arrItems, source);
            }
        });
    }

    public void showVocabPicker(List<WordItem> list, final VocabSource source) {
        // Only one picker at a time. If one is already open, the click block and busy state are released.
        if (dialog == null) {
            Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
            // With no current activity, no dialog can be shown, so the block and busy state are
            // released at once.
            if (activity == null) {
                vocabOpening = false;
                if (listener != null)
                    listener.onBusyChanged(false);
                return;
            }
            VocabListController ctrlVocabPlayer = new VocabListController(context, new VocabListController.VocabListListener() {
                @Override
                public void onVocabClick(WordItem word) {
                    // The field is cleared so that a later onUpdate can open a new picker.
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }

                    source.addVocab(word.getSource());
                    if (listener != null) {
                        listener.onFinished();
                    }
                }
            });
            View view = ctrlVocabPlayer.getView();
            ctrlVocabPlayer.setVocabs(list);
            DialogView dlgView = new DialogView(context);
            dlgView.setContentView(view);
            dlgView.setColorScheme(DialogView.ColorScheme.WhiteVocabs);
            dlgView.addButton(1, ProgramAccess.getStringById(R.string.cancel), null);
            dlgView.setTitle(ProgramAccess.getStringById(R.string.select_one));
            dialog = DialogHelper.showDialogView((Context) activity, dlgView);
            // Touches outside the dialog do not close it.
            dialog.setCanceledOnTouchOutside(false);
            // Whatever closes the dialog, clearing both fields here lets the row open a picker and
            // accept clicks again.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    PhraseListItemView.this.dialog = null;
                    vocabOpening = false;
                }
            });
            // Busy ends once the dialog is shown, while vocabOpening stays true until it is
            // dismissed.
            if(listener != null)
                listener.onBusyChanged(false);
        } else {
            vocabOpening = false;
            if (listener != null)
                listener.onBusyChanged(false);
        }
    }
}
