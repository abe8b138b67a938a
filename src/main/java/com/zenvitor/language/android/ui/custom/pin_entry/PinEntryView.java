package com.zenvitor.language.android.ui.custom.pin_entry;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Entry field for a numeric code of a fixed number of digits (an SMS code). The digit count is
 * the field's maxLength when the layout sets one, otherwise DEFAULT_DIGITS, and the field never
 * takes more digits than that.
 */
public class PinEntryView extends AppCompatEditText {
    public static final int DEFAULT_DIGITS = 4;

    public PinEntryView(Context context) {
        super(context);
        init();
    }

    public PinEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        if (findLengthFilter() == null) {
            InputFilter[] filters = getFilters();
            InputFilter[] extended = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, extended, 0, filters.length);
            extended[filters.length] = new InputFilter.LengthFilter(DEFAULT_DIGITS);
            setFilters(extended);
        }
    }

    private InputFilter.LengthFilter findLengthFilter() {
        for (InputFilter filter : getFilters()) {
            if (filter instanceof InputFilter.LengthFilter)
                return (InputFilter.LengthFilter) filter;
        }
        return null;
    }

    /**
     * Number of digits a complete code has.
     */
    public int getDigits() {
        InputFilter.LengthFilter filter = findLengthFilter();
        return filter == null ? DEFAULT_DIGITS : filter.getMax();
    }

    public void addTextWatcher(TextWatcher watcher) {
        addTextChangedListener(watcher);
    }
}
