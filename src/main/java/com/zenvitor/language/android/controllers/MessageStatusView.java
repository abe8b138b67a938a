/*
 * Shows a message's send status inside an existing view: a spinner while processing, a broken icon
 * on BROKEN, and nothing for NONE or NORMAL. setVisible(false) suppresses later setState calls
 * until setVisible(true) is called again.
 */
package com.zenvitor.language.android.controllers;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.SendState;
import com.zenvitor.language.android.help_classes.ProgressTinter;

public class MessageStatusView {
    private final View rootView;
    private ImageView brokenIcon;
    private ProgressBar progressView;
    private boolean suppressed;

    public MessageStatusView(View rootView) {
        this.rootView = rootView;
        initViews();
    }

    public void setVisible(boolean flag){
        suppressed = !flag;
        rootView.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    private void initViews() {
        brokenIcon = (ImageView) rootView.findViewById(R.id.imgMsgBroken);
        progressView = (ProgressBar) rootView.findViewById(R.id.progressMsgPartial);
        // The progress bar is tinted once, when the views are first found.
        ProgressTinter.tintProgress(progressView);
    }

    public void setState(SendState state) {
        // While suppressed, state changes are ignored so the status stays hidden. The state must
        // be non-null, since switching on a null enum throws.
        if (suppressed)
            return;
        switch (state) {
            case NONE:
            case NORMAL:
                rootView.setVisibility(View.GONE);
                break;
            case PROCESSING:
                brokenIcon.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                rootView.setVisibility(View.VISIBLE);
                break;
            case BROKEN:
                progressView.setVisibility(View.GONE);
                brokenIcon.setVisibility(View.VISIBLE);
                rootView.setVisibility(View.VISIBLE);
                break;
            // REPEAT keeps the container visible with both indicators hidden.
            case REPEAT:
                brokenIcon.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                rootView.setVisibility(View.VISIBLE);
                break;
        }
    }
}
