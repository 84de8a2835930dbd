/*
 * Builds one horizontal, non-floating toolbar whose colors, separator icon, button height and text
 * mode all come from an MTLToolbarSystem. Buttons go in through createButton or addButton, each
 * followed by a narrow spacer. Every addition reapplies the text mode to all buttons already
 * present, and the system calls updateToolbarTextMode again whenever its mode changes. A button's
 * text visibility therefore depends on the system's mode plus that button's select-entry flag.
 */
package com.pellarix.swing.toolbar;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class MTLToolbar extends JToolBar {

    private MTLToolbarSystem mToolbarSystem;

    private String mKey;

    private String mMenuText;

    private boolean mAllowVisiblityControl;

    public MTLToolbar(MTLToolbarSystem toolbarSystem, String key, String menuText, boolean allowVisibilityControl) {
        mToolbarSystem = toolbarSystem;
        mKey = key;
        mMenuText = menuText;
        mAllowVisiblityControl = allowVisibilityControl;

        // Set border and background
        setBackground(mToolbarSystem.getBackground());
        setBorder(BorderFactory.createLineBorder(mToolbarSystem.getBackground(), 2));

        // Create separator bar
        JPanel panel = new JPanel();
        // The toolbar starts with a 3-pixel strip in the separator icon's foreground color, then a
        // 4-pixel spacer in the toolbar background, so the system's separator icon must already
        // exist.
        panel.setBackground(mToolbarSystem.getSeparatorIcon().getForegroundColor());
        panel.setPreferredSize(new Dimension(3, panel.getPreferredSize().height));
        super.add(panel);

        // Create spacer
        panel = new JPanel();
        panel.setBackground(getBackground());
        panel.setPreferredSize(new Dimension(4, panel.getPreferredSize().height));
        super.add(panel);

        setFloatable(false);
    }

    public String getKey() {
        return mKey;
    }

    public String getMenuText() {
        return mMenuText;
    }

    /**
     * The popup check box for this toolbar is disabled when this is false, so the user cannot hide
     * or show the toolbar.
     */
    public boolean canControlVisibiliy() {
        return mAllowVisiblityControl;
    }

    @Override
    public void addSeparator() {
        JLabel label = new JLabel(mToolbarSystem.getSeparatorIcon());
        label.setBackground(getBackground());
        super.add(label);
    }

    public MTLToolbarButton createButton(String tip) {
        // A button built from a tip alone is always a select entry, so its text stays visible in
        // SELECTED mode.
        return addButton(new MTLToolbarButton(tip, getBackground()));
    }

    public MTLToolbarButton createButton(Icon icon, String tip, boolean selected) {
        return addButton(new MTLToolbarButton(icon, tip, getBackground(), selected));

    }

    public MTLToolbarButton createButton(Icon onIcon, Icon offIcon, String tip, boolean selected) {
        return addButton(new MTLToolbarButton(onIcon, offIcon, tip, getBackground(), selected));
    }

    public MTLToolbarButton addButton(MTLToolbarButton button) {
        // Sizing and spacing happen here, so a button built elsewhere is treated like one from
        // createButton; the 3-pixel spacer keeps buttons apart.
        button.setMinimumHeight(mToolbarSystem.getPreferredHeight());
        super.add(button);

        // Create spacer
        JPanel panel = new JPanel();
        panel.setBackground(getBackground());
        panel.setPreferredSize(new Dimension(3, panel.getPreferredSize().height));
        super.add(panel);
        // Refreshes every button, not only the new one.
        updateToolbarTextMode();
        return button;
    }

    public void updateToolbarTextMode() {
        Component[] components = getComponents();
        Component component;

        for (int i = 0; i < components.length; i++) {
            component = components[i];
            if (component instanceof MTLToolbarButton) {
                MTLToolbarButton button = (MTLToolbarButton) component;
                // ALL shows all text and ICONS hides all text; SELECTED reaches the default branch
                // and shows text only on buttons whose select-entry flag is set.
                switch (mToolbarSystem.getTextMode()) {
                    case ALL:
                        button.setTextVisible(true);
                        break;
                    case ICONS:
                        button.setTextVisible(false);
                        break;
                    default:
                        button.setTextVisible(button.isSelectEntry());
                        break;
                }
            }
        }
    }

}
