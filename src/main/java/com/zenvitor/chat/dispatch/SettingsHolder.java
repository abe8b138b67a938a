/*
 * Mutable holder for one ChatSettings object, which stays null until setSettings is called.
 */
package com.zenvitor.chat.dispatch;

public class SettingsHolder {
    ChatSettings settings;

    public ChatSettings getSettings() {
        return settings;
    }

    public void setSettings(ChatSettings object) {
        this.settings = object;
    }
}
