/*
 * Index and enabled flag; SettingsServer backs both with AppConfig.
 */
package com.zenvitor.language.android.servers;

public interface Settings2 {

    public void setIndex(int action);

    public boolean isEnabled();

    public int getIndex();

}
