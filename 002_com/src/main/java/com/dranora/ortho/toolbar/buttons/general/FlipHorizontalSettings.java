/*
 * Supplies fixed toolbar settings for the flip-horizontal tool. It reads a label and tooltip from
 * the general resource bundle, loads a 24-pixel icon, builds a help context and uses the TOGGLE
 * button type. It passes these with a shared action to the ToolBarButtonSettings constructor, so
 * all instances hold identical static values.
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
 * The flip horizontal tool settings.
 */
public class FlipHorizontalSettings extends ToolBarButtonSettings
{	
    private static final OVResourceBundle mResBundle = OVResourceBundle.getResourceBundle(
   		    				"com.dranora.ortho.toolbar.buttons.general.ResBundle");
    
    private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle(
    							"com.dranora.ortho.toolbar.buttons.general.ResImages");  
    
    public static final String TOOL_NAME = "tool_flip_horizontal";

    public static final HelpContext HELP_KEY = Help.getContextInstance(
                                                        HelpContextCategoryID.GENERAL_TOOL,
                                                        HelpContextSectionID.FLIP_HORIZONTAL);
   
 
    private static final String BUNDLE_NAME = mResBundle.getString(TOOL_NAME);
    /**
     * The key is built by appending a suffix to the tool name, giving
     * tool_flip_horizontal_Tooltip.
     */
    private static final String TOOLTIP = mResBundle.getString(TOOL_NAME + "_Tooltip");
    private static final Icon TOOL_ICON = mImgBundle.getIcon(TOOL_NAME, 24);
    private static final int EVENT_KEY = -1;
    /**
     * TOGGLE, as for the other flip and negative tools here, while the rotation tools use PUSH.
     */
    private static final ButtonType BUTTON_TYPE = ButtonType.TOGGLE;
    
    /**
     * Looked up once at class load from Environment.getActions(), which must already be set up at
     * that point.
     */
    private static final ActionSet.SafeAction ACTION = Environment.getActions().getFlipHorizontalAction();
    
    public FlipHorizontalSettings()
    {
       super(TOOL_NAME, BUNDLE_NAME, TOOLTIP, TOOL_ICON, EVENT_KEY, HELP_KEY, BUTTON_TYPE, ACTION);
    }
}
