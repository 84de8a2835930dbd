/*
 * Gives the toolbar settings for the circle meter tool and creates MeasurementCircle items from
 * the start point, the construction point (passed twice) and the label. The constructor registers
 * the tool's name, tooltip, icon, help context and select button type. It then defaults spacing
 * size to the string NaN and loads the stored properties by unique ID. Item creation adjusts the
 * property set when the current view is on the scaling layer, then attaches it and updates the
 * circle.
 */
package com.dranora.ortho.toolbar.buttons.displaylistitem;

import com.dranora.display.api.Displayable;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.overlay.MeasurementCircle;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.toolbar.buttons.ButtonType;

import javax.swing.Icon;

public class CircleMeterSettings extends MeterToolSettings
{
	private static final OVResourceBundle mResBundle
		= OVResourceBundle.getResourceBundle ("com.dranora.ortho.toolbar.buttons.displaylistitem.ResBundle");
	private static final OVImageResourceBundle mImgBundle 
		= OVImageResourceBundle.getBundle ("com.dranora.ortho.toolbar.buttons.displaylistitem.ResImages");
	
	public static final String TOOL_NAME = "tool_circle_meter";
	public static final HelpContext HELP_KEY
		= Help.getContextInstance (HelpContextCategoryID.GENERAL_TOOL, HelpContextSectionID.CIRCLE_METER);
	
	private static final String BUNDLE_NAME = mResBundle.getString (TOOL_NAME);
	private static final String TOOLTIP = mResBundle.getString (TOOL_NAME + "_Tooltip");
	private static final Icon TOOL_ICON = mImgBundle.getIcon (TOOL_NAME, 24);
	private static final int EVENT_KEY = -1;
	private static final ButtonType BUTTON_TYPE = ButtonType.SELECT;
	
	
	public CircleMeterSettings()
	{
		super (TOOL_NAME, BUNDLE_NAME, TOOLTIP, TOOL_ICON, EVENT_KEY, HELP_KEY, BUTTON_TYPE);
		// This default precedes loadProperties, so any stored spacing value is applied after it.
		getProperties ().setEntry (ToolProperties.SPACING_SIZE, "NaN");
		getProperties ().loadProperties (OVPreferences.getToolProperties (getUniqueID ()));
	}

	@Override
	public Displayable createDisplayableItem (DrawingModel pad, DPoint startPoint, 
		DPoint constructionPoint, String label)
	{
		DisplayListItem circle = new MeasurementCircle (pad, startPoint, 
			constructionPoint, constructionPoint, label);
		ToolProperties props = new ToolProperties (getProperties (), circle);

        // On the scaling layer the item loses its spacing entry and has SHOW_METERS set to true
        // and hidden. On any other layer the property set is attached as built. The check needs a
        // current series and view when the item is created.
        if(Series.getCurrentSeries().getCurrentView().getLayerID() == DrawingLayerID.SCALING_ID)
        {
            props.removeEntry(ToolProperties.SPACING_SIZE);
            props.setEntry(ToolProperties.SHOW_METERS, "true");
            props.setVisible(ToolProperties.SHOW_METERS, false);
        }

		circle.setProperties (props);
		// Update runs after setProperties, so the circle is refreshed with the adjusted set.
		circle.update (null, null);
		return circle;
	}
}
