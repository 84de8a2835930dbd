/*
 * Models a one-shot trigger property held as a string. A press on the menu item or on the
 * ActionComponent button writes "true" through ButtonListener. The static getValue consumes that
 * flag: it reports true once and resets the entry to "false", so later reads see false until the
 * next press. Both panel getters return null here, so the menu item is the only editor this class
 * hands out.
 */
package com.dranora.gui.propertiesdialog.types;

import com.dranora.gui.i18n.OVI18NButton;
import com.dranora.gui.i18n.OVI18NMenuItem;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.PropertyEntry;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JMenuItem;

/**
 * An item property type which represents a button than when pressed causes the
 * type property to receive a value of 'true'. It then resets itself back to
 * 'false'. Hence, as far as the item is concerned, this type always has the
 * value of false but can still be used for firing notifications to the item,
 * and persisting values.
 * 
 */
public class ActionPropertyType extends ItemPropertyType {

        private static final OVResourceBundle RESBUNDLE = OVResourceBundle
                        .getBundle("com.dranora.gui.propertiesdialog.types.ResBundle");

        public ActionPropertyType() {
                this("Action", RESBUNDLE);
        }

        public ActionPropertyType(String name, OVResourceBundle resBundle) {
                super(name, resBundle);
        }

        /**
         * Stores a Boolean as "true" or "false" and any other object by its toString, so a null
         * value throws NullPointerException. The result is whatever the entry's own setValue
         * reports.
         */
        public boolean setValue(PropertyEntry entry, Object objValue) {
                String strValue = "";
                if (objValue instanceof Boolean) {
                        strValue = ((Boolean) objValue).toString();
                } else {
                        strValue = objValue.toString();
                }
                return entry.setValue(strValue);
        }

        public OVPropertyComponent getPanelComponent(ItemProperties item,
                        PropertyKey itemPropKey) {
                return null;
        }

        public OVPropertyComponent getReadOnlyPanelComponent(
                        ItemProperties item, PropertyKey itemPropKey) {
                return null;
        }

        public JMenuItem getMenuComponent(ItemProperties item,
                        PropertyKey itemPropKey) {
                // The caption is the "item_menu_entry" resource formatted with the key's localized
                // name. The enabled state is fixed from isEditable when the item is built.
                OVI18NMenuItem menu = new OVI18NMenuItem(mResBundle.getString(
                                "item_menu_entry", I18NString.getI18NString(itemPropKey
                                                .getI18NName())));
                menu.addActionListener(new ButtonListener(item, itemPropKey));
                menu.setEnabled(item.isEditable(itemPropKey));
                return menu;
        }

        /**
         * Reads and consumes the trigger: only the exact string "true" counts, and it is replaced
         * with "false" before returning. For example, a stored "true" returns true and leaves
         * "false", so a second call returns false. Null, empty or "TRUE" return false without
         * writing anything.
         */
        public static boolean getValue(ItemProperties item, PropertyKey key) {
                String stringValue = item.getValue(key);
                if ((stringValue != null) && (stringValue.length() > 0)
                                && stringValue.equals("true")) {
                        // reset the value to false again
                        item.setEntry(key, "false", false);
                        return true;
                } else {
                        return false;
                }
        }

        /**
         * A panel containing a single button.
         */
        protected static class ActionComponent extends OVPropertyComponent {

                /**
                 * dispose sets this to null, and becomingVisible and setComponentEnabled use it
                 * without a check, so neither may run after dispose.
                 */
                protected OVI18NButton mButton;

                public ActionComponent(ItemProperties item, PropertyKey itemPropKey) {
                        super(item, itemPropKey);
                        // Lays children out left to right. The 3-pixel vertical strut keeps a
                        // minimum height and the horizontal glue pushes the button to the right.
                        // The button takes the panel's preferred width at this point in
                        // construction, with a fixed height of 20.
                        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
                        add(Box.createVerticalStrut(3));
                        add(Box.createHorizontalGlue());
                        mButton = new OVI18NButton();
                        mButton.setPreferredSize(new HDimension((int) this
                                        .getPreferredSize().getWidth(), 20));
                        mButton.addActionListener(new ButtonListener(mItemProperties,
                                        mPropertyKey));
                        mButton.setEnabled(mItemProperties.isEditable(mPropertyKey));
                        add(mButton);
                }

                /**
                 * Removes every action listener, including the ButtonListener, so the button no
                 * longer refers to the item properties, then drops the button. A second call goes
                 * straight to the superclass dispose.
                 */
                public void dispose() {
                        if (mButton != null) {
                                ActionListener[] al = mButton.getActionListeners();
                                for (int i = 0; i < al.length; i++) {
                                        mButton.removeActionListener(al[i]);
                                }

                                mButton = null;
                        }

                        super.dispose();
                }

                /**
                 * Returns the button caption rather than the stored value. The caption comes from
                 * the bundle of the key's own type, which may differ from this class's RESBUNDLE.
                 */
                public Object getValue(ItemProperties item,
                                PropertyKey itemPropKey) {
                        return itemPropKey.getType().mResBundle.getString("item_menu_entry",
                                        I18NString.getI18NString(itemPropKey.getI18NName()));
                }

                /**
                 * Refreshes the button each time it is shown. It is hidden when the key is not
                 * editable, its caption is reset only when it differs from the current text, and
                 * it is enabled only if both this panel and the key allow editing.
                 */
                public void becomingVisible() {

                        // do not show if no permission to edit
                        if (mItemProperties.isEditable(mPropertyKey)) {
                                mButton.setVisible(true);
                        } else {
                                mButton.setVisible(false);
                        }

                        String text = getValue(mItemProperties, mPropertyKey).toString();
                        if (!text.equals(mButton.getText())) {
                                mButton.setText(text);
                        }

                        setComponentEnabled(isEnabled() && mItemProperties
                                        .isEditable(mPropertyKey));
                }

                protected void setComponentEnabled(boolean enabled) {
                        mButton.setEnabled(enabled);
                }
        }

        /**
         * Sets the value of the action to 'true'.
         */
        private static class ButtonListener implements ActionListener {

                private ItemProperties mProperties;
                private PropertyKey mKey;

                public ButtonListener(ItemProperties item, PropertyKey key) {
                        mProperties = item;
                        mKey = key;
                }

                /**
                 * Writes "true" through the two-argument setEntry; getValue later consumes it and
                 * resets it to "false".
                 */
                public void actionPerformed(ActionEvent e) {
                        mProperties.setEntry(mKey, "true");
                }
        }

}
