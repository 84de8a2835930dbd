/*
 * Stores an on/off property as the strings "true" and "false" and offers three views of it: an
 * editable check box panel, a read-only label with localized on/off text, and a check box menu
 * item. Both editors write through BooleanListener, which records the source's selected state.
 * Both editors also re-read the stored value through the static getValue when shown, so a change
 * made in one view appears in the other the next time it becomes visible.
 */
package com.dranora.gui.propertiesdialog.types;

import com.dranora.gui.i18n.OVI18NCheckBoxMenuItem;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.PropertyEntry;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

public class BooleanPropertyType extends ItemPropertyType {

        private static final OVResourceBundle RESBUNDLE = OVResourceBundle
                        .getBundle("com.dranora.gui.propertiesdialog.types.ResBundle");

        public BooleanPropertyType() {
                this(RESBUNDLE);
        }

        public BooleanPropertyType(OVResourceBundle resBundle) {
                super("Boolean", resBundle);
        }

        /**
         * Stores a Boolean as "true" or "false" and any other object by its toString, so a null
         * value throws NullPointerException. The result is the entry's own setValue outcome.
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

        /**
         * Null and empty strings read as false. Otherwise the match is exact and case-sensitive,
         * so "true" gives true while "TRUE" or "yes" give false.
         */
        public static boolean getValue(ItemProperties item, PropertyKey key) {
                String stringValue = item.getValue(key);
                if ((stringValue != null) && (stringValue.length() != 0)) {
                        return stringValue.equals("true");
                } else {
                        return false;
                }
        }

        public OVPropertyComponent getPanelComponent(ItemProperties item,
                        PropertyKey itemPropKey) {
                return new CheckBoxComponent(item, itemPropKey);
        }

        public OVPropertyComponent getReadOnlyPanelComponent(
                        ItemProperties item, PropertyKey itemPropKey) {
                return new BooleanLabelComponent(item, itemPropKey);
        }

        public JMenuItem getMenuComponent(ItemProperties item,
                        PropertyKey itemPropKey) {
                // The menu item starts selected to match the stored value and is enabled only when
                // the key is editable. CheckBoxMenuComponent refreshes both whenever it is shown
                // again.
                CheckBoxMenuComponent menu = new CheckBoxMenuComponent(item, itemPropKey);
                menu.setSelected(BooleanPropertyType.getValue(item, itemPropKey));
                menu.addActionListener(new BooleanListener(item, itemPropKey));
                menu.setEnabled(item.isEditable(itemPropKey));
                return menu;
        }

        /**
         * Carries the item and key so that it can resync itself each time it is made visible. Its
         * caption uses the "item_menu_entry" resource of the key's type.
         */
        protected static class CheckBoxMenuComponent extends OVI18NCheckBoxMenuItem {

                protected ItemProperties mItemProperties;
                protected PropertyKey mPropertyKey;

                public CheckBoxMenuComponent(ItemProperties item,
                                PropertyKey itemPropKey) {
                        super(itemPropKey.getType().mResBundle.getString("item_menu_entry",
                                        I18NString.getI18NString(itemPropKey.getI18NName())));
                        mItemProperties = item;
                        mPropertyKey = itemPropKey;
                }

                /**
                 * Only a request to show triggers a refresh of the selection and enabled state
                 * from the stored value and editability; a request to hide passes straight
                 * through.
                 */
                public void setVisible(boolean b) {
                        if (b) {
                                setSelected(BooleanPropertyType
                                                .getValue(mItemProperties, mPropertyKey));
                                setEnabled(mItemProperties.isEditable(mPropertyKey));
                        }
                        super.setVisible(b);
                }

        }

        /**
         * Check box panel laid out top to bottom, with a 2-pixel strut above the box.
         */
        protected static class CheckBoxComponent extends OVPropertyComponent {

                protected JCheckBox mCheckBox;

                public CheckBoxComponent(ItemProperties item, PropertyKey itemPropKey) {
                        super(item, itemPropKey);
                        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                        add(Box.createVerticalStrut(2));

                        mCheckBox = new JCheckBox();
                        // The initial tick and enabled state come from the stored value and
                        // editability at construction; becomingVisible repeats both later.
                        mCheckBox.setSelected(BooleanPropertyType.getValue(mItemProperties,
                                        mPropertyKey));
                        mCheckBox.addActionListener(new BooleanListener(item, itemPropKey));
                        mCheckBox.setEnabled(item.isEditable(itemPropKey));
                        add(mCheckBox);
                }

                /**
                 * Strips every action listener from the check box, including the BooleanListener,
                 * then drops the box. A second call goes straight to the superclass dispose.
                 */
                public void dispose() {
                        if (mCheckBox != null) {
                                ActionListener[] al = mCheckBox.getActionListeners();
                                for (int i = 0; i < al.length; i++) {
                                        mCheckBox.removeActionListener(al[i]);
                                }
                                mCheckBox = null;
                        }

                        super.dispose();
                }

                /**
                 * Reports the stored value normalized to "true" or "false" by way of the static
                 * getValue.
                 */
                public Object getValue(ItemProperties item,
                                PropertyKey itemPropKey) {
                        return Boolean.toString(BooleanPropertyType.getValue(item,
                                        itemPropKey));
                }

                /**
                 * Shows the panel and resyncs the tick and enabled state, because the entry may
                 * have been changed elsewhere, such as through the menu item, while the panel was
                 * hidden.
                 */
                public void becomingVisible() {
                        super.setVisible(true);
                        mCheckBox.setSelected(BooleanPropertyType.getValue(mItemProperties,
                                        mPropertyKey));
                        mCheckBox.setEnabled(mItemProperties.isEditable(mPropertyKey));
                }

                protected void setComponentEnabled(boolean enabled) {
                        mCheckBox.setEnabled(enabled);
                }
        }

        /**
         * Read-only view whose text is "boolean_type_on" or "boolean_type_off" from this class's
         * own bundle, chosen by the static getValue.
         */
        protected static class BooleanLabelComponent extends LabelPropertyComponent {

                public BooleanLabelComponent(ItemProperties item,
                                PropertyKey itemPropKey) {
                        super(item, itemPropKey);
                }

                public Object getValue(ItemProperties item,
                                PropertyKey itemPropKey) {
                        return BooleanPropertyType.getValue(item, itemPropKey) ? RESBUNDLE
                                        .getString("boolean_type_on") : RESBUNDLE.getString("boolean_type_off");
                }
        }

        private static class BooleanListener implements ActionListener {

                private ItemProperties mProperties;
                private PropertyKey mKey;

                public BooleanListener(ItemProperties item, PropertyKey key) {
                        mProperties = item;
                        mKey = key;
                }

                /**
                 * Starts from "true" and writes "false" only when a check box or check box menu
                 * item source is unselected. A source of any other type stores "true".
                 */
                public void actionPerformed(ActionEvent e) {
                        String value = "true";
                        if (e.getSource() instanceof JCheckBox) {
                                JCheckBox src = (JCheckBox) e.getSource();
                                if (!src.isSelected()) {
                                        value = "false";
                                }
                        } else if (e.getSource() instanceof JCheckBoxMenuItem) {
                                JCheckBoxMenuItem src = (JCheckBoxMenuItem) e.getSource();
                                if (!src.isSelected()) {
                                        value = "false";
                                }
                        }
                        mProperties.setEntry(mKey, value);
                }

                /**
                 * Drops the item and key references; actionPerformed must not run on this listener
                 * afterwards.
                 */
                public void dispose() {
                        mProperties = null;
                        mKey = null;
                }
        }
}
