/*
 * Supplies fixed toolbar settings for the rotate-clockwise-90 tool. The label, tooltip and
 * 24-pixel icon come from the general bundles, the help context is built under GENERAL_TOOL, and
 * the button is a PUSH type. These are passed with one shared action to the ToolBarButtonSettings
 * constructor, and every instance reuses the same static values.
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
 * The rotate clockwise 90 degrees tool settings.
 */
public class Clockwise90Settings extends ToolBarButtonSettings
{
    private static final OVResourceBundle mResBundle = OVResourceBundle
	.getResourceBundle("com.dranora.ortho.toolbar.buttons.general.ResBundle");
    
    private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle
	.getBundle("com.dranora.ortho.toolbar.buttons.general.ResImages");
    
    public static final String TOOL_NAME = "tool_clockwise_90";

    public static final HelpContext HELP_KEY = Help.getContextInstance(
                                                      HelpContextCategoryID.GENERAL_TOOL,
                                                      HelpContextSectionID.CLOCKWISE_90);

    private static final String BUNDLE_NAME = mResBundle.getString(TOOL_NAME);
    /**
     * The tooltip key is the tool name plus a suffix, here tool_clockwise_90_Tooltip; the label
     * uses the bare tool name as its key.
     */
    private static final String TOOLTIP = mResBundle.getString(TOOL_NAME + "_Tooltip");
    private static final Icon TOOL_ICON = mImgBundle.getIcon(TOOL_NAME, 24);
    private static final int EVENT_KEY = -1;
    private static final ButtonType BUTTON_TYPE = ButtonType.PUSH;

    /**
     * Resolved when the class first loads, so the environment's action set has to exist before any
     * code touches this class.
     */
    private static final ActionSet.SafeAction ACTION = Environment.getActions().getClockwise90Action();
    
    public Clockwise90Settings()
    {
	super(TOOL_NAME, BUNDLE_NAME, TOOLTIP, TOOL_ICON, EVENT_KEY, HELP_KEY, BUTTON_TYPE, ACTION);
    }
}
