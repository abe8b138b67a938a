/*
 * Builds bottom-sheet dialog views through AlertBottomSheet for the dialog factories that extend
 * it.
 */
package com.zenvitor.language.android.ui.dialogs;

import android.content.Context;
import android.view.View;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.wallet.AlertBottomSheet;

abstract class DialogViewFactory {
    /**
     * Labels the buttons OK and Cancel.
     */
    static View createDialogView(Context ctx, String title, String message, View.OnClickListener posListener, View.OnClickListener negListener) {
        return createDialogViewWithButtons(ctx, title, message, ProgramAccess.getStringById(R.string.ok), ProgramAccess.getStringById(R.string.cancel), posListener, negListener);
    }

    static View createDialogViewWithButtons(Context ctx, String title, String message, String posTitle, String negTitle, View.OnClickListener posListener, View.OnClickListener negListener) {
        AlertBottomSheet.Builder builder = new AlertBottomSheet.Builder(ctx);

        // An empty title or message leaves that part unset on the builder.
        if (!StringUtils.isEmpty((CharSequence) title))
            builder.setTitle((CharSequence) title);

        if (!StringUtils.isEmpty((CharSequence) message))
            builder.setMessage((CharSequence) message);

        // A button is added only when it has a listener, so a null listener drops that button and
        // its title; passing just posListener gives a one-button sheet.
        if (posListener != null) {
            builder.setPositiveText(posTitle);
            builder.setPositiveListener(posListener);
        }

        if (negListener != null) {
            builder.setNegativeText(negTitle);
            builder.setNegativeListener(negListener);
        }

        return AlertBottomSheet.build(builder);
    }
}
