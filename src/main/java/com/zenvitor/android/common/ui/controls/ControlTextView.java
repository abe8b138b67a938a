/*
 * A text view that makes the text-selection highlight transparent and can take its typeface from
 * an XML fontType attribute. All constructors end in the three-argument one, which skips this
 * setup in layout-editor previews and otherwise sets the highlight and then reads the attribute.
 */
package com.zenvitor.android.common.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.help_classes.AppUtils;
import com.zenvitor.android.common.help_classes.FontFamily;
import com.zenvitor.android.common.help_classes.FontFamily.FontType;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.logging.AppLog;

public class ControlTextView extends AppCompatTextView {
    public ControlTextView(Context context) {
        this(context, null);
    }

    public ControlTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (isInEditMode())
            return;

        setHighlightColor(AppUtils.getColorById(android.R.color.transparent));

        applyFontType(attrs);
    }

    private void applyFontType(AttributeSet attrs) {
        // Views created in code have no attributes, so they keep the default typeface until
        // setFont is called.
        if (attrs == null)
            return;

        // Any failure while reading the attribute is logged and swallowed, and the finally block
        // still recycles the TypedArray.
        TypedArray typedArray = null;
        try {
            typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ControlTextView, 0, 0);
            String fontType = typedArray.getString(R.styleable.ControlTextView_fontType);

            // A missing or empty attribute leaves the typeface untouched. Otherwise the name
            // lookup is given ROBOTO_MEDIUM as its fallback.
            if (!StringUtils.isEmpty(fontType)) {
                FontType fontTypeEnum = FontFamily.fromName(fontType, FontType.ROBOTO_MEDIUM);
                setFont(fontTypeEnum);
            }
        } catch (Exception ex) {
            AppLog.logError(ex);
        } finally {
            if (typedArray != null)
                typedArray.recycle();
        }
    }

    public void setFont(FontType fontType) {
        setTypeface(FontFamily.typeface(fontType));
    }
}
