/*
 * Hosts the vocabulary list in a ListView with a placeholder, passing item picks from the adapter
 * on to its own listener. After the first layout following setVocabs it pins the list height to at
 * least minHeight. getView must run before setVocabs, because setVocabs uses the list and
 * placeholder views.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterVocabs;
import com.zenvitor.language.android.chatitem.WordItem;

import java.util.List;

public class VocabListController implements ViewTreeObserver.OnGlobalLayoutListener, AdapterVocabs.VocabClickListener {

    public interface VocabListListener {
        void onVocabClick(WordItem vocab);
    }
    /**
     * Device height divided by 2.25, for example 1800 px gives 800 px; it is computed once when
     * the class loads.
     */
    private static final int minHeight = (int) (AppInfo.deviceInfo.getHeight() / 2.25f);
    private final Context context;
    private final LayoutInflater inflater;
    private View rootView;
    private ListView listView;
    private RelativeLayout placeHolder;
    private AdapterVocabs adapter;
    private final VocabListListener listener;

    public VocabListController(Context context, VocabListListener value) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        listener = value;
    }

    public View getView() {
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.layout_vocabslist, null);
            rootView.setMinimumHeight(minHeight);
            bindViews();
        }
        return rootView;
    }

    public void setVocabs(List<WordItem> items) {
        // Each call creates a new adapter and registers this as a layout listener again; the
        // listener removes itself in onGlobalLayout.
        adapter = new AdapterVocabs(context, this, placeHolder, listView).setItems(items);
        listView.setAdapter(adapter);
        listView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void bindViews() {
        listView = (ListView) rootView.findViewById(R.id.lvVocabs);
        placeHolder = (RelativeLayout) rootView.findViewById(R.id.placeHolder);
    }

    @Override
    public void onVocabClick(WordItem vocab) {
        if (null != listener) {
            listener.onVocabClick(vocab);
        }
    }

    @Override
    public void onGlobalLayout() {
        // After 50 ms the height is pinned: a list shorter than minHeight is raised to it, for
        // example 600 px becomes 800 px, otherwise the measured height is fixed; then the adapter
        // refreshes and the listener is removed.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
                if (listView.getHeight() < minHeight) {
                    layoutParams.height = minHeight;
                    listView.requestLayout();
                }
                else if (layoutParams.height != listView.getHeight()) {
                    layoutParams.height = listView.getHeight();
                    listView.requestLayout();
                }

                adapter.notifyDataSetChanged();
                listView.getViewTreeObserver().removeOnGlobalLayoutListener(VocabListController.this);
            }
        }, 50);
    }
}
