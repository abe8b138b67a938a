/*
 * Builds an alert view from a layout that holds a title, a message and negative, positive and
 * neutral buttons, filling it from values collected in the nested Builder. Both the static build
 * and Builder.create end in inflate, which binds each text and button through two helpers. Each
 * helper skips a part whose value is missing, so that part keeps whatever state the layout gives
 * it.
 */
package com.zenvitor.language.android.wallet;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class AlertBottomSheet {
    public AlertBottomSheet() {

    }

    public static View build(@NonNull Builder builder) {
        return inflate(builder.context, builder);
    }

    static View inflate(@NonNull Context context, @NonNull Builder builder) {
        LayoutInflater li = LayoutInflater.from(context);
        // Inflated with no parent, so the root's layout parameters from the XML are not applied;
        // the caller attaches the returned view wherever it is shown.
        View view = li.inflate(R.layout.layout_bottomsheet_alert, null);

        bindText(view, R.id.txtTitle, builder.title);
        bindText(view, R.id.txtMessage, builder.message);

        bindButton(view, R.id.btnNegative, builder.negativeText, builder.negativeListener);
        bindButton(view, R.id.btnPositive, builder.positiveText, builder.positiveListener);
        bindButton(view, R.id.btnNeutral, builder.neutralText, builder.neutralListener);

        return view;
    }

    private static void bindText(@NonNull View parent, int id, @Nullable CharSequence text) {
        if (TextUtils.isEmpty(text))
            return;
        TextView view = parent.findViewById(id);
        // The SPANNABLE buffer type stores the text as a Spannable, so spans in a title or message
        // are kept.
        view.setText(text, TextView.BufferType.SPANNABLE);
        view.setVisibility(View.VISIBLE);
    }

    private static void bindButton(@NonNull View parent, int buttonId, @Nullable String text, @Nullable View.OnClickListener listener) {
        // A button needs both a label and a listener; for example, calling setPositiveText without
        // setPositiveListener leaves the positive button as inflated.
        if (TextUtils.isEmpty(text) || listener == null)
            return;
        View button = parent.findViewById(buttonId);
        // The cast assumes each button id refers to a TextView or a subclass such as Button; any
        // other view type throws ClassCastException here.
        TextView txtButton = (TextView) button;
        txtButton.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);
    }

    public static class Builder {
        private final Context context;
        private String negativeText, positiveText, neutralText;
        private View.OnClickListener negativeListener, positiveListener, neutralListener;
        private CharSequence title;
        private CharSequence message;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder setTitle(@Nullable CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * The resource overloads resolve the string at once through ProgramAccess, not through the
         * Builder's context.
         */
        public Builder setTitle(int resId) {
            return setTitle(ProgramAccess.getStringById(resId));
        }

        public Builder setMessage(@Nullable CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int resId) {
            return setMessage(ProgramAccess.getStringById(resId));
        }

        public Builder setPositiveText(@Nullable String text) {
            positiveText = text;
            return this;
        }

        public Builder setPositiveText(int resId) {
            return setPositiveText(ProgramAccess.getStringById(resId));
        }

        public Builder setNegativeText(@Nullable String text) {
            this.negativeText = text;
            return this;
        }

        public Builder setNegativeText(int resId) {
            return setNegativeText(ProgramAccess.getStringById(resId));
        }

        public Builder setPositiveListener(@Nullable View.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeListener(@Nullable View.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public View create() {
            return inflate(context, this);
        }
    }
}
