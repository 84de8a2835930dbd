/*
 * Holds the toolbar settings for the pointer annotation tool and creates the curved pointer items
 * it places. The constructor passes the resource-derived name, tooltip, icon, help context and
 * select button type to the superclass. It then fills in label, font, colour and curve defaults
 * and loads the stored properties under the tool's unique ID. createDisplayableItem builds a
 * CurvedPointerAnnotationTool between the start and construction points, then attaches a
 * ToolProperties made from these settings before updating it.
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

public class AnnotationPointerSettings extends DisplayListItemButtonSettings
{
	private static final OVResourceBundle mResBundle
		= OVResourceBundle.getResourceBundle ("com.dranora.ortho.toolbar.buttons.displaylistitem.ResBundle");
	private static final OVImageResourceBundle mImgBundle
		= OVImageResourceBundle.getBundle ("com.dranora.ortho.toolbar.buttons.displaylistitem.ResImages");
	
	public static final String TOOL_NAME = "tool_annotation_pointer";
	public static final HelpContext HELP_KEY
		= Help.getContextInstance (HelpContextCategoryID.GENERAL_TOOL, HelpContextSectionID.POINTER_ANNOTATION);
	
	private static final String BUNDLE_NAME = mResBundle.getString (TOOL_NAME);
	private static final String TOOLTIP = mResBundle.getString (TOOL_NAME + "_Tooltip");
	private static final Icon TOOL_ICON = mImgBundle.getIcon (TOOL_NAME, 24);
	private static final int EVENT_KEY = -1;
	private static final ButtonType BUTTON_TYPE = ButtonType.SELECT;
	/**
	 * The default label text comes from the resource bundle under the tool name plus
	 * _default_label, so it follows the bundle's language.
	 */
	private static final String TOOL_DEFAULT_LABEL 
		= mResBundle.getString (TOOL_NAME + "_default_label");
	
	
	public AnnotationPointerSettings()
	{
		super (TOOL_NAME, BUNDLE_NAME, TOOLTIP, TOOL_ICON, EVENT_KEY, HELP_KEY, BUTTON_TYPE);
		
		getProperties ().setEntry (ToolProperties.LABEL,  TOOL_DEFAULT_LABEL);
		getProperties ().setEntry (ToolProperties.FONT,   FontType.NORMAL_14);
		getProperties ().setEntry (ToolProperties.COLOUR, Colour.DEFAULT);
		// CURVE is first added as an entry, and then setEntry gives it the string value false. The
		// tool therefore starts with curve set to false before the stored preferences are loaded
		// on the next call.
		getProperties ().addEntry (ToolProperties.CURVE,  true);
		getProperties ().setEntry (ToolProperties.CURVE, "false");
		
		getProperties ().loadProperties (OVPreferences.getToolProperties (getUniqueID ()));
	}
	
	@Override
	public Displayable createDisplayableItem (DrawingModel drawingModel, DPoint startPoint,
          DPoint constructionPoint, String label)
	{
		DisplayListItem pointer = new CurvedPointerAnnotationTool(drawingModel,
				startPoint, constructionPoint);
		
		ToolProperties props = new ToolProperties (getProperties (), pointer);
		pointer.setProperties (props);
		// Update is called after the properties are attached, so the new pointer is refreshed with
		// them before it is returned.
		pointer.update (null, null);
		return pointer;
	}
}
