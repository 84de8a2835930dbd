/*
 * Supplies toolbar settings for the pointer tool, a SELECT button with a label, tooltip, 24-pixel
 * icon and help context taken from the general bundles. Unlike the action-backed tool settings, it
 * uses the constructor that takes no action. It overrides two queries to return fixed false
 * values, so the pointer never reports itself as selected and never expects to create an item,
 * whatever state the superclass keeps.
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
 * The PointerSettings is the settings implementation for the pointer tool
 */
public class PointerSettings extends ToolBarButtonSettings
{
    private static final OVResourceBundle mResBundle = OVResourceBundle
								.getResourceBundle("com.dranora.ortho.toolbar.buttons.general.ResBundle");
    
    private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle
								.getBundle("com.dranora.ortho.toolbar.buttons.general.ResImages");  
    
    public static final String TOOL_NAME = "tool_pointer";
    
    public static final HelpContext HELP_KEY = Help.getContextInstance(
                                                      HelpContextCategoryID.GENERAL_TOOL,
                                                      HelpContextSectionID.POINTER);
    
    
    
    private static final String BUNDLE_NAME = mResBundle.getString(TOOL_NAME);
    private static final String TOOLTIP = mResBundle.getString(TOOL_NAME + "_Tooltip");
    private static final Icon TOOL_ICON = mImgBundle.getIcon(TOOL_NAME, 24);
    private static final int EVENT_KEY = -1;
    private static final ButtonType BUTTON_TYPE = ButtonType.SELECT;
    
    /** 
     * The default constructor. 
     */
    public PointerSettings()
    {
	// This seven-argument constructor takes no action, so the button is driven by its SELECT type
	// and not by an action object.
	super(TOOL_NAME, BUNDLE_NAME, TOOLTIP, TOOL_ICON, EVENT_KEY, HELP_KEY, BUTTON_TYPE);
    }

    /** The pointer settings object is never selected. */
    @Override
    public boolean isSelected()
    {
	// Fixed false, so any selection state that the superclass records for this button is ignored
	// by callers of this method.
	return false;
    }
    
    /** 
     * The pointer settings object will never expect to create an item. 
     */
    @Override
    public boolean isExpectingToCreate() { return false; }
   
}
