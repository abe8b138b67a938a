/*
 * Builds one permission requester for each of eight permission kinds by overriding the factory's
 * creation hooks with anonymous subclasses. Each subclass maps every dialog label to localized
 * text, formatting shared string masks with the app name and the label of its own permission. Each
 * subclass also reads and writes its own rationale flag in the account settings returned by the
 * AppConfig singleton. The eight overrides follow one pattern and differ only in the permission
 * label, the rationale mask and the settings flag they use.
 */
package com.zenvitor.language.android.help_classes.permissions;

import com.zenvitor.android.common.help_classes.permissions.AccountsPermission;
import com.zenvitor.android.common.help_classes.permissions.CameraPermission;
import com.zenvitor.android.common.help_classes.permissions.ContactsPermission;
import com.zenvitor.android.common.help_classes.permissions.DialogLabel;
import com.zenvitor.android.common.help_classes.permissions.LocationPermission;
import com.zenvitor.android.common.help_classes.permissions.PermissionRequester;
import com.zenvitor.android.common.help_classes.permissions.PermissionRequesterFactory;
import com.zenvitor.android.common.help_classes.permissions.PhonePermission;
import com.zenvitor.android.common.help_classes.permissions.RecordAudioPermission;
import com.zenvitor.android.common.help_classes.permissions.SmsPermission;
import com.zenvitor.android.common.help_classes.permissions.StoragePermission;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;

public class PermissionMessages extends PermissionRequesterFactory {
    /**
     * The storage requester uses R.string.storage in its texts, this_lets_use_storage_mask for its
     * rationale and the storage rationale flag.
     */
    @Override
    protected StoragePermission createStorageRequester() {
        return new StoragePermission() {
            @Override
            protected String getDialogText(DialogLabel dialogLabel) {
                // Switching on a null label throws NullPointerException, so a label must be
                // passed. A label with no case here returns the empty string at the end.
                switch (dialogLabel){
                    // The four button labels are plain resource strings and do not depend on the
                    // permission. Only the cases after them mention storage.
                    case ALLOW: return ProgramAccess.getString(R.string.allow);
                    case DENY: return ProgramAccess.getString(R.string.deny);
                    case NOT_NOW: return ProgramAccess.getString(R.string.not_now);
                    case APP_SETTINGS: return ProgramAccess.getString(R.string.app_settings);
                    // The denied toast fills the single placeholder of denied_access_mask with the
                    // storage label.
                    case TOAST_DENIED: return String.format(ProgramAccess.getString(R.string.denied_access_mask), ProgramAccess.getString(R.string.storage));
                    case MESSAGE_BLOCKED:{
                        // The blocked message is the rationale text, a blank line, then the
                        // settings instruction. For example, rationale "A" and instruction "B" give "A\n\nB".
                        final String rationale = String.format(ProgramAccess.getString(R.string.this_lets_use_storage_mask), ProgramAccess.getString(R.string.app_name));
                        // The instruction mask takes two arguments in order: first the app
                        // settings label, which is the same text as the APP_SETTINGS button, then
                        // the storage label.
                        final String instruction = String.format(ProgramAccess.getString(R.string.nf_to_enable_this_click_below_and_activate_permission_mask), ProgramAccess.getString(R.string.app_settings), ProgramAccess.getString(R.string.storage));
                        return new StringBuilder(rationale).append("\n\n").append(instruction).toString();
                    }
                    // This is the same string as the first half of the blocked message, built from
                    // the same mask and app name, so editing that mask changes both dialogs.
                    case MESSAGE_RATIONALE: return String.format(ProgramAccess.getString(R.string.this_lets_use_storage_mask), ProgramAccess.getString(R.string.app_name));
                    // Falls through to HEADER_BLOCKED, so the rationale header and the blocked
                    // header show one title, formatted with the app name first and the storage
                    // label second.
                    case HEADER_RATIONALE:
                    case HEADER_BLOCKED: return String.format(ProgramAccess.getString(R.string.nf_allow_to_access_your_mask), ProgramAccess.getString(R.string.app_name), ProgramAccess.getString(R.string.storage));
                }
                // Reached only for labels that have no case above, which gives an empty text
                // rather than null.
                return "";
            }

            @Override
            protected boolean shouldShowRationale() {
                // The flag is read from the AppConfig singleton's account settings on every call
                // and is not cached in the requester.
                return AppConfig.getInstance().getAccountSettings().isStorageRationaleNeeded();
            }

            @Override
            protected void setRationaleNeeded(boolean rationale) {
                // Stores the flag through the setter paired with isStorageRationaleNeeded, so the
                // requester keeps no copy of its own.
                AppConfig.getInstance().getAccountSettings().setStorageRationaleNeeded(rationale);
            }
        };
    }

    /**
     * The camera requester maps labels the same way as storage, with R.string.camera as the
     * permission label, that_lets_use_camera_mask for the rationale and the camera rationale flag.
     */
    @Override
    protected CameraPermission createCameraRequester() {
        return new CameraPermission(){
            @Override
            protected String getDialogText(DialogLabel dialogLabel) {
                switch (dialogLabel){
                    case ALLOW: return ProgramAccess.getString(R.string.allow);
                    case DENY: return ProgramAccess.getString(R.string.deny);
                    case NOT_NOW: return ProgramAccess.getString(R.string.not_now);
                    case APP_SETTINGS: return ProgramAccess.getString(R.string.app_settings);
                    // Only the permission argument changes from the storage version; the mask and
                    // its one placeholder are shared.
                    case TOAST_DENIED: return String.format(ProgramAccess.getString(R.string.denied_access_mask), ProgramAccess.getString(R.string.camera));
                    case MESSAGE_BLOCKED:{
                        // Formatted with the app name as its only argument. The same mask and
                        // argument produce MESSAGE_RATIONALE below.
                        final String rationale = String.format(ProgramAccess.getString(R.string.that_lets_use_camera_mask), ProgramAccess.getString(R.string.app_name));
                        final String instruction = String.format(ProgramAccess.getString(R.string.nf_to_enable_this_click_below_and_activate_permission_mask), ProgramAccess.getString(R.string.app_settings), ProgramAccess.getString(R.string.camera));
                        // The two newlines are the only text in this message that does not come
                        // from string resources.
                        return new StringBuilder(rationale).append("\n\n").append(instruction).toString();
                    }
                    case MESSAGE_RATIONALE: return String.format(ProgramAccess.getString(R.string.that_lets_use_camera_mask), ProgramAccess.getString(R.string.app_name));
                    // Both header labels reach the single return below, so a blocked prompt keeps
                    // the title of the rationale prompt.
                    case HEADER_RATIONALE:
                    case HEADER_BLOCKED: return String.format(ProgramAccess.getString(R.string.nf_allow_to_access_your_mask), ProgramAccess.getString(R.string.app_name), ProgramAccess.getString(R.string.camera));
                }
                // Returned for any label the switch does not cover.
                return "";
            }

            @Override
            protected boolean shouldShowRationale() {
                // Camera has its own flag, so answering the camera prompt leaves the other
                // permissions' rationale state unchanged.
                return AppConfig.getInstance().getAccountSettings().isCameraRationaleNeeded();
            }

            @Override
            protected void setRationaleNeeded(boolean rationale) {
                // Writes the camera flag that shouldShowRationale reads back.
                AppConfig.getInstance().getAccountSettings().setCameraRationaleNeeded(rationale);
            }
        };
    }

    /**
     * The record-audio requester uses R.string.microphone in every text, this_lets_use_mic_mask
     * for the rationale and the microphone rationale flag.
     */
    @Override
    protected RecordAudioPermission createRecordAudioRequester() {
        return new RecordAudioPermission(){
            @Override
            protected String getDialogText(DialogLabel dialogLabel) {
                switch (dialogLabel){
                    case ALLOW: return ProgramAccess.getString(R.string.allow);
                    case DENY: return ProgramAccess.getString(R.string.deny);
                    case NOT_NOW: return ProgramAccess.getString(R.string.not_now);
                    case APP_SETTINGS: return ProgramAccess.getString(R.string.app_settings);
                    // The denied toast names the microphone through the same one-argument mask the
                    // other requesters use.
                    case TOAST_DENIED: return String.format(ProgramAccess.getString(R.string.denied_access_mask), ProgramAccess.getString(R.string.microphone));
                    case MESSAGE_BLOCKED:{
                        final String rationale = String.format(ProgramAccess.getString(R.string.this_lets_use_mic_mask), ProgramAccess.getString(R.string.app_name));
                        // The settings label comes first and the microphone label second, matching
                        // the argument order of the instruction mask in every requester.
                        final String instruction = String.format(ProgramAccess.getString(R.string.nf_to_enable_this_click_below_and_activate_permission_mask), ProgramAccess.getString(R.string.app_settings), ProgramAccess.getString(R.string.microphone));
                        return new StringBuilder(rationale).append("\n\n").append(instruction).toString();
                    }
                    // The same text as the first part of MESSAGE_BLOCKED.
                    case MESSAGE_RATIONALE: return String.format(ProgramAccess.getString(R.string.this_lets_use_mic_mask), ProgramAccess.getString(R.string.app_name));
                    // Fall-through case that shares the header title of HEADER_BLOCKED.
                    case HEADER_RATIONALE:
                    case HEADER_BLOCKED: return String.format(ProgramAccess.getString(R.string.nf_allow_to_access_your_mask), ProgramAccess.getString(R.string.app_name), ProgramAccess.getString(R.string.microphone));
                }
                // The empty-text default for unmapped labels.
                return "";
            }

            @Override
            protected boolean shouldShowRationale() {
                // Reads the microphone flag from account settings on every call.
                return AppConfig.getInstance().getAccountSettings().isMicrophoneRationaleNeeded();
            }

            @Override
            protected void setRationaleNeeded(boolean rationale) {
                // Updates the microphone flag in account settings.
                AppConfig.getInstance().getAccountSettings().setMicrophoneRationaleNeeded(rationale);
            }
        };
    }

    /**
     * The accounts requester uses R.string.accounts as its permission label and keeps the accounts
     * rationale flag.
     */
    @Override
    protected AccountsPermission createAccountsRequester() {
        return new AccountsPermission(){
            @Override
            protected String getDialogText(DialogLabel dialogLabel) {
                switch (dialogLabel){
                    case ALLOW: return ProgramAccess.getString(R.string.allow);
                    case DENY: return ProgramAccess.getString(R.string.deny);
                    case NOT_NOW: return ProgramAccess.getString(R.string.not_now);
                    case APP_SETTINGS: return ProgramAccess.getString(R.string.app_settings);
                    // The toast fills denied_access_mask with the accounts label.
                    case TOAST_DENIED: return String.format(ProgramAccess.getString(R.string.denied_access_mask), ProgramAccess.getString(R.string.accounts));
                    case MESSAGE_BLOCKED:{
                        final String rationale = String.format(ProgramAccess.getString(R.string.this_lets_use_contacts_mask), ProgramAccess.getString(R.string.app_name));
                        final String instruction = String.format(ProgramAccess.getString(R.string.nf_to_enable_this_click_below_and_activate_permission_mask), ProgramAccess.getString(R.string.app_settings), ProgramAccess.getString(R.string.accounts));
                        // The rationale and the instruction are joined with one blank line between
                        // them.
                        return new StringBuilder(rationale).append("\n\n").append(instruction).toString();
                    }
                    case MESSAGE_RATIONALE: return String.format(ProgramAccess.getString(R.string.this_lets_use_contacts_mask), ProgramAccess.getString(R.string.app_name));
                    case HEADER_RATIONALE:
                    // The header is formatted with the app name first, then the accounts label.
                    case HEADER_BLOCKED: return String.format(ProgramAccess.getString(R.string.nf_allow_to_access_your_mask), ProgramAccess.getString(R.string.app_name),ProgramAccess.getString(R.string.accounts));
                }
                // Labels without a case return an empty string.
                return "";
            }

            @Override
            protected boolean shouldShowRationale() {
                // The accounts flag is separate from the contacts flag read by the contacts
                // requester.
                return AppConfig.getInstance().getAccountSettings().isAccountsRationaleNeeded();
            }

            @Override
            protected void setRationaleNeeded(boolean rationale) {
                // Persists the accounts flag through account settings.
                AppConfig.getInstance().getAccountSettings().setAccountsRationaleNeeded(rationale);
            }
        };
    }

    /**
     * The contacts requester uses R.string.contacts, this_lets_use_phone_contacts_mask for the
     * rationale and the contacts rationale flag.
     */
    @Override
    protected ContactsPermission createContactsRequester() {
        return new ContactsPermission(){

            @Override
            protected String getDialogText(DialogLabel dialogLabel) {
                switch (dialogLabel){
                    case ALLOW: return ProgramAccess.getString(R.string.allow);
                    case DENY: return ProgramAccess.getString(R.string.deny);
                    case NOT_NOW: return ProgramAccess.getString(R.string.not_now);
                    case APP_SETTINGS: return ProgramAccess.getString(R.string.app_settings);
                    // The contacts label fills the one placeholder of the denied mask.
                    case TOAST_DENIED: return String.format(ProgramAccess.getString(R.string.denied_access_mask), ProgramAccess.getString(R.string.contacts));
                    case MESSAGE_BLOCKED:{
                        // The app name is the only argument, and the same call reappears for
                        // MESSAGE_RATIONALE.
                        final String rationale = String.format(ProgramAccess.getString(R.string.this_lets_use_phone_contacts_mask), ProgramAccess.getString(R.string.app_name));
                        final String instruction = String.format(ProgramAccess.getString(R.string.nf_to_enable_this_click_below_and_activate_permission_mask), ProgramAccess.getString(R.string.app_settings), ProgramAccess.getString(R.string.contacts));
                        return new StringBuilder(rationale).append("\n\n").append(instruction).toString();
                    }
                    // Identical to the rationale half of the blocked message.
                    case MESSAGE_RATIONALE: return String.format(ProgramAccess.getString(R.string.this_lets_use_phone_contacts_mask), ProgramAccess.getString(R.string.app_name));
                    // Shares its title with HEADER_BLOCKED through fall-through.
                    case HEADER_RATIONALE:
                    case HEADER_BLOCKED: return String.format(ProgramAccess.getString(R.string.nf_allow_to_access_your_mask), ProgramAccess.getString(R.string.app_name), ProgramAccess.getString(R.string.contacts));
                }
                // The default for labels outside the switch.
                return "";
            }

            @Override
            protected boolean shouldShowRationale() {
                // Reads the contacts flag fresh from account settings.
                return AppConfig.getInstance().getAccountSettings().isContactsRationaleNeeded();
            }

            @Override
            protected void setRationaleNeeded(boolean rationale) {
                // Writes the contacts flag.
                AppConfig.getInstance().getAccountSettings().setContactsRationaleNeeded(rationale);
            }
        };
    }

    /**
     * The SMS requester uses R.string.sms, this_lets_use_sms_mask for the rationale and the SMS
     * rationale flag.
     */
    @Override
    protected SmsPermission createSmsRequester() {
        return new SmsPermission(){
            @Override
            protected String getDialogText(DialogLabel dialogLabel) {
                switch (dialogLabel){
                    case ALLOW: return ProgramAccess.getString(R.string.allow);
                    case DENY: return ProgramAccess.getString(R.string.deny);
                    case NOT_NOW: return ProgramAccess.getString(R.string.not_now);
                    case APP_SETTINGS: return ProgramAccess.getString(R.string.app_settings);
                    // The denied toast is formatted with the SMS label.
                    case TOAST_DENIED: return String.format(ProgramAccess.getString(R.string.denied_access_mask), ProgramAccess.getString(R.string.sms));
                    case MESSAGE_BLOCKED: {
                        final String rationale = String.format(ProgramAccess.getString(R.string.this_lets_use_sms_mask), ProgramAccess.getString(R.string.app_name));
                        // The settings label is the first argument and the SMS label the second.
                        final String instruction = String.format(ProgramAccess.getString(R.string.nf_to_enable_this_click_below_and_activate_permission_mask), ProgramAccess.getString(R.string.app_settings), ProgramAccess.getString(R.string.sms));
                        return new StringBuilder(rationale).append("\n\n").append(instruction).toString();
                    }
                    // The same text that opens the blocked message.
                    case MESSAGE_RATIONALE: return String.format(ProgramAccess.getString(R.string.this_lets_use_sms_mask), ProgramAccess.getString(R.string.app_name));
                    // Both header labels yield one title built from the app name and the SMS
                    // label.
                    case HEADER_RATIONALE:
                    case HEADER_BLOCKED: return String.format(ProgramAccess.getString(R.string.nf_allow_to_access_your_mask), ProgramAccess.getString(R.string.app_name), ProgramAccess.getString(R.string.sms));
                }
                // An empty string when no case matches.
                return "";
            }

            @Override
            protected boolean shouldShowRationale() {
                // The SMS flag is read from account settings on every call.
                return AppConfig.getInstance().getAccountSettings().isSmsRationaleNeeded();
            }

            @Override
            protected void setRationaleNeeded(boolean rationale) {
                // Stores the SMS flag in account settings.
                AppConfig.getInstance().getAccountSettings().setSmsRationaleNeeded(rationale);
            }
        };
    }

    /**
     * The location requester uses R.string.location, this_lets_use_location_mask for the rationale
     * and the location rationale flag.
     */
    @Override
    protected LocationPermission createLocationRequester() {
        return new LocationPermission(){
            @Override
            protected String getDialogText(DialogLabel dialogLabel) {
                switch (dialogLabel){
                    case ALLOW: return ProgramAccess.getString(R.string.allow);
                    case DENY: return ProgramAccess.getString(R.string.deny);
                    case NOT_NOW: return ProgramAccess.getString(R.string.not_now);
                    case APP_SETTINGS: return ProgramAccess.getString(R.string.app_settings);
                    // The denied toast names location through the shared mask.
                    case TOAST_DENIED: return String.format(ProgramAccess.getString(R.string.denied_access_mask), ProgramAccess.getString(R.string.location));
                    case MESSAGE_BLOCKED:{
                        // Formatted from the app name alone; MESSAGE_RATIONALE below repeats this
                        // call.
                        final String rationale = String.format(ProgramAccess.getString(R.string.this_lets_use_location_mask), ProgramAccess.getString(R.string.app_name));
                        final String instruction = String.format(ProgramAccess.getString(R.string.nf_to_enable_this_click_below_and_activate_permission_mask), ProgramAccess.getString(R.string.app_settings), ProgramAccess.getString(R.string.location));
                        // Rationale first, then a blank line, then the instruction naming app
                        // settings and location.
                        return new StringBuilder(rationale).append("\n\n").append(instruction).toString();
                    }
                    case MESSAGE_RATIONALE: return String.format(ProgramAccess.getString(R.string.this_lets_use_location_mask), ProgramAccess.getString(R.string.app_name));
                    // Fall-through gives the rationale and blocked headers the same location
                    // title.
                    case HEADER_RATIONALE:
                    case HEADER_BLOCKED: return String.format(ProgramAccess.getString(R.string.nf_allow_to_access_your_mask), ProgramAccess.getString(R.string.app_name), ProgramAccess.getString(R.string.location));
                }
                // Unmapped labels give an empty text.
                return "";
            }

            @Override
            protected boolean shouldShowRationale() {
                // Reads the location flag from account settings.
                return AppConfig.getInstance().getAccountSettings().isLocationRationaleNeeded();
            }

            @Override
            protected void setRationaleNeeded(boolean rationale) {
                // Writes the location flag.
                AppConfig.getInstance().getAccountSettings().setLocationRationaleNeeded(rationale);
            }
        };
    }

    /**
     * Declared to return the base PermissionRequester type rather than PhonePermission, so callers
     * of this hook see only the base type. Its texts use R.string.phone and
     * this_lets_use_phone_mask, and it keeps the phone rationale flag.
     */
    @Override
    protected PermissionRequester createPhoneRequester() {
        return new PhonePermission(){
            @Override
            protected String getDialogText(DialogLabel dialogLabel) {
                switch (dialogLabel){
                    case ALLOW: return ProgramAccess.getString(R.string.allow);
                    case DENY: return ProgramAccess.getString(R.string.deny);
                    case NOT_NOW: return ProgramAccess.getString(R.string.not_now);
                    case APP_SETTINGS: return ProgramAccess.getString(R.string.app_settings);
                    // The denied toast is formatted with the phone label.
                    case TOAST_DENIED: return String.format(ProgramAccess.getString(R.string.denied_access_mask), ProgramAccess.getString(R.string.phone));
                    case MESSAGE_BLOCKED:{
                        final String rationale = String.format(ProgramAccess.getString(R.string.this_lets_use_phone_mask), ProgramAccess.getString(R.string.app_name));
                        // The instruction names app settings first and the phone permission
                        // second.
                        final String instruction = String.format(ProgramAccess.getString(R.string.nf_to_enable_this_click_below_and_activate_permission_mask), ProgramAccess.getString(R.string.app_settings), ProgramAccess.getString(R.string.phone));
                        return new StringBuilder(rationale).append("\n\n").append(instruction).toString();
                    }
                    // Matches the first half of the blocked message.
                    case MESSAGE_RATIONALE: return String.format(ProgramAccess.getString(R.string.this_lets_use_phone_mask), ProgramAccess.getString(R.string.app_name));
                    case HEADER_RATIONALE:
                    // The single title for both header labels: the app name, then the phone label.
                    case HEADER_BLOCKED:  return String.format(ProgramAccess.getString(R.string.nf_allow_to_access_your_mask), ProgramAccess.getString(R.string.app_name),ProgramAccess.getString(R.string.phone));
                }
                // An empty string for labels without a case.
                return "";
            }

            @Override
            protected boolean shouldShowRationale() {
                // Reads the phone flag from account settings on every call.
                return AppConfig.getInstance().getAccountSettings().isPhoneRationaleNeeded();
            }

            @Override
            protected void setRationaleNeeded(boolean rationale) {
                // Stores the phone flag in account settings.
                AppConfig.getInstance().getAccountSettings().setPhoneRationaleNeeded(rationale);
            }
        };
    }


}
