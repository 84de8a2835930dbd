/*
 * Keeps a tab's title, tooltip, icon, foreground colour, enabled flag and content component as
 * plain fields and hands them back through the MTLTabContainer getters. The setters only change
 * the stored value, and MTLTabbedPane copies the values onto the tab again when it refreshes. Both
 * visibility callbacks are empty.
 */
package com.pellarix.swing.panel.tabbed;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JComponent;

public class MTLTabContainerBasicInternal implements MTLTabContainer {

    private String mTitle;
    private String mTooltip;
    private Icon mIcon;
    private Color mForeground;
    private boolean mIsEnabled;
    private JComponent mComponent;

    /**
     * Passes a null foreground, which MTLTabbedPane.refresh treats as leaving the tab's colour as
     * it was.
     */
    public MTLTabContainerBasicInternal(String title, String tooltip, Icon icon, JComponent component) {
        this(title, tooltip, icon, null, component);
    }

    public MTLTabContainerBasicInternal(String title, String tooltip, Icon icon, Color foreground, JComponent component) {
        setTitle(title);
        setToolTipText(tooltip);
        setIcon(icon);
        setForeground(foreground);

        mComponent = component;
        // New containers start enabled, and only setEnabled changes this.
        mIsEnabled = true;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setToolTipText(String tooltip) {
        mTooltip = tooltip;
    }

    public void setIcon(Icon icon) {
        mIcon = icon;
    }

    public void setForeground(Color foreground) {
        mForeground = foreground;
    }

    public void setEnabled(boolean enabled) {
        mIsEnabled = enabled;
    }


    /**
     * Empty, so a subclass can override this and becomingVisible to react when MTLTabbedPane hides
     * or shows its tab.
     */
    public void becomingInvisible() {
        // do nothing
    }

    public void becomingVisible() {
        // do nothing
    }

    public JComponent getTabComponent() {
        return mComponent;
    }

    public Color getTabForeground() {
        return mForeground;
    }

    public Icon getTabIcon() {
        return mIcon;
    }

    public String getTabTitle() {
        return mTitle;
    }

    public String getTabToolTip() {
        return mTooltip;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }
}
