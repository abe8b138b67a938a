/*
 * Lists phresebook audio packs as a settings tab: an info row, one download row per pack and a
 * closing border row, shown through an AdapterAdvanced. getView inflates the root view once and
 * caches it. When the profile is ready and no packs have been shown, a load starts through the
 * product searcher with a progress view. packsListener is registered with the product manager
 * until the next pause, and each list it receives is rendered by showPacks, which hides the
 * progress view. The back button returns through the FragmentCallbacksTab callback target.
 */
package com.zenvitor.language.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.FontFamily;
import com.zenvitor.android.common.text.CopyableItem;
import com.zenvitor.android.common.text.Positioned;
import com.zenvitor.android.common.text.StyledText;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterAdvanced;
import com.zenvitor.language.android.chatitem.MessageActionHolder;
import com.zenvitor.language.android.chatitem.PackItem;
import com.zenvitor.language.android.controllers.BorderItemView;
import com.zenvitor.language.android.controllers.DownloadItemView;
import com.zenvitor.language.android.controllers.InfoListItem;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SpriteAnimatorPreset;
import com.zenvitor.language.android.servers.central.ProductListCallback;
import com.zenvitor.language.android.ui.custom.ListViewPullToRefresh;

import java.util.ArrayList;
import java.util.List;

public class FragmentPhrasebooksAudioPacks extends HPFragment implements View.OnClickListener {
    /**
     * Factories with type ids 0, 1 and 2, one for each item type registered in setupAdapter.
     */
    private final CopyableItem profileItemFactory = new CopyableItem(0);
    private final StyledText aboutItemFactory = new StyledText(1);
    private final MessageActionHolder packItemFactory = new MessageActionHolder(2);
    private Context context;
    private LayoutInflater inflater;
    /**
     * Becomes true once a result holds a pack; onProfileReady loads only while it is false.
     */
    private boolean hasItems;

    private View rootView;
    private View backButton;

    private ViewStub progressStub;
    private View progressView;
    private ControlSpriteAnimator progressAnimator;
    private ListViewPullToRefresh listView;
    private AdapterAdvanced adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        context = inflater.getContext();
        // Returns the cached root; the inflater must be stored first because getView inflates with
        // it on the first call.
        return getView();
    }

    @Override
    public View getView(){
        if (rootView == null) {
            // Assigned before bindViews and setupViews, which call getView again and would
            // otherwise inflate recursively.
            rootView = inflater.inflate(R.layout.fragment_phrasebooks_audio, null);
            bindViews();
            setupViews();
        }
        return rootView;
    }

    private void loadPacks(boolean force){
        // The progress view is shown before the request and hidden again by showPacks.
        loadProfileData(true);
        getProfileSession().getProductSearcher().load(packsListener, force);
    }

    private void bindViews() {
        backButton = getView().findViewById(R.id.btnBack);
        listView = (ListViewPullToRefresh) getView().findViewById(R.id.listProfiles);
        progressStub = (ViewStub) getView().findViewById(R.id.viewStubProgressInProcess);
    }

    private void setupViews() {
        TextView txtHeader = (TextView) getView().findViewById(R.id.txtHeader);
        txtHeader.setText(ProgramAccess.getString(R.string.phrase_books_audio));
        backButton.setOnClickListener(this);
        setupAdapter();
    }

    private void setupAdapter(){
        adapter = new AdapterAdvanced(getActivity());
        adapter.addItemType(profileItemFactory, new BorderItemView(context));
        adapter.addItemType(aboutItemFactory, new InfoListItem(context));
        adapter.addItemType(packItemFactory, new DownloadItemView(context).setProduct(getProfileSession()));
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnBack){
            // Back is delegated to the tab host together with this fragment; nothing happens when
            // there is no callback target.
            FragmentCallbacksTab callbacksTab = (FragmentCallbacksTab)getCallbackTarget();
            if (callbacksTab != null)
                callbacksTab.goBack(this);
        }
    }

    private final ProductListCallback packsListener = new ProductListCallback() {
        @Override
        public void onProductsLoaded(List<PackItem> items) {
            super.onProductsLoaded(items);
            showPacks(items);
        }
    };

    private void showPacks(List<PackItem> packs){
        // Each result rebuilds the list. For two packs the rows are the info row, two pack rows
        // and the border row, four in all. An empty result leaves two rows and keeps hasItems
        // false.
        adapter.clear();
        List<Positioned> items = new ArrayList<>();
        items.add(aboutItemFactory.withText(ProgramAccess.getString(R.string.about_phrasebook_audio))
                .setEmphasized(true)
                .setGravity(Gravity.CENTER_VERTICAL)
                .setFont(FontFamily.FontType.ROBOTO_LIGHT));
        hasItems = packs.size() > 0;
        for(PackItem product : packs)
            items.add(packItemFactory.withItem(product));
        items.add(profileItemFactory.copy());
        adapter.setItems(items);
        loadProfileData(false);
        // Jumps back to the first row after each rebuild.
        if (adapter.getCount() > 0)
            listView.setSelection(0);
    }

    private void loadProfileData(boolean status) {
        if (status) {
            showProgressView();
        } else {
            hideProgressView();
        }
    }

    private void showProgressView(){
        // The stub is inflated only on the first call, since a ViewStub cannot be inflated twice;
        // later calls reuse the view and its animator.
        if (progressView == null) {
            progressView = progressStub.inflate();
            progressAnimator = (ControlSpriteAnimator) progressView.findViewById(R.id.progress);
            progressAnimator.setProgressStyle(SpriteAnimatorPreset.createDefault());
        }
        progressView.setVisibility(View.VISIBLE);
        progressAnimator.start();
    }

    private void hideProgressView(){
        // Before any load the stub has not been inflated, so there is nothing to hide.
        if (progressView != null)
            progressView.setVisibility(View.GONE);
    }

    @Override
    protected void onProfileReady(ProfileSession profileServer) {
        super.onProfileReady(profileServer);
        // The load starts before the listener is added, and only while no packs have been shown
        // yet.
        if (!hasItems)
            loadPacks(false);
        getProfileSession().getProductManager().addListener(packsListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the registration made in onProfileReady, so updates that arrive during a pause do
        // not rebuild the list.
        getProfileSession().getProductManager().removeListener(packsListener);
    }
}
