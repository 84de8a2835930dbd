/*
 * Configures the Cobb angle toolbar tool. Static fields load its display name, tooltip and
 * 24-pixel icon from resource bundles, all keyed by the tool name. The constructor loads saved
 * preferences over the meter defaults. createDisplayableItem builds a CobbAngleTool from two
 * points and gives it properties derived from the tool's own.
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
import com.dranora.ortho.overlay.CobbAngleTool;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.toolbar.buttons.ButtonType;

import javax.swing.Icon;

public class CobbAngleSettings extends MeterToolSettings {

    /**
     * Declared before the fields that read from it, because static fields initialize in textual
     * order and BUNDLE_NAME and TOOLTIP would otherwise see a null bundle.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getResourceBundle("com.dranora.ortho.toolbar.buttons.displaylistitem.ResBundle");
    private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle("com.dranora.ortho.toolbar.buttons.displaylistitem.ResImages");

    public static final String TOOL_NAME = "tool_cobb_angle";
    public static final HelpContext HELP_KEY = Help.getContextInstance(HelpContextCategoryID.GENERAL_TOOL, HelpContextSectionID.SMALL_ANGLE);
    private static final String BUNDLE_NAME = mResBundle.getString(TOOL_NAME);
    private static final String TOOLTIP = mResBundle.getString(TOOL_NAME + "_Tooltip");
    private static final Icon TOOL_ICON = mImgBundle.getIcon(TOOL_NAME, 24);
    private static final int EVENT_KEY = -1;
    private static final ButtonType BUTTON_TYPE = ButtonType.SELECT;

    public CobbAngleSettings() {
        super(TOOL_NAME, BUNDLE_NAME, TOOLTIP, TOOL_ICON, EVENT_KEY, HELP_KEY, BUTTON_TYPE);
        // Runs after the superclass constructors have set the LABEL and SHOW_METERS defaults, so
        // values saved for this tool's unique ID replace them.
        getProperties().loadProperties(OVPreferences.getToolProperties(getUniqueID()));
    }

    @Override
    public Displayable createDisplayableItem(DrawingModel pad, DPoint point1, DPoint point2, String label) {
        // Only two points come from the caller; the last three point arguments all start at
        // point2.
        DisplayListItem displayItem = new CobbAngleTool(pad, point1, point2, point2, point2, label);
        displayItem.setProperties(new ToolProperties(getProperties(), displayItem));
        // Called only after setProperties, so the update works with the properties just attached.
        displayItem.update(null, null);
        return displayItem;
    }

}
