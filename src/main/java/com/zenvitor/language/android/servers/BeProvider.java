package com.zenvitor.language.android.servers;

import com.zenvitor.language.android.help_classes.LinkVariablesManager;
import com.zenvitor.language.android.help_classes.LinkVariablesManager.LinkVariables;
import com.zenvitor.language.android.help_classes.LinkVariablesManager.LinkVariables.VariableValues;
import com.zenvitor.language.android.help_classes.LinkVariablesManager.LinkVariables.VariableValues.AvatarSettings;
import com.zenvitor.language.android.help_classes.LinkVariablesManager.LinkVariables.VariableValues.ChatMediaSettings;
import com.zenvitor.language.android.help_classes.LinkVariablesManager.LinkVariables.VariableValues.EqPostSettings;
import com.zenvitor.language.android.help_classes.LinkVariablesManager.LinkVariables.VariableValues.PostSettings;

/**
 * Read access to the link-variable settings. The method names do not follow the settings they
 * return; in BeServer, for example, getBeLevel returns TsGood.
 */
public interface BeProvider {

    public LinkVariablesManager getBe ();

    public LinkVariables getBeSettings ();

    public AvatarSettings getBeTopics();

    public EqPostSettings getBeLinks();

    public PostSettings getBeItems();

    public ChatMediaSettings getBeRoom();

    public int getBeLevel();

    public int getBeEngine();

    public VariableValues getBeProfile();

}
