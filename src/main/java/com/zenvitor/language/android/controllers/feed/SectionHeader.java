/*
 * Wraps a section header layout. The constructor looks up its title, icon, progress indicator,
 * more strip, content panel and bottom border once, and the setters resolve color resource ids
 * through ProgramAccess. The view with id progress must be a ProgressBar, because the constructor
 * casts it for tinting.
 */
package com.zenvitor.language.android.controllers.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.ProgressTinter;

public class SectionHeader {
    private final View root;
    private final TextView title;
    private final ImageView icon;
    private final View progress;
    private final View moreStrip;
    private final View contentPanel;
    private final View bottomBorder;

    SectionHeader(View root){
        this.root = root;
        title = (TextView)root.findViewById(R.id.txt);
        icon = (ImageView)root.findViewById(R.id.img);
        progress = root.findViewById(R.id.progress);
        moreStrip = root.findViewById(R.id.pnlMore);
        contentPanel = root.findViewById(R.id.pnlContent);
        bottomBorder = root.findViewById(R.id.pnlBottomBorder);
        ProgressTinter.tintProgress((ProgressBar)progress);
    }

    /**
     * color is a resource id resolved by ProgramAccess, not an ARGB value; the same holds for the
     * other color setters.
     */
    void setTitleColor(int color){
        title.setTextColor(ProgramAccess.getColorById(color));
    }

    void setTitle(String text) {
        title.setText(text);
    }

    public ImageView getIcon(){
        return icon;
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden indicator takes no layout space;
     * setMoreVisible does the same.
     */
    void setProgressVisible(boolean visible){
        progress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void setMoreVisible(boolean visible){
        moreStrip.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    View getRoot(){
        return root;
    }

    void setContentColor(int color){
        contentPanel.setBackgroundColor(ProgramAccess.getColorById(color));
    }

    void setBottomBorderColor(int color){
        bottomBorder.setBackgroundColor(ProgramAccess.getColorById(color));
    }
}
