/*
 * Turns a maintenance MessageItem into dialog text. getStatusMessage picks text by the item's
 * code, and getUpgradeMessage takes the item's upgrade text, falling back to a local string.
 * showDialog puts the status text into an inflated linked text view and hands it to DialogHelper
 * together with the upgrade text and an OK label. Message language comes from the profile that
 * ServiceBase provides.
 */
package com.zenvitor.language.android.authorize;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.zenvitor.android.common.json.model.MessageItem;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.core.ServiceBase;

public class MaintenanceErrorDialog extends ServiceBase{
    private final MessageItem status;

    public MaintenanceErrorDialog(MessageItem status) {
        super(null);
        this.status = status;
    }

    public MessageItem getStatus() {
        return status;
    }

    public String getStatusMessage(){
        MessageItem dlg = getStatus();
        int status = dlg.getCode();
        String msg = "";
        // Codes -11 and -10 use fixed local strings and 0 uses the item's own message. Codes 1 and
        // 2 use the item's message, or the obsolete-protocol text when that is empty. Any other
        // code gives an empty string, and -10 is the code AuthorizationManager stores after a
        // clean server check.
        switch (status){
            case -11:
                msg = ProgramAccess.getStringById(R.string.session_service_isnt_available);
                break;
            case -10:
                msg = ProgramAccess.getStringById(R.string.no_internet_connection);
                break;
            case 0:
                msg = dlg.getMessage(getLanguage());
                break;
            case 1:
            case 2:
                msg = dlg.getMessage(getLanguage());
                if(TextUtils.isEmpty(msg))
                    msg = ProgramAccess.getStringById(R.string.obsolete_installation_protocol);
                break;
        }
        return msg;
    }

    private String getLanguage(){
        // Casts the ServiceBase profile to ProfileContext to resolve the message language.
        return LanguageHelper.resolveLanguage((ProfileContext) getProfile());
    }


    public String getUpgradeMessage() {
        String msg = getStatus().getUpgradeMessage(getLanguage());
        // An empty upgrade text falls back to the local upgrade-required string.
        if(TextUtils.isEmpty(msg))
            msg = ProgramAccess.getStringById(R.string.upgrade_required);
        return msg;
    }

    public void showDialog(Activity activity) {
        // Without an activity there is nothing to inflate into, so no dialog is shown.
        if (activity == null)
            return;

        LayoutInflater inflater = LayoutInflater.from(activity);
        TextView linkedTextView = (TextView) inflater.inflate(R.layout.layout_dialoglinkedtextview, null);
        linkedTextView.setText(getStatusMessage());

        DialogHelper.showViewDialog(activity, linkedTextView, getUpgradeMessage(), ProgramAccess.getStringById(R.string.ok), null, null, null);
    }
}
