/*
 * Supplies toolbar settings for the window leveling tool, a SELECT button whose label, tooltip,
 * 24-pixel icon and help context come from the general bundles. No action is passed to the
 * ToolBarButtonSettings constructor. It overrides the window-leveling query to return true, which
 * sets this tool apart from the other settings classes shown here.
 */
package com.dranora.ortho.toolbar.buttons.general;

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
 * The window leveling tool settings.
 */
public class WindowLevelingSettings extends ToolBarButtonSettings
{
    private static final OVResourceBundle mResBundle = OVResourceBundle
										.getResourceBundle("com.dranora.ortho.toolbar.buttons.general.ResBundle");
    
    private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle
										.getBundle("com.dranora.ortho.toolbar.buttons.general.ResImages");  
    
    public static final String TOOL_NAME = "tool_window_leveling";
    
    public static final HelpContext HELP_KEY = Help.getContextInstance(
                                                      HelpContextCategoryID.GENERAL_TOOL,
                                                      HelpContextSectionID.WINDOW_LEVEL);
    
    private static final String BUNDLE_NAME = mResBundle.getString(TOOL_NAME);
    private static final String TOOLTIP = mResBundle.getString(TOOL_NAME + "_Tooltip");
    private static final Icon TOOL_ICON = mImgBundle.getIcon(TOOL_NAME, 24);
    /**
     * Unlike the sibling settings classes, no EVENT_KEY constant is declared here; the constructor
     * passes the value directly.
     */
    private static final ButtonType BUTTON_TYPE = ButtonType.SELECT;

    /** 
     * The default constructor; the tool has no event key.
     */
    public WindowLevelingSettings()
    {
	// The -1 literal is the same event key value that the other tool settings here keep in an
	// EVENT_KEY constant.
	super(TOOL_NAME, BUNDLE_NAME, TOOLTIP, TOOL_ICON, -1, HELP_KEY, BUTTON_TYPE);
    }
    
    /** 
     * The Window Leveling settings always act as a window leveling control. 
     */
    @Override
    public boolean isWindowLevelingControl() { return true; }
   
}
