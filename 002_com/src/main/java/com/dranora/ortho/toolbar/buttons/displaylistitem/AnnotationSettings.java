/*
 * Configures the text annotation tool on the toolbar and creates the text items it places on a
 * drawing. The constructor hands the tool name, tooltip, icon, help context and select button type
 * to the superclass. It then sets label, font and colour defaults and loads the stored properties
 * for the tool's unique ID. createDisplayableItem places an AnnotationText at the construction
 * point with the given label, trims its property set and updates it.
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
import com.dranora.ortho.overlay.AnnotationText;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.toolbar.buttons.ButtonType;

import javax.swing.Icon;

public class AnnotationSettings extends DisplayListItemButtonSettings
{
	private static final OVResourceBundle mResBundle
		= OVResourceBundle.getResourceBundle ("com.dranora.ortho.toolbar.buttons.displaylistitem.ResBundle");
	private static final OVImageResourceBundle mImgBundle
		= OVImageResourceBundle.getBundle ("com.dranora.ortho.toolbar.buttons.displaylistitem.ResImages");
	
	public static final String TOOL_NAME = "tool_annotation";
	public static final HelpContext HELP_KEY
		= Help.getContextInstance (HelpContextCategoryID.GENERAL_TOOL, HelpContextSectionID.ANNOTATION);
	
	private static final String BUNDLE_NAME = mResBundle.getString (TOOL_NAME);
	private static final String TOOLTIP = mResBundle.getString (TOOL_NAME + "_Tooltip");
	private static final Icon TOOL_ICON = mImgBundle.getIcon (TOOL_NAME, 24);
	private static final int EVENT_KEY = -1;
	private static final ButtonType BUTTON_TYPE = ButtonType.SELECT;
	private static final String TOOL_DEFAULT_LABEL = "";
	
	public AnnotationSettings()
	{
		super (TOOL_NAME, BUNDLE_NAME, TOOLTIP, TOOL_ICON, EVENT_KEY, HELP_KEY, BUTTON_TYPE);
		
		// Label, font and colour defaults are set ahead of loadProperties, so the stored
		// preferences are applied after them.
		getProperties ().setEntry (ToolProperties.LABEL, TOOL_DEFAULT_LABEL);
		getProperties ().setEntry (ToolProperties.FONT, FontType.NORMAL_14);
		getProperties ().setEntry (ToolProperties.COLOUR, Colour.DEFAULT);
		getProperties ().loadProperties (OVPreferences.getToolProperties (getUniqueID ()));
	}
	
	@Override
	public Displayable createDisplayableItem (DrawingModel drawingModel, DPoint startPoint,
			DPoint constructionPoint, String label)
	{
		DisplayListItem text = new AnnotationText (drawingModel, constructionPoint, label);
		ToolProperties props = new ToolProperties (getProperties (), text);
		// SHOW_METERS is removed from the new text item's property set before that set is
		// attached, so the entry is not part of what the annotation carries.
		props.removeEntry (ToolProperties.SHOW_METERS);
		text.setProperties (props);
		
		// Update follows setProperties, so the text item is refreshed with its final property set.
		text.update (null, null);
		return text;
	}
}
