/*
 * Stores a screw insertion order as a string entry and offers three ways to edit it: radio
 * buttons, a popup menu, or a text field. setValue turns an Integer into one number string, and
 * turns an Integer[] into a list of choices. getListEntries supplies the choices, and falls back
 * to a single "0" entry when none are stored. Each editor reads and writes through ItemProperties
 * with the same key. The value 0 is stored as a number but shown as the localized no-order text,
 * and translateValueToString and the list listener convert between the two forms.
 */
package com.dranora.gui.propertiesdialog.types;

import com.dranora.gui.fields.NumberParser;
import com.dranora.gui.i18n.OVI18NMenu;
import com.dranora.gui.i18n.OVI18NRadioButtonMenuItem;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.ItemPropertyParent;
import com.dranora.gui.propertiesdialog.PropertyEntry;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.overlay.DisplayListItem;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

/************************************************
 * Class to manage the screw insertion order property.
 ***********************************************/
public class ScrewInsertionOrderPropertyType extends StringPropertyType {
    private static final OVResourceBundle RESBUNDLE = OVResourceBundle.getBundle("com.dranora.gui.propertiesdialog.types.ResBundle");

    /**
     * Localized label shown in place of the stored value 0, and also accepted back from menu and
     * radio commands.
     */
    public static final String NO_ORDER_TEXT = RESBUNDLE.getString("No_Order");
    public static final int NO_ORDER_VALUE = 0;
    /**
     * String form of 0 that stored entries and list items are compared against, ignoring case.
     */
    private static final String NO_ORDER_VALUE_STRING = NumberParser.asString(NO_ORDER_VALUE);

    public ScrewInsertionOrderPropertyType() {
        super("ScrewInsertionOrder", RESBUNDLE);
    }

    /**
     * Sets the value for the entry.
     * @param entry either the item or configured item property.
     * @param objValue value to set.
     * @return Whether or not the value was set.
     * @see StringPropertyType
     */
    public boolean setValue(PropertyEntry entry, Object objValue) {
        // An array is read as a range request: only its first element is used, as the highest
        // order number. For example, {3} stores the list "0","1","2","3", so "no order" is always
        // the first choice. The array must hold at least one element.
        if(objValue instanceof Integer[]) {
            Integer[] intArray = (Integer[]) objValue;
            int maxValue = intArray[0];
            String[] stringArray = new String[maxValue+1];
            for(int index = 0; index < stringArray.length; index++) {
                stringArray[index] = NumberParser.asStringUK(index);
            }
            return super.setValue(entry, stringArray);
        } else
        if (objValue instanceof Integer) {
            // A single Integer is formatted with the UK number format before it reaches the string
            // entry; every other object is passed on unchanged.
            objValue = NumberParser.asStringUK(((Integer) objValue).intValue());
        }
        return super.setValue(entry, objValue);
    }

    /**
     * Gets the value for the screwitem
     * @param item item to read
     * @param key key of value to read.
     * @return insertion order string value.
     * @see StringPropertyType
     */
    public static String getValue(ItemProperties item, PropertyKey key) {
        return StringPropertyType.getValue(item, key);
    }

    /**
     * Gets the insertion order entry list.
     * @param item Item to read list of entries from.
     * @param key key of list to read.
     * @return list of insertion order entries.
     * @see StringPropertyType#getListEntries(ItemProperties, PropertyKey)
     */
    public static List<String> getListEntries(ItemProperties item, PropertyKey key) {
        List<String> list = StringPropertyType.getListEntries(item, key);
        // A missing list still yields one "0" choice, so the radio and menu editors always have a
        // no-order option.
        if (list == null) {
            list = new ArrayList<String>();
            list.add(NO_ORDER_VALUE_STRING);
        }
        return list;
    }

    /**
     * Builds a radio button component for holding a list of insertion orders.  If
     * the list does not have any entries, then the editable textfield is used
     * instead.
     * @param properties items properties to built gui around.
     * @param key key value of properties.
     * @return OVPropertyComponent of the property.
     * @see StringPropertyType#getPanelComponent(ItemProperties, PropertyKey)
     */
    public OVPropertyComponent getPanelComponent(ItemProperties properties, PropertyKey key) {
        List<String> items = getListEntries(properties, key);
        // The list from getListEntries is never null, but it can be empty when an empty list is
        // stored, and then the plain editable field from the parent type is used.
        if ((items != null) && (items.size() > 0)) {
            return new ScrewInsertionOrderRadioComponent(properties, key, items);
        }
        return super.getPanelComponent(properties, key);
    }

    /**
     * Builds a read only label component for a screw entry.
     * @param properties item entry properties to show.
     * @param key key value of property to show.
     * @return OVPropertyComponent with a label of the value.
     * @see StringPropertyType#getReadOnlyPanelComponent(ItemProperties, PropertyKey)
     */
    public OVPropertyComponent getReadOnlyPanelComponent(ItemProperties properties, PropertyKey key) {
        return new ScrewInsertionOrderLabelComponent(properties, key);
    }

    public JMenuItem getMenuComponent(ItemProperties properties, PropertyKey key) {
        boolean foundSelected = false;
        String selectedValue = getValue(properties, key);
        // The current value is translated here so it can be compared with the item labels, which
        // are translated the same way; otherwise a stored "0" would never match the no-order item.
        selectedValue = translateValueToString(selectedValue);
        List<String> items = getListEntries(properties, key);
        if ((items != null) && (items.size() > 0)) {
            OVI18NMenu menu = new OVI18NMenu(mResBundle.getString("item_menu_entry", I18NString.getI18NString(key.getI18NName())));
            // The group makes the radio items mutually exclusive, including the extra Other item.
            ButtonGroup group = new ButtonGroup();
            Iterator<String> i = items.iterator();
            while (i.hasNext()) {
                String fixType = translateValueToString(i.next());
                OVI18NRadioButtonMenuItem item = new OVI18NRadioButtonMenuItem(fixType);
                item.setActionCommand(fixType);
                item.addActionListener(new ScrewInsertionOrderListListener(properties, key));
                // The match ignores case and uses display strings. foundSelected records whether
                // any listed item holds the current value.
                if (fixType.equalsIgnoreCase(selectedValue)) {
                    item.setSelected(true);
                    foundSelected = true;
                }
                item.setEnabled(properties.isEditable(key));
                group.add(item);
                menu.add(item);

            }
            // A current value outside the list still needs a selected item. For example, list
            // "0","1","2" with stored "5" gives the items No_Order, 1 and 2, plus a selected Other
            // item whose action command is "5".
            if (!foundSelected) {
                OVI18NRadioButtonMenuItem other = new OVI18NRadioButtonMenuItem(mResBundle.getString("OtherMenu", I18NString.getI18NString(selectedValue)));
                other.setActionCommand(selectedValue);
                other.addActionListener(new ScrewInsertionOrderListListener(properties, key));
                group.add(other);
                other.setSelected(!foundSelected);
                menu.add(other);
            }
            return menu;
        }
        // With no list entries, the parent type's string menu is used instead.
        return super.getMenuComponent(properties, key);
    }

    private static class ScrewInsertionOrderRadioComponent extends RadioComponent {
        public ScrewInsertionOrderRadioComponent(ItemProperties properties, PropertyKey key, List<String> options) {
            // A single listener instance serves all the radio buttons and writes the chosen
            // command back under this key.
            super(properties, key, options, new ScrewInsertionOrderListListener(properties, key), true);
        }

        public Object getValue(ItemProperties properties, PropertyKey key) {
            return ScrewInsertionOrderPropertyType.getValue(properties, key);
        }

        /**
         * The options are rebuilt from the current stored list before the parent shows the
         * component, so list changes made after construction appear.
         */
        public void becomingVisible() {
            super.rebuildOptions(ScrewInsertionOrderPropertyType.getListEntries(mItemProperties, mPropertyKey));
            super.becomingVisible();
        }

        /**
         * Uses the same mapping as translateValueToString, so a stored "0" shows as the no-order
         * label. Values reach this method as Strings.
         */
        protected String getDisplayString(Object value) {
            String stringValue = (String) value;
            if (stringValue.equalsIgnoreCase(NO_ORDER_VALUE_STRING)) {
                stringValue = NO_ORDER_TEXT;
            } else if (stringValue.equalsIgnoreCase(NO_ORDER_TEXT)) {
                stringValue = NO_ORDER_TEXT;
            }
            return stringValue;
        }

    }

    private static class ScrewInsertionOrderLabelComponent extends LabelPropertyComponent {
        public ScrewInsertionOrderLabelComponent(ItemProperties properties, PropertyKey key) {
            super(properties, key);
        }

        public Object getValue(ItemProperties properties, PropertyKey key) {
            return ScrewInsertionOrderPropertyType.getValue(properties, key);
        }
    }

    protected static class ScrewFieldKeyAdapter extends StringFieldKeyAdapter {

        public ScrewFieldKeyAdapter(ItemProperties properties, PropertyKey key) {
            super(properties, key);
        }

        /**
         * Clearing the field stores "0" instead of an empty string, so an empty field means no
         * order; any other text goes to the parent adapter.
         */
        public void keyReleased(KeyEvent e) {
            if (e.getSource() instanceof JTextField) {
                JTextField field = (JTextField) e.getSource();
                if (field.getText().length() == 0) {
                    mProperties.setEntry(mKey, "0");
                } else {
                    super.keyReleased(e);
                }
            }
        }

    }

    private static class ScrewInsertionOrderFieldKeyAdapter extends KeyAdapter {
        private ItemProperties mProperties;
        private PropertyKey mKey;

        public ScrewInsertionOrderFieldKeyAdapter(ItemProperties properties, PropertyKey key) {
            mProperties = properties;
            mKey = key;
        }

        /**
         * Delete only removes the item when focus is not in a text field, where the key must still
         * edit text. Removal happens only if the parent is a DisplayListItem.
         */
        public void keyPressed(KeyEvent e) {
            if ((e.getKeyCode() == KeyEvent.VK_DELETE) && !(e.getSource() instanceof JTextField)) {
                ItemPropertyParent propertyParent = mProperties.getPropertyParent();
                if ((propertyParent != null) && (propertyParent instanceof DisplayListItem)) {
                    ((DisplayListItem) propertyParent).removeFromDisplay();
                }
            }
        }

        public void keyReleased(KeyEvent e) {
            if (e.getSource() instanceof JTextField) {
                JTextField field = (JTextField) e.getSource();
                String text = field.getText();
                try {
                    // An empty field after Backspace or Delete stores an empty string. Other
                    // releases on an empty field store nothing.
                    if ((field.getText().length() < 1) && ((e.getKeyCode() == KeyEvent.VK_BACK_SPACE) || (e.getKeyCode() == KeyEvent.VK_DELETE))) {
                        mProperties.setEntry(mKey, "");
                    } else if (text.length() > 0) {
                        // Releasing F or D beeps instead of storing the text; any other key
                        // release with text present stores the whole field text.
                        if ((e.getKeyCode() != KeyEvent.VK_F) && (e.getKeyCode() != KeyEvent.VK_D)) {
                            mProperties.setEntry(mKey, text);
                        } else {
                            Toolkit.getDefaultToolkit().beep();
                        }
                    }
                } catch (Exception ex) {
                    Toolkit.getDefaultToolkit().beep();

                }
                // The field is always rewritten from the stored value, so rejected input is undone
                // and a stored "0" is shown as the no-order label.
                String value = getValue(mProperties, mKey);
                value = translateValueToString(value);
                field.setText(value);
            }
        }
    }

    private static class ScrewInsertionOrderListListener implements ActionListener {
        private ItemProperties mProperties;
        private PropertyKey mKey;

        public ScrewInsertionOrderListListener(ItemProperties properties, PropertyKey key) {
            mProperties = properties;
            mKey = key;
        }

        public void actionPerformed(ActionEvent e) {
            String stringValue = null;
            // Only button sources are handled, so actions from any other source leave the entry
            // unchanged.
            if (e.getSource() instanceof AbstractButton) {
                AbstractButton src = (AbstractButton) e.getSource();
                String command = src.getActionCommand();
                // Commands come from translated menu text, so picking "no order" is mapped back
                // to the stored number 0.
                if (command.equalsIgnoreCase(NO_ORDER_TEXT) || command.equalsIgnoreCase(NO_ORDER_VALUE_STRING)) {
                    stringValue = NumberParser.asStringUK(NO_ORDER_VALUE);
                } else {
                    stringValue = command;
                }
            }
            if (stringValue != null) {
                mProperties.setEntry(mKey, stringValue);
            }
        }
    }

    /**
     * Returns the input unchanged except for the no-order cases. Either "0" or the no-order label
     * in any letter case becomes the exact no-order label.
     */
    private static String translateValueToString(String stringValue) {
        if (stringValue.equalsIgnoreCase(NO_ORDER_VALUE_STRING)) {
            stringValue = NO_ORDER_TEXT;
        } else if (stringValue.equalsIgnoreCase(NO_ORDER_TEXT)) {
            stringValue = NO_ORDER_TEXT;
        }

        return stringValue;
    }

}
