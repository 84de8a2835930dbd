/*
 * Configures the plain line tool, which creates ConstructionLine items between two points. The
 * constructor sets end bar and segment defaults, then calls the inherited loadProperties. That
 * call applies the preferences fetched by the base constructor instead of reading them again.
 * Created lines get properties derived from the tool defaults, with the meters entry removed.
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
import com.dranora.ortho.overlay.ConstructionLine;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.toolbar.buttons.ButtonType;

import javax.swing.Icon;

public class LineSettings extends DisplayListItemButtonSettings {

    /**
     * Needs to precede BUNDLE_NAME and TOOLTIP, since those static fields are computed in
     * declaration order.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getResourceBundle("com.dranora.ortho.toolbar.buttons.displaylistitem.ResBundle");
    private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle("com.dranora.ortho.toolbar.buttons.displaylistitem.ResImages");

    public static final String TOOL_NAME = "tool_line";
    public static final HelpContext HELP_KEY = Help.getContextInstance(HelpContextCategoryID.GENERAL_TOOL, HelpContextSectionID.LINE);
    private static final String BUNDLE_NAME = mResBundle.getString(TOOL_NAME);
    private static final String TOOLTIP = mResBundle.getString(TOOL_NAME + "_Tooltip");
    private static final Icon TOOL_ICON = mImgBundle.getIcon(TOOL_NAME, 24);
    private static final int EVENT_KEY = -1;
    private static final ButtonType BUTTON_TYPE = ButtonType.SELECT;

    public LineSettings() {
        super(TOOL_NAME, BUNDLE_NAME, TOOLTIP, TOOL_ICON, EVENT_KEY, HELP_KEY, BUTTON_TYPE);
        getProperties().setEntry(ToolProperties.SHOW_ENDBARS, "false"); // default value here. If value is loaded from prefs, it can be something else.
        getProperties().setEntry(ToolProperties.NO_SEGMENTS, "1"); // default value here. If value is loaded from prefs, it can be something else.
        // Must follow the two setEntry calls so that saved values override the defaults and not
        // the reverse.
        loadProperties();
    }

    @Override
    public Displayable createDisplayableItem(DrawingModel pad, DPoint point1, DPoint point2, String label) {
        // The label argument is not passed on, so construction lines carry no caller-supplied
        // label.
        DisplayListItem displayItem = new ConstructionLine(pad, point1, point2);
        ToolProperties toolProperties = new ToolProperties(getProperties(), displayItem);
        // Dropped from the item's properties before they are attached, the same step DotSettings
        // takes.
        toolProperties.removeEntry(ToolProperties.SHOW_METERS);
        displayItem.setProperties(toolProperties);
        displayItem.update(null, null);
        return displayItem;
    }

}
