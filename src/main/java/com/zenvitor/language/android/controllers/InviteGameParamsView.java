/*
 * Controller for the invite-game parameters block. It pairs a phrasebook button, which shows a
 * TranslationSummary through a ClickableItemView, with a progress indicator that is swapped in
 * while loading. The layout is inflated lazily by getView. getView must therefore run before
 * bindParams or setLoading, which use the fields it fills.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.phrase.TranslationSummary;
import com.zenvitor.language.android.help_classes.AppLogger;

public class InviteGameParamsView {

    private Context context;
    private View rootView, phrasebookButton, progressView;
    private ImageView valueImage;
    private TextView valueText;
    private ClickableItemView presenter;
    private ClickableItemView.ItemListener listener;

    public InviteGameParamsView(Context context, ClickableItemView.ItemListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public View getView() {
        // Inflation and view lookup happen once; later calls return the same root.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_invitegameparams, null);
            initViews();
        }

        return rootView;
    }

    private void initViews() {
        phrasebookButton = rootView.findViewById(R.id.btnPhrasebook);
        valueImage = (ImageView) phrasebookButton.findViewById(R.id.imgValue);
        valueText = (TextView) phrasebookButton.findViewById(R.id.txtValue);
        progressView = rootView.findViewById(R.id.progress);
        // Clicks are relayed to the outer listener, which is checked for null on each click. Bound
        // events are ignored.
        presenter = new ClickableItemView(phrasebookButton, valueImage, valueText).setListener(new ClickableItemView.ItemListener() {
            @Override
            public void onItemClick() {
                if (listener != null) {
                    listener.onItemClick();
                }
            }

            @Override
            public void onItemBound(TranslationSummary entity) {
            }
        });
    }

    public void bindParams(TranslationSummary entity) {
        // Any exception from binding is logged and not rethrown to the caller.
        try {
            presenter.bindEntity(entity);
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
    }

    public void setLoading(boolean flag) {
        // Loading hides the button and shows progress, and the reverse otherwise, so exactly one
        // of the two is visible.
        if (flag) {
            phrasebookButton.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        } else {
            phrasebookButton.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        }
    }
}
