/*
 * Configures the line meter tool, which creates MeasurementLine items. The MeterToolSettings
 * defaults and the end bar default are set before saved preferences load. When an item is created,
 * its properties come from the tool defaults. If the current view is on the scaling layer, the
 * meters entry is also forced on and marked not visible.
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
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.overlay.MeasurementLine;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.toolbar.buttons.ButtonType;

import javax.swing.Icon;

public class LineMeterSettings extends MeterToolSettings {

    /**
     * Placed before the fields that read from it, as static fields are assigned in the order they
     * appear.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getResourceBundle("com.dranora.ortho.toolbar.buttons.displaylistitem.ResBundle");
    private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle("com.dranora.ortho.toolbar.buttons.displaylistitem.ResImages");
    public static final String TOOL_NAME = "tool_line_meter";
    public static final HelpContext HELP_KEY = Help.getContextInstance(HelpContextCategoryID.GENERAL_TOOL, HelpContextSectionID.LINE_METER);
    private static final String BUNDLE_NAME = mResBundle.getString(TOOL_NAME);
    private static final String TOOLTIP = mResBundle.getString(TOOL_NAME + "_Tooltip");
    private static final Icon TOOL_ICON = mImgBundle.getIcon(TOOL_NAME, 24);
    private static final int EVENT_KEY = -1;
    private static final ButtonType BUTTON_TYPE = ButtonType.SELECT;

    public LineMeterSettings() {
        super(TOOL_NAME, BUNDLE_NAME, TOOLTIP, TOOL_ICON, EVENT_KEY, HELP_KEY, BUTTON_TYPE);
        // Set after the superclass defaults and before the preference load, so a saved
        // SHOW_ENDBARS value wins.
        getProperties().setEntry(ToolProperties.SHOW_ENDBARS, "false");
        getProperties().loadProperties(OVPreferences.getToolProperties(getUniqueID()));
    }

    @Override
    public Displayable createDisplayableItem(DrawingModel pad, DPoint point1, DPoint point2, String label) {
        DisplayListItem displayItem = new MeasurementLine(pad, point1, point2, label, true);
        ToolProperties toolProperties = new ToolProperties(getProperties(), displayItem);
        // Checks the layer of the current series' current view each time an item is created. When
        // it is DrawingLayerID.SCALING_ID, the item's SHOW_METERS entry becomes true and
        // setVisible marks that entry as not visible.
        if (Series.getCurrentSeries().getCurrentView().getLayerID() == DrawingLayerID.SCALING_ID) {
            toolProperties.setEntry(ToolProperties.SHOW_METERS, "true");
            toolProperties.setVisible(ToolProperties.SHOW_METERS, false);
        }
        // Attached only after the scaling adjustment, so the item receives the adjusted entries.
        displayItem.setProperties(toolProperties);
        displayItem.update(null, null);
        return displayItem;
    }

}
