/*
 * Defines the toolbar button for the quick-scale tool, which measures a scaling marker found
 * automatically around the clicked point. createDisplayableItem runs a QuickScaleMeasure search.
 * If a marker is found, it builds an AutoMarkerMeasure between the marker's two widest edge
 * points. If not, it returns null, and getCreationFailedMessage supplies the warning text for that
 * case.
 */
package com.dranora.ortho.toolbar.buttons.displaylistitem;

import com.dranora.display.api.Displayable;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.AutoMarkerMeasure;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.overlay.QuickScaleMeasure;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.toolbar.buttons.ButtonType;
import com.dranora.util.DebugUtils;

import javax.swing.Icon;

public class QuickScaleSettings extends MeterToolSettings
{
	private static final OVResourceBundle mResBundle = OVResourceBundle.getResourceBundle(
			"com.dranora.ortho.toolbar.buttons.displaylistitem.ResBundle");
	private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle(
			"com.dranora.ortho.toolbar.buttons.displaylistitem.ResImages");
	public static final String TOOL_NAME = "tool_quickScale";
	public static final HelpContext HELP_KEY = Help.getContextInstance(
			HelpContextCategoryID.GENERAL_TOOL, HelpContextSectionID.QUICK_SCALE);

	private static final String BUNDLE_NAME = mResBundle.getString(TOOL_NAME);
	private static final String TOOLTIP = mResBundle.getString(TOOL_NAME + "_Tooltip");
	private static final Icon TOOL_ICON = mImgBundle.getIcon(TOOL_NAME, 24);
	private static final int EVENT_KEY = -1;
	private static final ButtonType BUTTON_TYPE = ButtonType.SELECT;

	public QuickScaleSettings()
	{
		super(TOOL_NAME, BUNDLE_NAME, TOOLTIP, TOOL_ICON, EVENT_KEY, HELP_KEY, BUTTON_TYPE);
		getProperties().loadProperties(OVPreferences.getToolProperties(getUniqueID()));
	}

	@Override
	public Displayable createDisplayableItem(
			DrawingModel drawingModel, DPoint prevPoint, DPoint point, String editString)
	{
		// Stays null when no marker is found, so the caller gets null rather than an item.
		DisplayListItem display = null;
		// locate scaling marker
		QuickScaleMeasure markerFinder = new QuickScaleMeasure(drawingModel, point);
		if(markerFinder.hasFoundMarker())
		{
			// Index 0 and 1 become the two end points of the measure.
			UPoint[] maxEdgePoints = markerFinder.getMaxEdgeSpread();
			// Without the detection debug signature, the finder is disposed and null is passed on.
			// With it active, the live finder is handed to the measure.
			if(!DebugUtils.isSignatureActive(DranoRaDebugControl.QUICK_SCALE_DETECTION))
			{
				markerFinder.dispose();
				markerFinder = null; // once used clear instance
			}
			display = new AutoMarkerMeasure(drawingModel, maxEdgePoints[0], maxEdgePoints[1],
					editString, markerFinder);
			// create properties and load default values
			ToolProperties properties = new ToolProperties(getProperties(), display);
			// When the current view is on the scaling layer, the item is forced visible with its
			// measurements shown. The meters toggle is hidden so it cannot be switched off there.
			if(Series.getCurrentSeries().getCurrentView().getLayerID()
					== DrawingLayerID.SCALING_ID)
			{
				// These entries go to the item's own properties, whose load flag was never set, so
				// they are not written back to tool preferences.
				properties.setEntry(ToolProperties.ENTRY_KEY_SHOW, "true");
				properties.setEntry(ToolProperties.SHOW_METERS, "true");
				properties.setVisible(ToolProperties.SHOW_METERS, false);
			}
			display.setProperties(properties);
			// Forces the item to apply the properties just set.
			display.update(null, null); // force update of properties
		}
		return display;
	}

	@Override
	public String getCreationFailedMessage()
	{
		// The text comes from the same bundle as the tool's name and tooltip.
		return mResBundle.getString("quick_scale_warning_message");
	}
}
