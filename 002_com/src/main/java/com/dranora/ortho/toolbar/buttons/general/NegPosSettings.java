/*
 * Supplies fixed toolbar settings for the negative image tool. It reads a label and tooltip from
 * the general resource bundle, loads a 24-pixel icon, builds a help context and uses the TOGGLE
 * button type. It passes these with the shared negative/positive image action to the
 * ToolBarButtonSettings constructor, so every instance holds the same static values.
 */
package com.dranora.ortho.toolbar.buttons.general;

import com.dranora.ortho.env.ActionSet;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.toolbar.buttons.ButtonType;
import com.dranora.ortho.toolbar.buttons.ToolBarButtonSettings;

import javax.swing.Icon;

/**
 * The Negative Image tool settings.
 */
public class NegPosSettings extends ToolBarButtonSettings
{
    private static final OVResourceBundle mResBundle = OVResourceBundle
				.getResourceBundle("com.dranora.ortho.toolbar.buttons.general.ResBundle");
    
    private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle
				.getBundle("com.dranora.ortho.toolbar.buttons.general.ResImages");  
    
    public static final String TOOL_NAME = "tool_negpos";
    
    public static final HelpContext HELP_KEY = Help.getContextInstance(
                                                      HelpContextCategoryID.GENERAL_TOOL,
                                                      HelpContextSectionID.NEG_POS);
    
    
    private static final String BUNDLE_NAME = mResBundle.getString(TOOL_NAME);
    /**
     * The tooltip key here is tool_negpos_Tooltip, the tool name with a suffix appended.
     */
    private static final String TOOLTIP = mResBundle.getString(TOOL_NAME + "_Tooltip");
    private static final Icon TOOL_ICON = mImgBundle.getIcon(TOOL_NAME, 24);
    private static final int EVENT_KEY = -1;
    private static final ButtonType BUTTON_TYPE = ButtonType.TOGGLE;
   
    /**
     * Fetched once at class load, so Environment.getActions() has to return an action set before
     * this class is first used.
     */
    private static final ActionSet.SafeAction ACTION = Environment.getActions().getNegPosImageAction();
    
    public NegPosSettings()
    {
       super(TOOL_NAME, BUNDLE_NAME, TOOLTIP, TOOL_ICON, EVENT_KEY, HELP_KEY, BUTTON_TYPE, ACTION);
    }
}
