/*
 * Lists the sub type cards for the content state and media type named in the fragment arguments,
 * with card texts filled from the selected language item's search text. The list is set up in
 * onViewCreated and filled by refreshList. refreshList runs when the profile is ready or when
 * setSubType is called with useQueries, and does nothing until a subtype has been set. Row clicks
 * go to the ChooseTypeHost taken from the fragment callbacks.
 */
package com.zenvitor.language.android.ui.grp_exercise_question;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.common.help_classes.spans.ColorTagParser;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.android.common.text.Positioned;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.MultiTypeRecyclerAdapter;
import com.zenvitor.language.android.chatitem.FilterHolder;
import com.zenvitor.language.android.chatitem.LanguageItem;
import com.zenvitor.language.android.controllers.SubtypeListItem;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.DividerItemDecoration2;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.help_classes.feed.FeedCard;
import com.zenvitor.language.android.help_classes.feed.FeedCards;
import com.zenvitor.language.android.help_classes.feed.MediaType;
import com.zenvitor.language.android.ui.fragments.HPFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentEQChooseSubType extends HPFragment {
    private RecyclerView recyclerView;
    private MultiTypeRecyclerAdapter adapter;
    /**
     * Serves both as the adapter's factory key and as the wrapper for every row, so each card is
     * drawn by the SubtypeListItem registered in setupList.
     */
    private FilterHolder selection = new FilterHolder(0);
    private LanguageItem selectedSubType;

    @Override
    public Object getCallbackTarget() {
        return getListener();
    }

    public MediaType getType(){
        // Requires a Type argument holding the name of a MediaType constant; valueOf throws for an
        // unknown name.
        return MediaType.valueOf(getArguments().getString("Type"));
    }

    private ContentType getState(){
        return ContentType.valueOf(getArguments().getString("State"));
    }

    public FragmentEQChooseType.ChooseTypeHost getListener(){
        return (FragmentEQChooseType.ChooseTypeHost)super.getCallbacks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_eqchoosesubtype, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        setupList(view);
    }

    @Override
    protected void onProfileReady(ProfileSession profile10){
        super.onProfileReady(profile10);
        refreshList();
    }

    @Override
    public boolean hasUnsavedChanges(){
        return super.hasUnsavedChanges();
    }

    private void setupList(View view){
        recyclerView = (RecyclerView)view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        DividerItemDecoration2 itemDecoration = new DividerItemDecoration2(view.getContext(), LinearLayoutManager.VERTICAL);
        itemDecoration.setDivider(ProgramAccess.getDrawable(R.drawable.divider_eqsubtype));
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new MultiTypeRecyclerAdapter(view.getContext());
        // The listener is fetched once, when the view is created.
        adapter.registerFactory(selection, new SubtypeListItem(view.getContext(), getListener()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Stores the item. With useQueries false, the list keeps its old rows until the next refresh.
     */
    public void setSubType(LanguageItem subType, boolean useQueries){
        selectedSubType = subType;
        if(useQueries)
            refreshList();
    }

    private void refreshList(){
        if(selectedSubType == null)
            return;
        // Wraps the search text in colour tags, so a search text of Spanish becomes
        // <c12>Spanish</c>, which applyStyle later processes.
        String taggedSearchText = String.format("%s%s%s", "<c12>", selectedSubType.getSearchText(), "</c>");
        List<Positioned> items = new ArrayList<>();
        SparseArray<FeedCard>  feedCards = FeedCards.getCards(getState(), getType());
        // Rows follow the SparseArray's ascending key order, and the whole list is replaced on
        // each refresh.
        for(int x = 0; x < feedCards.size(); x++){
            FeedCard card = formatSubType(feedCards.valueAt(x), taggedSearchText);
            Positioned item = selection.withProfileFilter(card);
            items.add(item);
        }
        adapter.clearItems();
        adapter.setItems(items);
    }

    /**
     * Fills the format placeholders in the card's own texts, in place. A detail argument of 1 puts
     * the tagged text into the title. A heading argument of 1 puts the tagged text into the
     * detail, and 2 puts the send limit there without styling. Other values leave the text
     * unchanged.
     */
    private FeedCard formatSubType(FeedCard card, String strFilter){
        if(card.getDetailArg() == 1)
            card.setTitleText(applyStyle(String.format(card.getDetail(), strFilter)));

        if(card.getHeadingArg() == 1)
            card.setDetailText(applyStyle(String.format(card.getHeading(), strFilter)));
        else if(card.getHeadingArg() == 2)
            card.setDetailText(String.format(card.getHeading(), ChatRestrictions.getSendLimit()));
        return card;
    }

    /**
     * Runs SpanFormatter over the text using ColorTagParser's pattern and parser, and returns the
     * result.
     */
    private CharSequence applyStyle(CharSequence src){
        return SpanFormatter.format(new SpannableStringBuilder(src), ColorTagParser.PATTERN, new ColorTagParser());
    }
}
