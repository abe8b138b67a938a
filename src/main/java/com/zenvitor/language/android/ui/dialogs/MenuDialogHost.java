/*
 * Lets a screen show a dialog view built by WalletDialogFactory.
 */
package com.zenvitor.language.android.ui.dialogs;

import android.view.View;

public interface MenuDialogHost {
    void showMenuDialog(View view);
}
