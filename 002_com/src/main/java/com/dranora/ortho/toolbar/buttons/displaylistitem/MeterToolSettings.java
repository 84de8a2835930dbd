/*
 * Base for measuring tools: it adds an empty label and SHOW_METERS set to true on top of the
 * inherited defaults, before any subclass loads saved preferences.
 */
package com.dranora.ortho.toolbar.buttons.displaylistitem;

import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.toolbar.buttons.ButtonType;

import javax.swing.Icon;

/**
 * Base class for tool configurations whose displayable item supports measure data
 */
public abstract class MeterToolSettings extends DisplayListItemButtonSettings {

    public MeterToolSettings(String name, String nameText, String tooltipText, Icon buttonIcon, int eventKey, HelpContext helpKey, ButtonType type) {
        super(name, nameText, tooltipText, buttonIcon, eventKey, helpKey, type);
        getProperties().setEntry(ToolProperties.LABEL, "");
        getProperties().setEntry(ToolProperties.SHOW_METERS, "true");
    }


}
