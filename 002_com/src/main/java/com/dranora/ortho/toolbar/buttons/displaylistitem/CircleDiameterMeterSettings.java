/*
 * Supplies the toolbar settings for the circle diameter meter and creates CircleDiameterMeasure
 * items from a start point and a drag point. The constructor registers the name, tooltip, icon,
 * help context and select button type. It then defaults the spacing size to the string NaN and
 * loads the tool's stored properties by unique ID. When an item is created, its property set
 * depends on whether the current view is on the scaling layer. The item is updated once those
 * properties are attached.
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
import com.dranora.ortho.overlay.CircleDiameterMeasure;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.toolbar.buttons.ButtonType;

import javax.swing.Icon;

public class CircleDiameterMeterSettings extends MeterToolSettings
{
	private static final OVResourceBundle mResBundle
		= OVResourceBundle.getResourceBundle("com.dranora.ortho.toolbar.buttons.displaylistitem.ResBundle");
	private static final OVImageResourceBundle mImgBundle
		= OVImageResourceBundle.getBundle("com.dranora.ortho.toolbar.buttons.displaylistitem.ResImages");
	
	public static final String TOOL_NAME = "tool_circle_diameter_meter";
	public static final HelpContext HELP_KEY
		= Help.getContextInstance(HelpContextCategoryID.GENERAL_TOOL, HelpContextSectionID.CIRCLE_METER);
	
	private static final String BUNDLE_NAME = mResBundle.getString(TOOL_NAME);
	private static final String TOOLTIP= mResBundle.getString(TOOL_NAME + "_Tooltip");
	private static final Icon TOOL_ICON = mImgBundle.getIcon(TOOL_NAME, 24);
	private static final int EVENT_KEY = -1;
	private static final ButtonType BUTTON_TYPE = ButtonType.SELECT;
	
	
	public CircleDiameterMeterSettings()
	{
		super(TOOL_NAME, BUNDLE_NAME, TOOLTIP, TOOL_ICON, EVENT_KEY, HELP_KEY, BUTTON_TYPE);
		// Spacing size starts as the string NaN and is set before loadProperties, so the stored
		// preferences are applied after this default.
		getProperties().setEntry (ToolProperties.SPACING_SIZE, "NaN");
		getProperties().loadProperties(OVPreferences.getToolProperties(getUniqueID()));
	}
	
	@Override
	public Displayable createDisplayableItem(DrawingModel pad, DPoint startPoint, DPoint dragPoint, String label)
	{
		DisplayListItem circle = new CircleDiameterMeasure(pad, startPoint, dragPoint, label);
		ToolProperties props = new ToolProperties(getProperties(), circle);

        // Reads the layer of the current series' current view, so a current series and view are
        // needed at creation time. On the scaling layer the spacing entry is dropped, and meters
        // are set to true with the SHOW_METERS entry hidden, so that entry is not shown there.
        if(Series.getCurrentSeries().getCurrentView().getLayerID() == DrawingLayerID.SCALING_ID)
        {
            props.removeEntry(ToolProperties.SPACING_SIZE);
            props.setEntry(ToolProperties.SHOW_METERS, "true");
            props.setVisible(ToolProperties.SHOW_METERS, false);
        }
        
		
		circle.setProperties(props);
		// Update runs after setProperties, so the circle sees the layer-dependent set.
		circle.update(null, null);
		
		return circle;
	}
}
