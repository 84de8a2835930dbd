/*
 * Builds a basic tab container whose content component is a new, empty JPanel, so callers supply
 * only the title, tooltip, icon and an optional foreground.
 */
package com.pellarix.swing.panel.tabbed;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JPanel;

public class MTLTabContainerBasicExternal extends MTLTabContainerBasicInternal {

    public MTLTabContainerBasicExternal(String title, String tooltip, Icon icon) {
        this(title, tooltip, icon, null);
    }

    public MTLTabContainerBasicExternal(String title, String tooltip, Icon icon, Color foreground) {
        super(title, tooltip, icon, foreground, new JPanel());
    }
}
