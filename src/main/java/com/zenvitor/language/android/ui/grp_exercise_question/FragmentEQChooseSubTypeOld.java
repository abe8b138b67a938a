/*
 * Older sub type list that sits inside a FragmentEQChooseTypeOld parent and reads everything from
 * it. It takes the create session, the callback host for row clicks and, on each resume, the
 * language item whose search text fills the card texts. The media type is stored in the instance
 * state as its code, so a recreated page keeps the same type, with the session's media type as the
 * fallback. refreshList rebuilds all rows and formats them the same way FragmentEQChooseSubType
 * does.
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
import com.zenvitor.language.android.adapters.AdapterLanguage;
import com.zenvitor.language.android.adapters.MultiTypeRecyclerAdapter;
import com.zenvitor.language.android.chatitem.FilterHolder;
import com.zenvitor.language.android.chatitem.LanguageItem;
import com.zenvitor.language.android.controllers.SubtypeListItem;
import com.zenvitor.language.android.help_classes.DividerItemDecoration2;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.feed.FeedCard;
import com.zenvitor.language.android.help_classes.feed.FeedCards;
import com.zenvitor.language.android.help_classes.feed.MediaType;
import com.zenvitor.language.android.ui.fragments.FragmentTabsBase;
import com.zenvitor.language.android.ui.grp_exercise_question.model.ExerciseQuestion;

import java.util.ArrayList;
import java.util.List;

public class FragmentEQChooseSubTypeOld extends FragmentTabsBase {
    /**
     * Taken from the parent's callback target before setupList, which hands it to the row factory.
     */
    private FragmentEQChooseTypeOld.ChooseTypeHost listener;
    private ExerciseQuestion session;
    private MediaType type;
    private RecyclerView recyclerView;
    private MultiTypeRecyclerAdapter adapter;
    /**
     * Created in setupList and used both as the factory key and as the row wrapper.
     */
    private FilterHolder selection;
    private LanguageItem subType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_eqchoosesubtype, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // type comes from saved state, or on first creation from the session.
        restoreType(savedInstanceState);
        // The parent must be a FragmentEQChooseTypeOld, otherwise this cast throws.
        FragmentEQChooseTypeOld fType = (FragmentEQChooseTypeOld)FragmentEQChooseSubTypeOld.this.getParentFragment();
        session = fType.getCreateState();
        if(type == null)
            type = session.getMediaType();
        // Set before setupList, because SubtypeListItem receives the listener when it is
        // constructed.
        listener = (FragmentEQChooseTypeOld.ChooseTypeHost)fType.getCallbackTarget();
        setupList(view);
    }

    @Override
    public void onResume(){
        super.onResume();
        // The subType is the parent's language of the session, or its first language, as the
        // parent shows it. Rebuilt on every resume so the rows follow the current subType and
        // session kind.
        AdapterLanguage languages = ((FragmentEQChooseTypeOld)getParentFragment()).languageAdapter();
        // indexOfCode's result is clamped at 0, so a result of -1 for an unknown language selects
        // the first item.
        subType = languages.getItemAt(Math.max(0, languages.indexOfCode(session.getLanguage())));
        refreshList();
    }

    /**
     * A bundle without the type key leaves type as it was.
     */
    private void restoreType(Bundle savedInstanceState){
        if(savedInstanceState != null && savedInstanceState.containsKey("type")){
            type = MediaType.fromCode(savedInstanceState.getInt("type"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-null type is saved, as its integer code, and restoreType maps it back with
        // MediaType.fromCode.
        if(type != null)
            outState.putInt("type", type.code);
    }

    private void setupList(View view){
        recyclerView = (RecyclerView)view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        DividerItemDecoration2 itemDecoration = new DividerItemDecoration2(view.getContext(), LinearLayoutManager.VERTICAL);
        itemDecoration.setDivider(ProgramAccess.getDrawable(R.drawable.divider_eqsubtype));
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new MultiTypeRecyclerAdapter(view.getContext());
        selection = new FilterHolder(0);
        adapter.registerFactory(selection, new SubtypeListItem(view.getContext(), listener));
        recyclerView.setAdapter(adapter);
    }

    private void refreshList(){
        if(subType == null)
            return;
        // For example, a search text of Spanish becomes <c12>Spanish</c> before the cards are
        // formatted.
        String taggedSearchText = String.format("%s%s%s", "<c12>", subType.getSearchText(), "</c>");
        List<Positioned> items = new ArrayList<>();
        // Cards come from the session kind and the page's type, in ascending key order.
        SparseArray<FeedCard>  feedCards = FeedCards.getCards(session.getKind(), type);
        for(int x = 0; x < feedCards.size(); x++){
            FeedCard card = formatSubType(feedCards.valueAt(x), taggedSearchText);
            Positioned item = selection.withProfileFilter(card);
            items.add(item);
        }
        // Clearing before setting the new items makes each resume replace the rows rather than add
        // to them.
        adapter.clearItems();
        adapter.setItems(items);
    }

    /**
     * Detail argument 1 fills the title with the tagged text. Heading argument 1 fills the detail
     * with styled tagged text, and 2 fills it with the unstyled send limit.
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
     * Runs SpanFormatter over the text using ColorTagParser's pattern and parser.
     */
    private CharSequence applyStyle(CharSequence src){
        return SpanFormatter.format(new SpannableStringBuilder(src), ColorTagParser.PATTERN, new ColorTagParser());
    }
}
