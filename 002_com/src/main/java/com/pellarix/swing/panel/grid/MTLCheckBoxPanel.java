/*
 * Shows the options of the base grid panel as a grid of checkboxes and tracks which of them are
 * checked. refresh turns each group from groupOptions into one GridBag row, wrapping plain options
 * in MTLGridObject, and re-checks any button whose object is still in the selection set. User
 * clicks reach actionPerformed, which updates that set and tells the single group listener.
 * addSelectedItem and setEnabled walk the built component tree, so they only reach buttons made by
 * the last refresh.
 */
package com.pellarix.swing.panel.grid;

import com.dranora.gui.i18n.OVI18NCheckBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MTLCheckBoxPanel extends MTLAbstractGridPanel implements ActionListener {

    /**
     * Holds the unwrapped option objects that are checked, matched by equals and hashCode, so
     * equal options count once; it outlives refresh, which is how checks carry over to a rebuilt
     * grid.
     */
    private Collection<Object> mSelectedObjects = new HashSet<Object>();
    /**
     * At most one listener; while it is null, clicks only update the selection set.
     */
    private MTLCheckBoxGroupListener mListener;

    /**
     * Cleans up the panel.
     */
    public void dispose() {
        MouseListener[] ml = getMouseListeners();
        for (int i = 0; i < ml.length; i++) {
            removeMouseListener(ml[i]);
        }
        KeyListener[] kl = getKeyListeners();
        for (int i = 0; i < kl.length; i++) {
            removeKeyListener(kl[i]);
        }

        // Cleared before the base dispose, which then clears the options and removes every child
        // component.
        mSelectedObjects.clear();
        mSelectedObjects = null;

        super.dispose();
    }

    /**
     * Returns any selected objects.
     *
     * @return Collection Objects
     */
    public Collection<Object> getSelectedItems() {

        // Builds a new list so callers get a copy in HashSet order, not option order; any entry
        // that is an MTLGridObject is replaced by the object it wraps.
        Collection<Object> selectedItems = new ArrayList<Object>();
        Iterator<Object> selectedItr = mSelectedObjects.iterator();
        while (selectedItr.hasNext()) {
            Object object = selectedItr.next();
            if (object instanceof MTLGridObject) {
                object = ((MTLGridObject) object).getObject();
            }
            selectedItems.add(object);
        }
        return selectedItems;
    }

    /**
     * Selects the checkbox for the given object and adds it to the selection.
     *
     * @param object Object
     */
    public void addSelectedItem(Object object) {
        // select the specified checkbox button
        CheckboxButton checkboxButton = findButtonComponent(this, object);
        // Null when no button from the last refresh holds an equal object, so the call does
        // nothing; options must be set before this is called.
        if (checkboxButton != null) {
            // This method itself calls no group listener; it only checks the button and records
            // its object.
            checkboxButton.setSelected(true);
            mSelectedObjects.add(checkboxButton.getObject());
        }
    }

    /**
     * Sets the listener to receive notification of checkbox group events.
     *
     * @param listener MTLCheckBoxGroupListener
     */
    public void setGroupListener(MTLCheckBoxGroupListener listener) {
        mListener = listener;
    }

    /**
     * Action performed on checkbox selection.
     *
     * @param arg ActionEvent
     */
    public void actionPerformed(ActionEvent arg) {
        // In refresh this panel is added as action listener only to CheckboxButtons, which is what
        // this cast depends on.
        CheckboxButton button = (CheckboxButton) arg.getSource();

        // The button's state after the click decides between add and remove; because the set
        // ignores duplicates, a repeated add changes nothing.
        if (button.isSelected()) {
            mSelectedObjects.add(button.getObject());

            if (mListener != null) {
                mListener.checkboxStateSelected(button.getObject());
            }

        } else {
            mSelectedObjects.remove(button.getObject());
            if (mListener != null) {
                mListener.checkboxStateUnselected(button.getObject());
            }
        }
    }

    /**
     * Override setEnabled to ensure all checkboxes buttons are set as such.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The base call covers only this panel; the walk reaches each checkbox inside its wrapper
        // panel.
        setEnabledCheckboxesButtons(this, enabled);
    }

    private void setEnabledCheckboxesButtons(JComponent parentComponent, boolean enabled) {

        for (int i = 0; i < parentComponent.getComponentCount(); i++) {

            Component comp = parentComponent.getComponent(i);
            // Wrapper and blank filler panels are descended into; every other child, including the
            // checkboxes, is set directly.
            if (comp instanceof JPanel) {
                setEnabledCheckboxesButtons((JPanel) comp, enabled);
            } else if (comp != null) {
                comp.setEnabled(enabled);
            } else {
                comp = null;
            }
        }
    }

    /**
     * Depth-first search for the first CheckboxButton whose wrapped object equals the given one;
     * returns null when there is none.
     */
    private CheckboxButton findButtonComponent(JComponent parentComponent, Object object) {

        CheckboxButton radioButton = null;

        for (int i = 0; i < parentComponent.getComponentCount(); i++) {

            Component comp = parentComponent.getComponent(i);
            while (comp != null && radioButton == null) {

                if (comp instanceof JPanel) {
                    // The recursive result replaces comp, so a match found inside falls through to
                    // the CheckboxButton test below and is returned, while a miss gives null and
                    // ends the loop.
                    comp = findButtonComponent((JPanel) comp, object);
                }

                if (comp != null && comp instanceof CheckboxButton) {
                    // Compares the unwrapped object, so callers pass the raw option, not its
                    // MTLGridObject.
                    if (((CheckboxButton) comp).getObject().equals(object)) {
                        radioButton = (CheckboxButton) comp;
                        break;
                    }
                    comp = null;
                } else {
                    comp = null;
                }
            }
        }
        return radioButton;
    }

    @Override
    public void refresh() {

        // Example: 7 options with count 3 in ROW mode give ceil(7/3) = 3 per group, so groups of
        // 3, 3 and 1; with count 2 it is ceil(3.5) = 4, so groups of 4 and 3. In COLUMN mode the
        // count is the group size itself.
        List[] options = groupOptions();

        // Old buttons are thrown away; the checked state lives in mSelectedObjects, not in them.
        removeAll();

        // Lay out the options in a grid, one row per option group
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gridbag);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;

        int positionY = 0;

        for (int i = 0; i < options.length; i++) {


            List rowOfOptions = options[i];
            Iterator optionItt = rowOfOptions.iterator();

            while (optionItt.hasNext()) {

                // All options of one group share gridy, so each group is one row, and gridx stays
                // RELATIVE, putting each button to the right of the one before.
                c.gridy = positionY;		// row
                c.gridwidth = 1;

                Object option = optionItt.next();
                if (option != null) {

                    MTLGridObject buttonObject = null;
                    if (option instanceof MTLGridObject) {
                        buttonObject = (MTLGridObject) option;
                    } else {
                        // A plain option gets a wrapper whose label and tooltip are both its
                        // toString.
                        buttonObject = new MTLGridObject(option);
                    }

                    CheckboxButton button = new CheckboxButton(buttonObject);
                    button.addActionListener(this);

                    JPanel buttonPanel = new JPanel();
                    buttonPanel.setOpaque(false);
                    buttonPanel.setLayout(new BorderLayout());
                    buttonPanel.add(button, BorderLayout.CENTER);

                    // Buttons get little spare width; the filler's weight of 1 below takes the
                    // rest, keeping the buttons packed to one side.
                    c.weightx = 0.1;
                    c.anchor = GridBagConstraints.EAST;
                    gridbag.setConstraints(buttonPanel, c);
                    add(buttonPanel);

                    // Options gone from the new list are not removed from the selection set.
                    button.setSelected(mSelectedObjects.contains(button.getObject()));
                }
            }

            // Create blank span that takes the remainder out
            JPanel blank = new JPanel();
            blank.setOpaque(false);
            c.weightx = 1;
            // REMAINDER ends the row, so the next group starts a new line.
            c.gridwidth = GridBagConstraints.REMAINDER;     // next row
            gridbag.setConstraints(blank, c);
            add(blank);

            positionY++;
        }

        // Ensure the refreshed panel is revalidated.
        Container parent = getParent();
        // Validating the parent lets it lay out again for the new size; with no parent only this
        // panel is laid out.
        if (parent != null) {
            parent.validate();
        } else {
            validate();
        }
    }

    /**
     * Internal class for checkbox buttons.
     *
     */
    private static class CheckboxButton extends OVI18NCheckBox {

        private MTLGridObject mGridObject;

        /**
         * Constructor to create the checkbox button.
         *
         * @param buttonObject MTLGridObject
         */
        public CheckboxButton(MTLGridObject buttonObject) {

            // The checkbox is used as a container: a 15-pixel strut, the text label, an optional
            // icon and a 5-pixel strut, in that order.
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

            mGridObject = buttonObject;
            setToolTipText(mGridObject.getTooltipText());
            setMargin(new Insets(0, 0, 0, 0));

            add(Box.createHorizontalStrut(15)); // margin on the left


            // The text goes in a child label set to a plain font instead of the checkbox's own
            // text.
            JLabel display = new JLabel(mGridObject.getDisplayString());
            display.setFont(display.getFont().deriveFont(Font.PLAIN));
            add(display);

            if (buttonObject.getImage() != null) {
                JLabel image = new JLabel(mGridObject.getImage());
                add(image);
            }

            add(Box.createHorizontalStrut(5)); // adds a gap between buttons
        }

        /**
         * Returns the object associated with the checkbox button.
         *
         * @return Object
         */
        public Object getObject() {
            // Gives the raw option, which is what the selection set stores and findButtonComponent
            // compares.
            return getRadioButtonObject().getObject();
        }

        /**
         * Returns the grid object associated with the checkbox button.
         *
         * @return MTLGridObject
         */
        public MTLGridObject getRadioButtonObject() {
            return mGridObject;
        }
    }
}
