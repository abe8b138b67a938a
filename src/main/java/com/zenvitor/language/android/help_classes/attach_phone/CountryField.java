/*
 * Drives a country-picker row inside a given root view: a header, and a value area. The value area
 * shows either a supplied value view or a hint text. With no value view, the hint's wording
 * depends on whether the linked phone input already holds text. The tag is stored on the root and
 * the click listener on the value container, so callers can attach data and react to taps.
 */
package com.zenvitor.language.android.help_classes.attach_phone;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class CountryField {

    private View root;
    private TextView headerText;
    private TextView hintText;
    private LinearLayout valueContainer;
    private final EditText phoneInput;

    public CountryField(View root, EditText phoneInput) {
        this.root = root;
        this.phoneInput = phoneInput;
        // The views are looked up once. The root must contain these ids, or later calls on the
        // fields hit null.
        headerText = (TextView) this.root.findViewById(R.id.txtCountryHeader);
        hintText = (TextView) this.root.findViewById(R.id.txtCountryHint);
        valueContainer = (LinearLayout) this.root.findViewById(R.id.pnlCountryValue);
    }

    public void setHeader(String text) {
        headerText.setText(text);
    }

    public void setTag(Object tag) {
        this.root.setTag(tag);
    }

    public Object getTag() {
        return this.root.getTag();
    }

    public void setValueView(View valueView) {
        if (valueView != null) {
            valueContainer.removeAllViews();
            valueContainer.addView(valueView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        } else {
            //raise hint text
            if (hintText.getParent() == null) {
                // The hint is re-added only after an earlier value view has displaced it. Android
                // throws if a view that still has a parent is added again.
                valueContainer.removeAllViews();
                valueContainer.addView(hintText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            // Text already in the phone input with no value view selects the wrong-code message.
            // An empty input selects the select-country prompt.
            if (phoneInput.getText().length() > 0)
                hintText.setText(ProgramAccess.getStringById(R.string.wrong_country_code));
            else
                hintText.setText(ProgramAccess.getStringById(R.string.select_country));
        }
    }

    /**
     * Returns the container's view id, so a shared click handler can tell taps on this value
     * apart.
     */
    public int getValueId() {
        return valueContainer.getId();
    }

    public void setOnValueClickListener(View.OnClickListener listener) {
        valueContainer.setOnClickListener(listener);
    }
}
