/*
 * Contract for reaching the link-variables manager and slices of its settings, the app
 * configuration, and read-marking of chat messages. BeServer implements it, and ServerRegistry
 * hands out that instance through getProvider.
 */
package com.zenvitor.language.android.servers;

import com.zenvitor.language.android.chatitem.ChatMessage;
import com.zenvitor.language.android.help_classes.LinkVariablesManager;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.LinkVariablesManager.LinkVariables;
import com.zenvitor.language.android.help_classes.LinkVariablesManager.LinkVariables.VariableValues;
import com.zenvitor.language.android.help_classes.LinkVariablesManager.LinkVariables.VariableValues.AvatarSettings;
import com.zenvitor.language.android.help_classes.LinkVariablesManager.LinkVariables.VariableValues.ChatMediaSettings;
import com.zenvitor.language.android.help_classes.LinkVariablesManager.LinkVariables.VariableValues.EqPostSettings;
import com.zenvitor.language.android.help_classes.LinkVariablesManager.LinkVariables.VariableValues.PostSettings;

import java.util.List;

public interface BeProvider {

    /**
     * The root object; in BeServer the settings getters below read through it on each call.
     */
    public LinkVariablesManager getBe ();

    public LinkVariables getBeSettings ();

    public AvatarSettings getBeTopics();

    public EqPostSettings getBeLinks();

    public PostSettings getBeItems();

    public ChatMediaSettings getBeRoom();

    /**
     * In BeServer this is the values' getTsGood, while getBeEngine reads the variables'
     * getOnlinePeriod.
     */
    public int getBeLevel();

    public int getBeEngine();

    public VariableValues getBeProfile();

    /**
     * Where the storage address of each central server is kept.
     */
    public AppConfig getCache();

    /**
     * Marks the chats of the messages read up to those messages, in the current profile.
     */
    public void markAsRead(List<ChatMessage> messages);

}
