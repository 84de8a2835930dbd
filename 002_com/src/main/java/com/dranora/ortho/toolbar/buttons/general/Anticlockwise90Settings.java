/*
 * Supplies fixed toolbar settings for the rotate-anticlockwise-90 tool. It reads a label and
 * tooltip from the general resource bundle, loads a 24-pixel icon, builds a help context and picks
 * the PUSH button type, then hands all of these with a shared action to the ToolBarButtonSettings
 * constructor. Every field is static, so each instance carries the same values and the same action
 * object.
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
 * The rotate anticlockwise 90 degrees tool settings.
 */
public class Anticlockwise90Settings extends ToolBarButtonSettings
{
    private static final OVResourceBundle mResBundle = OVResourceBundle
										.getResourceBundle("com.dranora.ortho.toolbar.buttons.general.ResBundle");
    
    private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle
										.getBundle("com.dranora.ortho.toolbar.buttons.general.ResImages");
    
    public static final String TOOL_NAME = "tool_anticlockwise_90";

    public static final HelpContext HELP_KEY = Help.getContextInstance(
                                                      HelpContextCategoryID.GENERAL_TOOL,
                                                      HelpContextSectionID.ANTICLOCKWISE_90);


    /**
     * Static fields initialize in declaration order when the class loads, so both bundles must be
     * declared above the strings and icon that read from them.
     */
    private static final String BUNDLE_NAME = mResBundle.getString(TOOL_NAME);
    private static final String TOOLTIP = mResBundle.getString(TOOL_NAME + "_Tooltip");
    private static final Icon TOOL_ICON = mImgBundle.getIcon(TOOL_NAME, 24);
    private static final int EVENT_KEY = -1;
    private static final ButtonType BUTTON_TYPE = ButtonType.PUSH;

    /**
     * Fetched once at class load, so Environment.getActions() must already return an action set by
     * then; a null result would make class initialization fail.
     */
    private static final ActionSet.SafeAction ACTION = Environment.getActions().getAnticlockwise90Action();

    public Anticlockwise90Settings()
    {
	super(TOOL_NAME, BUNDLE_NAME, TOOLTIP, TOOL_ICON, EVENT_KEY, HELP_KEY, BUTTON_TYPE, ACTION);
    }
}
