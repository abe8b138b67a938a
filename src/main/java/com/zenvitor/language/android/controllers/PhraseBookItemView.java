/*
 * Builds a lazily inflated row that shows a phrase book entry. getView must be called before bind,
 * because bind writes into the views found when the layout is inflated. bind stores the
 * TranslationSummary and the map of pack products, then shows the name, web summary and an
 * optional note. The note appears when the summary does not match the server's short name. A
 * downloaded icon appears only when every pack listed by the entry is a key in the map. Clicks and
 * long clicks on the root are forwarded to the ItemActionListener with the bound summary.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.list.Product;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.LanguageItem;
import com.zenvitor.language.android.entities.products.PackProduct;
import com.zenvitor.language.android.entities.phrase.TranslationSummary;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.ChatAvatarHolder;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;

import java.util.Map;

public class PhraseBookItemView implements View.OnClickListener,
        View.OnLongClickListener, ChatAvatarHolder {

    private Context context;
    private ItemActionListener listener;

    /**
     * Holds the data from the latest bind, which the click handlers and download check read.
     */
    private InternalProperties values = new InternalProperties();

    private ProfileSession profile;
    private LanguageInfo server;
    private String userLanguage;
    
    private View root;
    private ImageView avatar;
    private TextView nameText;
    private TextView languagesText;
    private ImageView stateIcon;
    private TextView noteText;

    public PhraseBookItemView(Context context, ProfileSession profile, LanguageInfo phraseBook) {
        this.context = context;
        this.profile = profile;
        this.server = phraseBook;
        // The user language is resolved once here and used later to format the note.
        userLanguage = LanguageHelper.resolveLanguage((ProfileContext) profile);
    }

    public void setListener(ItemActionListener action) {
        this.listener = action;
    }

    public View getView() {
        // The layout is inflated only on the first call, and the view's tag points back to this
        // object.
        if (null == root) {
            root = LayoutInflater.from(context).inflate(R.layout.control_phrsebookitem, null);
            root.setTag(this);

            bindViews();
        }

        return root;
    }

    private void bindViews() {
        avatar = (ImageView) root.findViewById(R.id.imgAva);
        nameText = (TextView) root.findViewById(R.id.txtName);
        languagesText = (TextView) root.findViewById(R.id.txtLanguages);
        stateIcon = (ImageView) root.findViewById(R.id.imgState);
        noteText = (TextView) root.findViewById(R.id.txtNote);

        root.setOnClickListener(this);
        root.setOnLongClickListener(this);
    }

    @Override
    public ImageView getAvatarView() {
        return avatar;
    }

    /**
     * vocab must be non-null, since it is registered with addToHistory before any other use.
     */
    public void bind(TranslationSummary vocab, Map<String, PackProduct> arrPhraseBooks) {
        // The previously bound summary is unregistered so that only the current one holds this
        // row.
        if (values.vocab != null) {
            values.vocab.removeFromHistory(this);
        }

        values.phraseEntries = arrPhraseBooks;
        values.vocab = vocab;
        values.vocab.addToHistory(this);
        nameText.setText(values.vocab.getSource().getName());
        languagesText.setText(values.vocab.getWebSummary());
        // When the summary matches the server's short name the note is hidden; otherwise it names
        // the language, using that language's search text.
        if (values.vocab.matchesQuery(server.getShortName())) {
            noteText.setText("");
            noteText.setVisibility(View.GONE);
        } else {
            noteText.setText(String.format(ProgramAccess.getStringById(R.string.note_translation_not_available), LanguageItem.create(server, false, userLanguage).getSearchText()));
            noteText.setVisibility(View.VISIBLE);
        }

        updateDownloadState(values.vocab.getSource());
    }

    // The book counts as downloaded only if it has packs and all of them are present
    private void updateDownloadState(Product phraseBook) {
        boolean bDownloaded = true;
        // An entry with no packs is never shown as downloaded.
        if (phraseBook.getProducts().size() == 0) {
            bDownloaded = false;
        } else {
            for (String idPack : phraseBook.getProducts()) {
                // Only key presence counts: with packs a and b and a map holding only a, the loop
                // stops at b and shows no icon.
                if (!values.phraseEntries.containsKey(idPack)) {
                    bDownloaded = false;
                    break;
                }
            }
        }

        if (bDownloaded) {
            ImageLoaderHelper.setResourceImage(stateIcon, R.drawable.ic_chat_pb_downloaded);
            stateIcon.setVisibility(View.VISIBLE);
        } else {
            // The drawable is cleared as well as hidden, so a reused row shows no stale icon.
            stateIcon.setImageDrawable(null);
            stateIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from any view other than the root are ignored.
        if (v.getId() != root.getId())
            return;

        if (listener != null) {
            listener.onItemClick(values.vocab);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() != root.getId())
            return false;

        if (listener != null) {
            listener.onItemLongClick(values.vocab);
            // A long press is consumed only when a listener handles it; otherwise false lets
            // default long-press handling continue.
            return true;
        }

        return false;
    }

    private class InternalProperties {
        public Map<String, PackProduct> phraseEntries;
        public TranslationSummary vocab;
    }

    /**
     * Callbacks receive the summary from the latest bind.
     */
    public interface ItemActionListener {
        void onItemClick(TranslationSummary vocab);

        void onItemLongClick(TranslationSummary vocab);
    }
}
