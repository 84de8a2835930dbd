package com.dranora.gui;

import com.dranora.gui.i18n.OVI18NLabel;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Build a panel to show various aspects of a data set.
 *
 */
public abstract class OVTabbedPanel extends JPanel {
    /**
     * Constructor
     * 
     * @param title The title of the panel
     * @param description The tooltip of the panel.
     */
    public OVTabbedPanel(String title, String description) {
        // Set border
        if (title != null) {
            // With a null title, the panel keeps its default border.
            setBorder(OVBorderFactory.createTitledBorder(title));
        }
        setToolTipText(description);
    }

    /**
     * Has an administrator fields?
     * @return True if there are admin fields.
     */
    public abstract boolean hasAdminFields();

    /**
     * Should the panel be shown?
     * 
     * @return True if the panel should be added to the tab
     */
    public abstract boolean displayPanel();

    /**
     * Lock or unlock the admin fields.
     * 
     * @param lockAdmin True to lock, false to unlock admin fields
     */
    public abstract void lockAdminFields(boolean lockAdmin);

    /**
     * Is the user input on the panel correct?
     * 
     * @return True if input is ok
     */
    public abstract boolean isPanelOK();

    /**
     * Called to notify the panel that it is about to become visible.
     * 
     * The panel should make appropriate updates (e.g. current
     * settings, etc) to itself.
     */
    public abstract void becomingVisible();

    /**
     * Called to notify the panel that it is about to become invisible.
     * 
     * The panel should perform any cleanup (e.g. memory, listeners, etc)
     * that it needs to perform.
     */
    public abstract void becomingInvisible();

    /** Class to display a named row of values */
    protected static class InfoPanel {
        /**
         * A horizontal row of labels: the name, then each value prefixed by a space, with " :"
         * before every value after the first. Example: name "Size", then add("3") and add("4"),
         * gives the labels "Size", " 3", " :", " 4".
         */
        private JPanel panel = new JPanel();
        private String mName = "";

        public InfoPanel(String name) {
            panel.setBorder(BorderFactory.createEtchedBorder());
            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
            panel.setSize(100, 15);
            mName = name;
        }

        /**
         * Add in a new value into the information panel.
         */
        public void add(String value) {
            if (panel.getComponentCount() == 0)
                panel.add(new OVI18NLabel(mName));

            else if (panel.getComponentCount() > 0)
                panel.add(new OVI18NLabel(" :"));

            panel.add(new OVI18NLabel(" "+value));
        }

        /**
         * Get the Panel Info
         * @return The panel holding the labels
         */
        public JPanel getPanel(){
            return panel;
        }

        /**
         * Remove all the panel items.
         *
         */
        public void removeAll() {
            // After this, the next add starts the row again with the name.
            panel.removeAll();
        }

    }


}
