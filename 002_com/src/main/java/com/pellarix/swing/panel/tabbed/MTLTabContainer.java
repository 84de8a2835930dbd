package com.pellarix.swing.panel.tabbed;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Interface required for a tab or pane in a MTLTabbedPane to allow user the ability to extend the type.
 */
public interface MTLTabContainer {

    /**
     * MTLTabbedPane reads these when a tab is added and again on every refresh to label the tab.
     */
    public String getTabTitle();
    public String getTabToolTip();
    public Icon getTabIcon();
    public JComponent getTabComponent();

    /**
     * MTLTabbedPane calls becomingVisible on the selected tab during refresh, and
     * becomingInvisible when the selection moves away.
     */
    public void becomingVisible();
    public void becomingInvisible();

    public Color getTabForeground();

    public boolean isEnabled();

}
