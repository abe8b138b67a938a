/*
 * A LinearLayout that inflates layout_bottom_sheet_item_content into itself from every
 * constructor, and sets text on that content's txt TextView from a string resource.
 */
package com.zenvitor.language.android.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class ViewActionMenuItem extends LinearLayout{

    private View contentView;
    public ViewActionMenuItem(Context context) {
        super(context);
        inflateContent(context);
    }

    public ViewActionMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateContent(context);
    }

    public ViewActionMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateContent(context);
    }

    private  void inflateContent(Context context){
        // With attachToRoot true, inflate returns this view itself, so contentView is the item,
        // and its children are the inflated content.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_bottom_sheet_item_content,this, true);

    }

    /**
     * The string is resolved through ProgramAccess rather than this view's context. The txt view
     * must exist in the inflated layout.
     */
    public void setText(int resId){
        ((TextView)contentView. findViewById(R.id.txt)).setText(ProgramAccess.getString(resId));
    }

}
