package com.zenvitor.language.android.servers;

import android.content.Context;

import com.zenvitor.language.android.help_classes.LinkVariablesManager;
import com.zenvitor.language.android.help_classes.LinkVariablesManager.LinkVariables;
import com.zenvitor.language.android.help_classes.LinkVariablesManager.LinkVariables.VariableValues;

/**
 * Serves the link-variable settings of a single LinkVariablesManager created with this context.
 */
public class BeServer implements BeProvider {
    private Context context;
    private ServerHub hub;
    private LinkVariablesManager be;


    public BeServer(Context context, ServerHub hub) {
        this.context = context;
        this.hub = hub;
        this.be = new com.zenvitor.language.android.help_classes.LinkVariablesManager(context);
    }

    @Override
    public LinkVariablesManager getBe() {
        return be;
    }

    @Override
    public LinkVariables getBeSettings() {
        // Each getter calls getVariables() afresh, so results follow whatever the manager
        // currently holds.
        return be.getVariables();
    }

    public VariableValues getBeSetting() {
        return be.getVariables().getValues();
    }

    /**
     * Mapping to keep in mind: getBeTopics returns avatar settings, getBeLinks EqPost settings,
     * getBeItems post settings and getBeRoom chat media settings.
     */
    @Override
    public VariableValues.AvatarSettings getBeTopics() {
        return getBeSetting().getAvatarsSettings();
    }

    @Override
    public VariableValues.EqPostSettings getBeLinks() {
        return getBeSetting().getEqPostSettings();
    }

    @Override
    public VariableValues.PostSettings getBeItems() {
        return getBeSetting().getPostSettings();

    }

    @Override
    public VariableValues.ChatMediaSettings getBeRoom() {
        return getBeSetting().getChatMediaSettings();
    }

    @Override
    public int getBeLevel() {
        // Returns the TsGood value. getBeEngine below returns the online period.
        return getBeSettings().getValues().getTsGood();
    }

    @Override
    public int getBeEngine() {
        return getBe().getVariables().getOnlinePeriod();
    }

    @Override
    public VariableValues getBeProfile() {
        return getBeSettings().getValues();
    }

}
