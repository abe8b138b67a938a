/*
 * Holds a tag's fixed name and ContentFlag source, plus a label that starts as an empty string and
 * can be changed with the chaining setLabel.
 */
package com.zenvitor.language.android.help_classes.smiles;

import com.zenvitor.android.common.list.ContentFlag;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class SmileyTagInfo {
    /**
     * Resolved once when the class is initialised; color starts from it and no method here changes
     * it.
     */
    private static final int defaultColor = ProgramAccess.getColor(R.color.lrp_red2);
    private int color = defaultColor;
    private String label = "";
    private final String name;
    private final ContentFlag source;

    public SmileyTagInfo(String name, ContentFlag source) {
        this.name = name;
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }

    public String getLabel() {
        return label;
    }

    public SmileyTagInfo setLabel(String label) {
        this.label = label;
        return this;
    }

    public ContentFlag getSource() {
        return source;
    }
}
