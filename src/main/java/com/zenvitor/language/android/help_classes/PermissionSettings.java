/*
 * Persists one boolean per permission group in a PreferenceStore named "settings.permissions",
 * plus a global-requests switch. Each group has a short-named pair (isContacts/setContacts) and a
 * rationale-named pair that forwards to it, so both names read and write the same key. Permission
 * flags default to false and the global switch defaults to true. isEnabled does not read this
 * store; it reports developer mode from AppConfig's local settings.
 */
package com.zenvitor.language.android.help_classes;

import android.content.Context;

import com.zenvitor.android.common.help_classes.config.PreferenceStore;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;

public class PermissionSettings  extends PreferenceStore {
    public PermissionSettings(Context context) {
        // All keys below live in this one preference file, separate from the per-user UserSettings
        // files.
        super(context, "settings.permissions");
    }

    //Contacts
    public boolean isContacts(){
        // A missing key reads as false, so a fresh install reports no flag set for any group.
        return getBoolean("nsContacts", false);
    }

    public void setContacts(boolean value){
        putBoolean("nsContacts", value);
    }

    //Read contacts
    public boolean isReadContacts(){
        return getBoolean("nsReadContacts", false);
    }

    public void setReadContacts(boolean value){
        putBoolean("nsReadContacts", value);
    }

    //Location
    public boolean isLocation(){
        return getBoolean("nsLocation", false);
    }

    public void setLocation(boolean value){
        putBoolean("nsLocation", value);
    }

    //RecordAudio
    public boolean isRecAudio(){
        return getBoolean("nsRecAudio", false);
    }

    public void setRecAudio(boolean value){
        putBoolean("nsRecAudio", value);
    }

    //Storage
    public boolean isStorage(){
        return getBoolean("nsStorage", false);
    }

    public void setStorage(boolean value){
        putBoolean("nsStorage", value);
    }

    //Camera
    public boolean isCamera(){
        return getBoolean("nsCamera", false);
    }

    public void setCamera(boolean value){
        putBoolean("nsCamera", value);
    }

    //SMS
    public boolean isSMS(){
        return getBoolean("nsSMS", false);
    }

    public void setSMS(boolean value){
        putBoolean("nsSMS", value);
    }

    //Phone
    public boolean isPhone(){
        return getBoolean("nsPhone", false);
    }

    public void setPhone(boolean value){
        putBoolean("nsPhone", value);
    }

    // The names PermissionMessages uses for the flags above.
    public boolean isAccountsRationaleNeeded() {
        // Accounts is stored under nsContacts rather than a key of its own; the contacts pair
        // below uses nsReadContacts.
        return isContacts();
    }

    public void setAccountsRationaleNeeded(boolean value) {
        setContacts(value);
    }

    public boolean isContactsRationaleNeeded() {
        return isReadContacts();
    }

    public void setContactsRationaleNeeded(boolean value) {
        setReadContacts(value);
    }

    public boolean isLocationRationaleNeeded() {
        return isLocation();
    }

    public void setLocationRationaleNeeded(boolean value) {
        setLocation(value);
    }

    public boolean isMicrophoneRationaleNeeded() {
        // Microphone is stored under the nsRecAudio key.
        return isRecAudio();
    }

    public void setMicrophoneRationaleNeeded(boolean value) {
        setRecAudio(value);
    }

    public boolean isStorageRationaleNeeded() {
        return isStorage();
    }

    public void setStorageRationaleNeeded(boolean value) {
        setStorage(value);
    }

    public boolean isCameraRationaleNeeded() {
        return isCamera();
    }

    public void setCameraRationaleNeeded(boolean value) {
        setCamera(value);
    }

    public boolean isSmsRationaleNeeded() {
        return isSMS();
    }

    public void setSmsRationaleNeeded(boolean value) {
        setSMS(value);
    }

    public boolean isPhoneRationaleNeeded() {
        return isPhone();
    }

    public void setPhoneRationaleNeeded(boolean value) {
        setPhone(value);
    }

    public boolean isGlobalRequests() {
        // Defaults to true, unlike the per-group flags, so requests stay on until something writes
        // false.
        return getBoolean("globalRequests", true);
    }

    /**
     * The async argument is ignored; the value is written at once.
     */
    public void setGlobalRequests(boolean value, boolean async) {
        putBoolean("globalRequests", value);
    }

    public boolean isGlobalRequestsEnabled() {
        return isGlobalRequests();
    }

    public void setGlobalRequestsEnabled(boolean value, boolean async) {
        // Forwards both arguments to setGlobalRequests, which writes the globalRequests key.
        setGlobalRequests(value, async);
    }

    public boolean isEnabled() {
        // Comes from AppConfig's local settings, not from this store, so no setter here changes
        // it.
        return AppConfig.getInstance().getLocalSettings().isDeveloperMode();
    }
}
