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
import com.dranora.ortho.overlay.MeasurementVertLine;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.toolbar.buttons.ButtonType;

import javax.swing.Icon;

/**
 * The VertLineMeterSetting is the settings implementation for the Vertical Line meter
 */
public class VertLineMeterSettings extends MeterToolSettings {
    /**
     * Must stay declared above BUNDLE_NAME and TOOLTIP. Static fields initialize in textual order,
     * so moving it below them would leave it null when they read it.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle
							.getResourceBundle("com.dranora.ortho.toolbar.buttons.displaylistitem.ResBundle");
    private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle
							.getBundle("com.dranora.ortho.toolbar.buttons.displaylistitem.ResImages");
							  
    public static final String TOOL_NAME = "tool_vertline_meter";
    
    public static final HelpContext HELP_KEY = Help.getContextInstance(
                                                      HelpContextCategoryID.GENERAL_TOOL,
                                                      HelpContextSectionID.VERTLINE_METER);

    /**
     * The keys are TOOL_NAME and TOOL_NAME plus "_Tooltip", here "tool_vertline_meter_Tooltip".
     * Both must exist in the bundle.
     */
    private static final String BUNDLE_NAME = mResBundle.getString(TOOL_NAME);
    private static final String TOOLTIP = mResBundle.getString(TOOL_NAME + "_Tooltip");
    private static final Icon TOOL_ICON = mImgBundle.getIcon(TOOL_NAME, 24);
    private static final int EVENT_KEY = -1;
    private static final ButtonType BUTTON_TYPE = ButtonType.SELECT;
    
    
    /**
     * The constructor.
     */
    public VertLineMeterSettings()
    {
        super(TOOL_NAME, BUNDLE_NAME, TOOLTIP, TOOL_ICON, EVENT_KEY, HELP_KEY, BUTTON_TYPE);
	// Saved preferences are looked up by this object's unique ID and loaded into the shared
	// properties that every new line is built from.
	getProperties().loadProperties(OVPreferences.getToolProperties(getUniqueID()));
    }
    
    /**
     * Creates a new MeasurementVertLine object, attaches a ToolProperties object
     * to it for its properties and updates it.
     *
     * @param pad the drawing pad the created object is being drawn on
     * @param prevPoint the starting point of the object
     * @param point the ending (current) point of the object
     * @param toolTip the tooltip of the created object
     */
    @Override
    public Displayable createDisplayableItem(DrawingModel pad, DPoint prevPoint, DPoint point, String toolTip)
    {
	    DisplayListItem display = new MeasurementVertLine(pad, prevPoint, point, toolTip, true);
	    // Each created line gets its own ToolProperties wrapping the tool's shared properties.
	    ToolProperties properties = new ToolProperties(getProperties(), display);

	    display.setProperties(properties);

	    // Called only after setProperties, so the first update already sees the attached
	    // properties.
	    display.update(null, null);

	    return display;
    }
}
