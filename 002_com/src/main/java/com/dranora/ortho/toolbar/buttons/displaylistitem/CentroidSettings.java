/*
 * Provides the toolbar settings for the centroid tool and creates centroid items when the tool is
 * used. The constructor supplies the name, tooltip, icon, help context and select button type to
 * the superclass. It then loads the stored properties for the tool's unique ID and sets no
 * defaults of its own. createDisplayableItem builds a Centroid from the start point and the
 * construction point, which is passed twice. It hides the lock entry on the new item's properties
 * and then updates the item.
 */
package com.dranora.ortho.toolbar.buttons.displaylistitem;

import com.dranora.display.api.Displayable;
import com.dranora.display.api.DrawingModel;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Centroid;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.toolbar.buttons.ButtonType;

import javax.swing.Icon;

public class CentroidSettings extends DisplayListItemButtonSettings
{
	private static final OVResourceBundle mResBundle
		= OVResourceBundle.getResourceBundle ("com.dranora.ortho.toolbar.buttons.displaylistitem.ResBundle");
	private static final OVImageResourceBundle mImgBundle
		= OVImageResourceBundle.getBundle ("com.dranora.ortho.toolbar.buttons.displaylistitem.ResImages");
	
	public static final String TOOL_NAME = "tool_centroid";
	public static final HelpContext HELP_KEY
		= Help.getContextInstance(HelpContextCategoryID.GENERAL_TOOL, HelpContextSectionID.CENTROID);
	
	private static final String BUNDLE_NAME = mResBundle.getString (TOOL_NAME);
	private static final String TOOLTIP = mResBundle.getString (TOOL_NAME + "_Tooltip");
	private static final Icon TOOL_ICON = mImgBundle.getIcon (TOOL_NAME, 24);
	private static final int EVENT_KEY = -1;
	private static final ButtonType BUTTON_TYPE = ButtonType.SELECT;
	
	
	public CentroidSettings()
	{
		super (TOOL_NAME, BUNDLE_NAME, TOOLTIP, TOOL_ICON, EVENT_KEY, HELP_KEY, BUTTON_TYPE);
		getProperties ().loadProperties (OVPreferences.getToolProperties (getUniqueID ()));
	}

	@Override
	public Displayable createDisplayableItem (DrawingModel drawingModel, DPoint startPoint, 
		DPoint constructionPoint, String label)
	{
		DisplayListItem centroid = new Centroid (drawingModel, startPoint, constructionPoint, constructionPoint);
		ToolProperties props = new ToolProperties (getProperties (), centroid);
		// The lock entry is hidden on this item's property set before the set is attached, so the
		// change is already in place when update runs.
		props.setVisible (ToolProperties.ENTRY_KEY_LOCK, false, false);
		centroid.setProperties (props);
		// Update comes only after setProperties, so the centroid is refreshed with the adjusted
		// set.
		centroid.update (null, null);
        return centroid;
	}
}
