/*
 * Configures the dot annotation tool. Its name, tooltip and icon come from resource bundles keyed
 * by tool_dot, and saved preferences are loaded into its default properties at construction.
 * createDisplayableItem places an AnnotationDot at the first point and gives it properties derived
 * from the defaults, minus the meters entry.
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
import com.dranora.ortho.overlay.AnnotationDot;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.toolbar.buttons.ButtonType;

import javax.swing.Icon;

public class DotSettings extends DisplayListItemButtonSettings {

    /**
     * Listed ahead of the bundle-derived fields because static fields are initialized in
     * declaration order.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getResourceBundle("com.dranora.ortho.toolbar.buttons.displaylistitem.ResBundle");
    private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle("com.dranora.ortho.toolbar.buttons.displaylistitem.ResImages");

    public static final String TOOL_NAME = "tool_dot";
    public static final HelpContext HELP_KEY = Help.getContextInstance(HelpContextCategoryID.GENERAL_TOOL, HelpContextSectionID.DOT);
    private static final String BUNDLE_NAME = mResBundle.getString(TOOL_NAME);
    private static final String TOOLTIP = mResBundle.getString(TOOL_NAME + "_Tooltip");
    private static final Icon TOOL_ICON = mImgBundle.getIcon(TOOL_NAME, 24);
    private static final int EVENT_KEY = -1;
    private static final ButtonType BUTTON_TYPE = ButtonType.SELECT;

    public DotSettings() {
        super(TOOL_NAME, BUNDLE_NAME, TOOLTIP, TOOL_ICON, EVENT_KEY, HELP_KEY, BUTTON_TYPE);
        // No tool-specific defaults are set before this load, so the properties hold only what the
        // base constructor and the saved preferences supply.
        getProperties().loadProperties(OVPreferences.getToolProperties(getUniqueID()));
    }

    @Override
    public Displayable createDisplayableItem(DrawingModel pad, DPoint point1, DPoint point2, String label) {
        // Only point1 is used; point2 and label are ignored for a dot.
        DisplayListItem displayItem = new AnnotationDot(pad, point1);
        ToolProperties toolProperties = new ToolProperties(getProperties(), displayItem);
        // Removed from the properties built for the item rather than from the tool's defaults, so
        // a SHOW_METERS value loaded from preferences is not attached to the dot.
        toolProperties.removeEntry(ToolProperties.SHOW_METERS);
        displayItem.setProperties(toolProperties);
        displayItem.update(null, null);
        return displayItem;
    }

}
