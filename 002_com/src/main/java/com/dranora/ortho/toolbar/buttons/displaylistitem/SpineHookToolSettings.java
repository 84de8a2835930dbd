/*
 * Defines the toolbar button for the spinal-hook annotation, a curved pointer drawn between two
 * points. The constructor sets a default label, font, colour and curve flag, then loads the saved
 * tool preferences over them. createDisplayableItem builds a CurvedPointerAnnotationTool from the
 * previous and current points. That item gets a per-item copy of the defaults, which also makes it
 * unlocked and shown.
 */
package com.dranora.ortho.toolbar.buttons.displaylistitem;

import com.dranora.display.api.Displayable;
import com.dranora.display.api.DrawingModel;
import com.dranora.env.typelists.Colour;
import com.dranora.env.typelists.FontType;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.CurvedPointerAnnotationTool;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.toolbar.buttons.ButtonType;

import javax.swing.Icon;

/**
 * Unlike the measuring tools, this extends DisplayListItemButtonSettings directly.
 */
public class SpineHookToolSettings extends DisplayListItemButtonSettings
{
	private static final OVResourceBundle mResBundle = OVResourceBundle.getResourceBundle(
			"com.dranora.ortho.toolbar.buttons.displaylistitem.ResBundle");
	private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle(
			"com.dranora.ortho.toolbar.buttons.displaylistitem.ResImages");
	public static final String TOOL_NAME = "tool_spine_hook";
	public static final HelpContext HELP_KEY = Help.getContextInstance(
			HelpContextCategoryID.GENERAL_TOOL, HelpContextSectionID.SPINAL_HOOK);

	private static final String BUNDLE_NAME = mResBundle.getString(TOOL_NAME);
	private static final String TOOLTIP = mResBundle.getString(TOOL_NAME + "_Tooltip");
	private static final Icon TOOL_ICON = mImgBundle.getIcon(TOOL_NAME, 24);
	private static final int EVENT_KEY = -1;
	private static final ButtonType BUTTON_TYPE = ButtonType.SELECT;

	/**
	 * The default label text is read from the bundle under TOOL_NAME plus "_default_label".
	 */
	private static final String TOOL_DEFAULT_LABEL = mResBundle.getString(TOOL_NAME
			+ "_default_label"); // $NON-NLS-1$

	public SpineHookToolSettings()
	{
		super(TOOL_NAME, BUNDLE_NAME, TOOLTIP, TOOL_ICON, EVENT_KEY, HELP_KEY, BUTTON_TYPE);
		getProperties().setEntry(ToolProperties.LABEL, TOOL_DEFAULT_LABEL);
		getProperties().setEntry(ToolProperties.FONT, FontType.NORMAL_14);
		getProperties().setEntry(ToolProperties.COLOUR, Colour.DEFAULT);
		// Registers the curve entry on the defaults before its value is set to "true" on the next
		// line.
		getProperties().addEntry(ToolProperties.CURVE, true);
		getProperties().setEntry(ToolProperties.CURVE, "true");
		// Loaded after the defaults above, so saved user choices are applied last.
		getProperties().loadProperties(OVPreferences.getToolProperties(getUniqueID()));
	}

	@Override
	public Displayable createDisplayableItem(
			DrawingModel drawingModel, DPoint prevPoint, DPoint point, String editString)
	{
		// Built only from the two points; the edit string is not passed to this item.
		DisplayListItem display = new CurvedPointerAnnotationTool(drawingModel, prevPoint, point);
		ToolProperties properties = new ToolProperties(getProperties(), display);
		display.setProperties(properties);
		// Null arguments make the item pick up its new properties immediately.
		display.update(null, null); // force update of properties
		return display;
	}
}
