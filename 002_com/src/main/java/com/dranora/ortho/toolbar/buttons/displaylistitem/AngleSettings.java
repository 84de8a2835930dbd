/*
 * Sets up the toolbar settings for the angle tool and builds the angle measurement items that the
 * tool draws. The constructor passes the name, tooltip, 24-pixel icon, help context and select
 * button type to the superclass. It then sets a bisector default and loads the stored tool
 * properties keyed by the unique ID. createDisplayableItem builds a MeasurementAngle from the
 * pointer positions, attaches a ToolProperties made from these settings, and updates the item
 * before returning it.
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
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.overlay.MeasurementAngle;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.toolbar.buttons.ButtonType;

import javax.swing.Icon;

public class AngleSettings extends MeterToolSettings
{
	private static final OVResourceBundle mResBundle
			= OVResourceBundle.getResourceBundle ("com.dranora.ortho.toolbar.buttons.displaylistitem.ResBundle");
	private static final OVImageResourceBundle mImgBundle
			= OVImageResourceBundle.getBundle ("com.dranora.ortho.toolbar.buttons.displaylistitem.ResImages");

	public static final String TOOL_NAME = "tool_angle";
	public static final HelpContext HELP_KEY
			= Help.getContextInstance (HelpContextCategoryID.GENERAL_TOOL, HelpContextSectionID.ANGLE);
	
	private static final String BUNDLE_NAME = mResBundle.getString (TOOL_NAME);
	private static final String TOOLTIP = mResBundle.getString (TOOL_NAME + "_Tooltip");
	private static final Icon TOOL_ICON = mImgBundle.getIcon (TOOL_NAME, 24);
	private static final int EVENT_KEY = -1;
	private static final ButtonType BUTTON_TYPE = ButtonType.SELECT;
	
	
	public AngleSettings()
	{
		super (TOOL_NAME, BUNDLE_NAME, TOOLTIP, TOOL_ICON, EVENT_KEY, HELP_KEY, BUTTON_TYPE);
		// The bisector default is set before the stored preferences are loaded, so any stored
		// value is applied after it.
		getProperties ().setEntry (ToolProperties.SHOW_BISECTOR, "true");

		// getUniqueID is the preference key, so this tool reads its own stored settings.
		getProperties ().loadProperties (OVPreferences.getToolProperties (getUniqueID ()));
	}
	
	@Override
	public Displayable createDisplayableItem (DrawingModel drawingModel,
			DPoint startPoint, DPoint constructionPoint, String label)
	{
		// The construction point is passed twice, so both of those angle positions start at the
		// same place.
		DisplayListItem display = new MeasurementAngle (drawingModel,
				startPoint, constructionPoint, constructionPoint, label);
		ToolProperties toolProperties = new ToolProperties (getProperties (), display);
		display.setProperties (toolProperties);
		// Update runs only after setProperties, so it sees the tool properties attached to the new
		// item.
		display.update (null, null);
		return display;
	}
}
