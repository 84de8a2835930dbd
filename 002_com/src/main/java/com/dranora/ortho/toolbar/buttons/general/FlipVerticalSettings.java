/*
 * Supplies fixed toolbar settings for the flip-vertical tool. The label, tooltip and 24-pixel icon
 * come from the general bundles, the help context sits under GENERAL_TOOL, and the button type is
 * TOGGLE. All of these go with one shared action into the ToolBarButtonSettings constructor, and
 * every instance reuses the same static values.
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
 * The flip vertical tool settings.
 */
public class FlipVerticalSettings extends ToolBarButtonSettings
{
    private static final OVResourceBundle mResBundle = OVResourceBundle.getResourceBundle(
   		    			"com.dranora.ortho.toolbar.buttons.general.ResBundle");
    
    private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle(
    			"com.dranora.ortho.toolbar.buttons.general.ResImages");  
    
    public static final String TOOL_NAME = "tool_flip_vertical";
    
    public static final HelpContext HELP_KEY = Help.getContextInstance(
                                                      HelpContextCategoryID.GENERAL_TOOL,
                                                      HelpContextSectionID.FLIP_VERTICAL);
    
    
    /**
     * These lookups run during class initialization in declaration order, so they depend on the
     * two bundle fields being declared first.
     */
    private static final String BUNDLE_NAME = mResBundle.getString(TOOL_NAME);
    private static final String TOOLTIP = mResBundle.getString(TOOL_NAME + "_Tooltip");
    private static final Icon TOOL_ICON = mImgBundle.getIcon(TOOL_NAME, 24);
    private static final int EVENT_KEY = -1;
    private static final ButtonType BUTTON_TYPE = ButtonType.TOGGLE;
    
    /**
     * Obtained once when the class loads; a missing action set in the environment would make
     * initialization of this class fail.
     */
    private static final ActionSet.SafeAction ACTION = Environment.getActions().getFlipVerticalAction();
   
    public FlipVerticalSettings()
    {
       super(TOOL_NAME, BUNDLE_NAME, TOOLTIP, TOOL_ICON, EVENT_KEY, HELP_KEY, BUTTON_TYPE, ACTION);
    }
}
