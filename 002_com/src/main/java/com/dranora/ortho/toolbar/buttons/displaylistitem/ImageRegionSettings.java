/*
 * Configures the image region tool and creates editable image regions. The constructor seeds
 * defaults for the label, display flags and colour, then loads saved preferences over them.
 * createDisplayableItem chooses between two EditableImageRegion implementations according to a
 * debug signature and enlists the new region with its incremental creation manager. It then
 * attaches properties derived from the tool defaults and updates the region. The tool also reports
 * a fixed cursor type.
 */
package com.dranora.ortho.toolbar.buttons.displaylistitem;

import com.dranora.display.api.Displayable;
import com.dranora.display.api.DrawingModel;
import com.dranora.env.typelists.Colour;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.toolbar.buttons.ButtonType;
import com.dranora.region.controller.EditableImageRegion;
import com.dranora.util.DebugUtils;

import javax.swing.Icon;

public class ImageRegionSettings extends DisplayListItemButtonSettings {

    /**
     * Kept above BUNDLE_NAME, TOOLTIP and TOOL_ICON, which are initialized from these bundles in
     * textual order.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getResourceBundle("com.dranora.ortho.toolbar.buttons.displaylistitem.ResBundle");
    private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle("com.dranora.ortho.toolbar.buttons.displaylistitem.ResImages");
    public static final String TOOL_NAME = "tool_image_region";
    public static final HelpContext HELP_KEY = Help.getContextInstance(HelpContextCategoryID.GENERAL_TOOL, HelpContextSectionID.IMAGE_REGION);
    private static final String BUNDLE_NAME = mResBundle.getString(TOOL_NAME);
    private static final String TOOLTIP = mResBundle.getString(TOOL_NAME + "_Tooltip");
    private static final Icon TOOL_ICON = mImgBundle.getIcon(TOOL_NAME, 24);
    private static final int EVENT_KEY = -1;
    private static final ButtonType BUTTON_TYPE = ButtonType.SELECT;

    public ImageRegionSettings() {
        super(TOOL_NAME, BUNDLE_NAME, TOOLTIP, TOOL_ICON, EVENT_KEY, HELP_KEY, BUTTON_TYPE);
        // Defaults are an empty label; label, outline, highlights and shadow shown; not
        // transparent; no edges; and the default colour. The preference load below may replace any
        // of them.
        getProperties().setEntry(ToolProperties.LABEL, "");
        getProperties().setEntry(ToolProperties.SHOW_LABEL, "true");
        getProperties().setEntry(ToolProperties.SHOW_OUTLINE, "true");
        getProperties().setEntry(ToolProperties.SHOW_HIGHLIGHTS, "true");
        getProperties().setEntry(ToolProperties.SHOW_SHADOW, "true");
        getProperties().setEntry(ToolProperties.TRANSPARENT, "false");
        getProperties().setEntry(ToolProperties.EDGES, "false");
        getProperties().setEntry(ToolProperties.COLOUR, Colour.DEFAULT);
        getProperties().loadProperties(OVPreferences.getToolProperties(getUniqueID()));
    }

    @Override
    public Displayable createDisplayableItem(DrawingModel pad, DPoint point1, DPoint point2, String label) {
        DisplayListItem displayItem;
        // With the USE_NEW_IMAGE_DISPLAY signature active, the region.controller class is used;
        // otherwise the region.version1 class is used. Both take the same constructor arguments
        // and receive the same enlistment call.
        if (DebugUtils.isSignatureActive(DranoRaDebugControl.USE_NEW_IMAGE_DISPLAY)) {
            EditableImageRegion imageRegion = new EditableImageRegion(pad, point1, point2, label);
            imageRegion.enlistIncrementalCreationManager();
            displayItem = imageRegion;
        } else {
            com.dranora.region.version1.EditableImageRegion imageRegion = new com.dranora.region.version1.EditableImageRegion(pad, point1, point2, label);
            imageRegion.enlistIncrementalCreationManager();
            displayItem = imageRegion;
        }
        // Both branches meet here, so property setup and the update step are the same whichever
        // implementation was created.
        ToolProperties toolProperties = new ToolProperties(getProperties(), displayItem);
        displayItem.setProperties(toolProperties);
        displayItem.update(null, null);
        return displayItem;
    }

    @Override
    public int getCursorType(boolean hasImage, int x, int y) {
        // Returns 7 regardless of whether an image is present or where the pointer is.
        return 7;
    }

}
