package com.zenvitor.language.android.help_classes;

import android.content.Context;

import com.zenvitor.android.common.help_classes.config.PreferenceStore;

/**
 * Permission flags kept in the "settings.permissions" preference file. Every flag reads false
 * until its setter has stored a value.
 */
public class PermissionSettings  extends PreferenceStore {
    public PermissionSettings(Context context) {
        super(context, "settings.permissions");
    }

    //Contacts
    public boolean isContacts(){
        // The stored key carries the "ns" prefix, so renaming a key drops the value already saved
        // under the old one.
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
}
