/*
 * Defines the toolbar button for the multi-angle measuring tool. Its label, tooltip and 24-pixel
 * icon come from shared bundles keyed by TOOL_NAME. The constructor builds the tool's default
 * properties and then loads its saved preferences. createDisplayableItem turns two clicked points
 * into a MultiAngle overlay whose properties are copied from those defaults.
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
import com.dranora.ortho.overlay.MultiAngle;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.toolbar.buttons.ButtonType;

import javax.swing.Icon;

public class MultiAngleSettings extends MeterToolSettings
{
	private static final OVResourceBundle mResBundle = OVResourceBundle.getResourceBundle(
			"com.dranora.ortho.toolbar.buttons.displaylistitem.ResBundle");
	private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle(
			"com.dranora.ortho.toolbar.buttons.displaylistitem.ResImages");
	/**
	 * TOOL_NAME is the lookup key for all three resources: the plain name, the name with
	 * "_Tooltip" appended (e.g. "tool_multi_angle_Tooltip"), and the icon.
	 */
	public static final String TOOL_NAME = "tool_multi_angle";
	public static final HelpContext HELP_KEY = Help.getContextInstance(
			HelpContextCategoryID.GENERAL_TOOL, HelpContextSectionID.MULTI_ANGLE);

	private static final String BUNDLE_NAME = mResBundle.getString(TOOL_NAME);
	private static final String TOOLTIP = mResBundle.getString(TOOL_NAME + "_Tooltip");
	private static final Icon TOOL_ICON = mImgBundle.getIcon(TOOL_NAME, 24);
	private static final int EVENT_KEY = -1;
	private static final ButtonType BUTTON_TYPE = ButtonType.SELECT;

	public MultiAngleSettings()
	{
		super(TOOL_NAME, BUNDLE_NAME, TOOLTIP, TOOL_ICON, EVENT_KEY, HELP_KEY, BUTTON_TYPE);
		// Included angle defaults to off, and the stored tool preferences are loaded only
		// afterwards, on top of that default.
		getProperties().setEntry(ToolProperties.INCLUDED_ANGLE, "false");
		getProperties().loadProperties(OVPreferences.getToolProperties(getUniqueID()));
	}

	@Override
	public Displayable createDisplayableItem(
			DrawingModel drawingModel, DPoint prevPoint, DPoint point, String editString)
	{
		DisplayListItem display = new MultiAngle(drawingModel, prevPoint, point, editString);
		// This constructor copies the tool defaults for the new item, then forces the item
		// unlocked and shown and hides its show flag.
		ToolProperties properties = new ToolProperties(getProperties(), display);
		display.setProperties(properties);
		// Passing nulls makes the new item apply its freshly set properties at once.
		display.update(null, null); // force update of properties
		return display;
	}

	@Override
	public int getCursorType(boolean mouseInView, int x, int y)
	{
		// The same cursor type is returned whatever the mouse position, in view or not.
		return 7;
	}
}
