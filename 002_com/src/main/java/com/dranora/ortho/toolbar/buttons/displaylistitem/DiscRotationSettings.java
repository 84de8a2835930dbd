/*
 * Configures the disc rotation toolbar tool. Its name, tooltip and 24-pixel icon are looked up
 * under tool_disc_rotation, and saved preferences are loaded over the meter defaults at
 * construction. createDisplayableItem builds a CircleRotationMeasure from a position and an angle
 * point and attaches properties derived from the tool's defaults.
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
import com.dranora.ortho.overlay.CircleRotationMeasure;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.toolbar.buttons.ButtonType;

import javax.swing.Icon;

public class DiscRotationSettings extends MeterToolSettings {

    /**
     * Must stay above BUNDLE_NAME and TOOLTIP, since static initializers run top to bottom and
     * those lookups need the bundle already assigned.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getResourceBundle("com.dranora.ortho.toolbar.buttons.displaylistitem.ResBundle");
    private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle("com.dranora.ortho.toolbar.buttons.displaylistitem.ResImages");
    public static final String TOOL_NAME = "tool_disc_rotation";
    public static final HelpContext HELP_KEY = Help.getContextInstance(HelpContextCategoryID.GENERAL_TOOL, HelpContextSectionID.DISC_ROTATION);
    private static final String BUNDLE_NAME = mResBundle.getString(TOOL_NAME);
    private static final String TOOLTIP = mResBundle.getString(TOOL_NAME + "_Tooltip");
    private static final Icon TOOL_ICON = mImgBundle.getIcon(TOOL_NAME, 24);
    private static final int EVENT_KEY = -1;
    private static final ButtonType BUTTON_TYPE = ButtonType.SELECT;

    public DiscRotationSettings() {
        super(TOOL_NAME, BUNDLE_NAME, TOOLTIP, TOOL_ICON, EVENT_KEY, HELP_KEY, BUTTON_TYPE);
        // Comes after the MeterToolSettings defaults are in place, so any value saved under this
        // tool's unique ID overrides them.
        getProperties().loadProperties(OVPreferences.getToolProperties(getUniqueID()));
    }

    @Override
    public Displayable createDisplayableItem(DrawingModel pad, DPoint position, DPoint angle, String whatMeasure) {
        // The angle point supplies both the third and fourth arguments, so those two points
        // coincide when the measure is created.
        DisplayListItem displayItem = new CircleRotationMeasure(pad, position, angle, angle, whatMeasure);
        displayItem.setProperties(new ToolProperties(getProperties(), displayItem));
        // The update follows setProperties so that it sees the item's attached properties.
        displayItem.update(null, null);
        return displayItem;
    }

}
