/*
 * Defines the toolbar button for the total-length measuring tool. Name, tooltip and icon are
 * resolved once from shared bundles through TOOL_NAME. The constructor loads the saved preferences
 * for this tool's unique ID into its default properties. createDisplayableItem makes a TotalLength
 * overlay from the previous and current points and attaches a fresh copy of those defaults.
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
import com.dranora.ortho.overlay.TotalLength;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.toolbar.buttons.ButtonType;

import javax.swing.Icon;

public class TotalLengthSettings extends MeterToolSettings
{
	private static final OVResourceBundle mResBundle = OVResourceBundle.getResourceBundle(
			"com.dranora.ortho.toolbar.buttons.displaylistitem.ResBundle");
	private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle(
			"com.dranora.ortho.toolbar.buttons.displaylistitem.ResImages");
	/**
	 * Serves as the key for the display name, for the tooltip with "_Tooltip" appended, and for
	 * the 24-pixel icon.
	 */
	public static final String TOOL_NAME = "tool_total_length";
	public static final HelpContext HELP_KEY = Help.getContextInstance(
			HelpContextCategoryID.GENERAL_TOOL, HelpContextSectionID.TOTAL_LENGTH);

	private static final String BUNDLE_NAME = mResBundle.getString(TOOL_NAME);
	private static final String TOOLTIP = mResBundle.getString(TOOL_NAME + "_Tooltip");
	private static final Icon TOOL_ICON = mImgBundle.getIcon(TOOL_NAME, 24);
	private static final int EVENT_KEY = -1;
	private static final ButtonType BUTTON_TYPE = ButtonType.SELECT;

	public TotalLengthSettings()
	{
		super(TOOL_NAME, BUNDLE_NAME, TOOLTIP, TOOL_ICON, EVENT_KEY, HELP_KEY, BUTTON_TYPE);
		// No tool-specific defaults are set first, so everything beyond the inherited defaults
		// comes from the saved preferences.
		getProperties().loadProperties(OVPreferences.getToolProperties(getUniqueID()));
	}

	@Override
	public Displayable createDisplayableItem(
			DrawingModel pad, DPoint prevPoint, DPoint currentPoint, String editString)
	{
		DisplayListItem display = new TotalLength(pad, prevPoint, currentPoint, editString);
		// Each item gets its own properties built from the tool defaults, set unlocked and shown
		// with the show flag hidden.
		ToolProperties properties = new ToolProperties(getProperties(), display);
		display.setProperties(properties);
		// The null update makes the new overlay take on these properties before it is returned.
		display.update(null, null); // force update of properties
		return display;
	}

	@Override
	public int getCursorType(boolean mouseInView, int x, int y)
	{
		// One constant cursor type, regardless of where the mouse is.
		return 7;
	}
}
