package com.dranora.gui.propertiesdialog.types;

import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.i18n.OVI18NMenu;
import com.dranora.gui.i18n.OVI18NMenuItem;
import com.dranora.gui.i18n.OVI18NRadioButtonMenuItem;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.ItemPropertyParent;
import com.dranora.gui.propertiesdialog.PropertyEntry;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.overlay.DisplayListItem;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;

/**
 * The StringPropertyType manages PropertyEntries that are simple
 * strings, optionally followed by a list of allowed values
 * ("value:entry1,entry2,").
 */
public class StringPropertyType extends ItemPropertyType
{
    private final static OVResourceBundle RESBUNDLE =
        OVResourceBundle.getBundle("com.dranora.gui."+
            "propertiesdialog.types.ResBundle");

    /**
     * This is the default constructor, which registers the type under
     * the name "String".
     */
    public StringPropertyType()
    {
        super("String", RESBUNDLE);
    }

    /**
     * Constructor for classes extending StringPropertyType, taking
     * their own type name and resource bundle.
     */
    public StringPropertyType(String name, OVResourceBundle bundle)
    {
        super(name, bundle);
    }

    /**
     * This method sets an OVPropertyEntry value to the passed
     * value.  The passed value is assumed to be either a String array
     * or anything else.  A String array replaces the list of allowed
     * values.  Anything else is passed through toString().
     */
    public boolean setValue(PropertyEntry entry, Object objValue)
    {
        String setValue = "";
        String setList = "";

        // The stored value is first split into current value and list, so the branches below can
        // replace either part alone.
        String currentValue = entry.getValue();
        if (currentValue != null)
        {
            int valuePos = currentValue.indexOf(':');
            int valuesPos = currentValue.indexOf(',');
            if (valuePos==-1)
                setValue = currentValue;
            else
            {
                setValue = currentValue.substring(0, valuePos);
                // The list is kept only when the stored text holds a comma: "x:y" keeps "x" and
                // drops "y".
                if (valuesPos != -1)
                    setList = currentValue.substring(valuePos+1, currentValue.length());
            }
        }

        // An array replaces the list and keeps the value: "a:b,c," with {"d","e"} becomes
        // "a:d,e,", and an empty array leaves just "a".
        if (objValue instanceof String[])
        {
            StringBuffer setListSB = new StringBuffer();
            String[] stringArray = (String[]) objValue;
            for(int i=0; i<stringArray.length; i++)
            {
                String value = stringArray[i];
                setListSB.append(value);
                setListSB.append(',');
            }
            setList = setListSB.toString();
        }
        else
        {
            String passedValue = objValue.toString();
            if (passedValue != null)
            {
                // Text without ':' replaces only the value, so "a:b,c," set to "d" becomes
                // "d:b,c,". Text with ':' replaces both value and list.
                int valuePos = passedValue.indexOf(':');
                if (valuePos == -1)
                    setValue = passedValue;
                else
                {
                    setValue = passedValue;
                    if (valuePos != -1)
                    {
                        setValue = passedValue.substring(0, valuePos);
                        setList = passedValue.substring(valuePos+1, passedValue.length());
                    }
                }
            }
        }

        String stringToSet = setValue;
        // ':' is written only with a non-empty list, so clearing the list leaves the bare value.
        if (setList.length()>0)
            stringToSet+=(':'+setList);

        return entry.setValue(stringToSet);
    }

    /**
     * This is a static accessor function that will access the String value
     * of the passed PropertyEntry.
     */
    public static String getValue(ItemProperties item, PropertyKey key)
    {
        // A null stored value is returned as null.
        String stringValue = item.getValue(key);
        if (stringValue != null)
        {
            int valuePos = stringValue.indexOf(':');
            if (valuePos != -1)
                stringValue = stringValue.substring(0, valuePos);
        }

        return stringValue;
    }

    /**
     * This is a static accessor function that will return a set of String
     * items that are allowed for the PropertyEntry value.
     */
    public static List<String> getListEntries(ItemProperties item, PropertyKey key)
    {
        List<String> vList = new ArrayList<String>();
        // A null stored value is treated as having no list.
        String list = item.getValue(key);
        int valuePos = (list == null) ? -1 : list.indexOf(':');
        if (valuePos != -1)
        {
            list = list.substring(valuePos+1, list.length());
            // split() drops trailing empty strings, so "a:b,c," gives [b, c].
            String[] sArray = list.split(Character.toString(','));
            for(int i=0; i<sArray.length; i++)
            {
                vList.add(sArray[i]);
            }
        }

        // null, not an empty list, tells callers there is no list, which selects the text field
        // and the dialog menu item. The current value is not added, so it may be missing from the
        // choices.
        if (vList.isEmpty())
            return null;
        else
            return vList;
    }

    /**
     * This method returns an OVPropertyComponent instance that will
     * correctly display the passed PropertyKey.  If there is no list
     * of allowed values then a StringTextComponent is instantiated.
     * If there is a list of values assigned to the PropertyKey then
     * this method instantiates a StringComboComponent.
     */
    public OVPropertyComponent getPanelComponent(ItemProperties properties,
                                                 PropertyKey key)
    {
        List<String> stringList = getListEntries(properties, key);
        if (stringList != null)
            return new StringComboComponent(properties, key, stringList);
        else
            return new StringTextComponent(properties, key);
    }

    /**
     * This method returns an OVPropertyComponent instance that will
     * correctly display the passed PropertyKey.  For read-only
     * components the component is simply a StringLabelComponent.
     */
    public OVPropertyComponent getReadOnlyPanelComponent(ItemProperties
                                properties, PropertyKey key)
    {
        return new StringLabelComponent(properties, key);
    }

    /**
     * This method returns a context menu (JMenu) that contains
     * all of the information about the passed key. The menu is either
     * a simple JMenuItem (for a StringDialogListener), or a
     * JMenu with JRadioButtonMenuItem items (from the List
     * retrieved through getListEntries()).
     */
    public JMenuItem getMenuComponent(ItemProperties properties,
                                      PropertyKey key)
    {
        List<String> stringList = getListEntries(properties, key);
        if (stringList != null)
        {
            String selectedItem = getValue(properties, key);
            int componentCount = 0;
            // The group keeps only one radio item selected at a time.
            ButtonGroup buttonGroup = new ButtonGroup();
            OVI18NMenu menu = new OVI18NMenu(
                mResBundle.getString("item_menu_entry",
                I18NString.getI18NString(key.getI18NName())));
            Iterator<String> stringItr = stringList.iterator();
            while (stringItr.hasNext())
            {
                String displayValue = stringItr.next();
                OVI18NRadioButtonMenuItem item =
                    new OVI18NRadioButtonMenuItem(displayValue.toString());
                // The action command is the entry text itself, and StringMenuListener passes it to
                // setEntry() unchanged.
                item.setActionCommand(displayValue.toString());
                item.addActionListener(new StringMenuListener(properties, key));
                item.setSelected(displayValue.equals(selectedItem));
                item.setEnabled(properties.isEditable(key));
                buttonGroup.add(item);
                menu.add(item);
                componentCount++;
            }
            return menu;
        }
        else
        {
            // Without a list, the menu item opens a text input dialog instead of offering choices.
            OVI18NMenuItem item =
                new OVI18NMenuItem(mResBundle.getString(
                "item_menu_dialog",
                I18NString.getI18NString(key.getI18NName())));
            item.addActionListener(new StringDialogListener(properties, key));
            item.setEnabled(properties.isEditable(key));
            return item;
        }
    }

    /*************************
     * Inner Combo Component
     ************************/
    private static class StringComboComponent extends ComboBoxComponent
    {
        public StringComboComponent(ItemProperties properties,
            PropertyKey key, List<String> options)
        {
            super(properties, key, options, new StringComboBoxListener(properties, key));
        }
        public Object getValue(ItemProperties prop, PropertyKey key)
        {
            return StringPropertyType.getValue(prop, key);
        }
    }

    /*************************
     * Inner Text Component
     ************************/
    private static class StringTextComponent extends TextPropertyComponent
    {
        public StringTextComponent(ItemProperties properties, PropertyKey key)
        {
            super(properties, key);
            // mTextField comes from TextPropertyComponent. The adapter writes each edit and
            // applies the default length limit.
            mTextField.addKeyListener(
                new StringFieldKeyAdapter(properties, key));
        }

        public Object getValue(ItemProperties properties, PropertyKey key)
        {
            return StringPropertyType.getValue(properties, key);
        }
    }

    /*************************
     * Inner Label Component
     ************************/
    private static class StringLabelComponent extends LabelPropertyComponent
    {
        public StringLabelComponent(ItemProperties properties, PropertyKey key)
        {
            super(properties, key);
        }

        public Object getValue(ItemProperties properties, PropertyKey key)
        {
            return StringPropertyType.getValue(properties, key);
        }
    }

    /*********************************
     * StringFieldKeyAdapter
     *********************************/
    protected static class StringFieldKeyAdapter extends KeyAdapter
    {
        protected ItemProperties mProperties;
        protected PropertyKey mKey;
        private int mFieldLength = 0;

        public StringFieldKeyAdapter(ItemProperties properties, PropertyKey key)
        {
            // Defaults to a limit of 40 characters.
            this(properties, key, 40);
        }

        public StringFieldKeyAdapter(ItemProperties properties, PropertyKey key, int size)
        {
            mProperties = properties;
            mKey = key;
            mFieldLength = size;
        }

        public void keyPressed(KeyEvent e)
        {
            // Might be a delete - somewhere. If so, remove from display.
            if (e.getKeyCode() == KeyEvent.VK_DELETE)
            {
                // Delete inside a text field edits text. From any other source it removes the
                // owning item from the display, and only when the parent is a DisplayListItem.
                if (e.getSource() instanceof JTextField)
                    return; // Ignore delete while editing text field.

                ItemPropertyParent propertyParent = mProperties.getPropertyParent();
                if (propertyParent != null && propertyParent instanceof DisplayListItem)
                {
                    DisplayListItem listItem = (DisplayListItem)propertyParent;
                    listItem.removeFromDisplay();
                }
            }
        }

        public void keyReleased(KeyEvent e)
        {
            // Every key release writes the full text, so the entry follows typing without a
            // separate commit step.
            if (e.getSource() instanceof JTextField)
            {
                JTextField field = (JTextField)e.getSource();
                // The bound is strict: with the default 40, up to 39 characters are stored, and at
                // 40 the field reverts and beeps.
                if (field.getText().length() < mFieldLength)
                    mProperties.setEntry(mKey, field.getText());
                else
                {
                    // Reverting uses getValue(), so only the part before ':' is put back into the
                    // field.
                    field.setText(StringPropertyType.getValue(mProperties, mKey));
                    Toolkit.getDefaultToolkit().beep();
                }
            }
        }
    }

    /**********************************
     * Inner classes - Listeners
     **********************************/
    private static class StringComboBoxListener implements ActionListener
    {
        private ItemProperties mProperties;
        private PropertyKey mKey;

        public StringComboBoxListener(ItemProperties properties, PropertyKey key)
        {
            mProperties = properties;
            mKey = key;
        }

        public void actionPerformed(ActionEvent e)
        {
            Object obj = e.getSource();
            JComboBox cmb = (JComboBox)obj;
            String selectedValue = (String)cmb.getSelectedItem();

            mProperties.setEntry(mKey, selectedValue);
        }
    }

    private static class StringMenuListener implements ActionListener
    {
        private ItemProperties mProperties;
        private PropertyKey mKey;
        public StringMenuListener(ItemProperties properties, PropertyKey key)
        {
            mProperties = properties;
            mKey = key;
        }
        public void actionPerformed(ActionEvent e)
        {
            Object obj = e.getSource();
            JRadioButtonMenuItem radioButton = (JRadioButtonMenuItem)obj;

            mProperties.setEntry(mKey, radioButton.getActionCommand());
        }
    }

    private static class StringDialogListener implements ActionListener
    {
        private ItemProperties mProperties;
        private PropertyKey mKey;

        public StringDialogListener(ItemProperties properties, PropertyKey key)
        {
            mProperties = properties;
            mKey = key;
        }

        public void actionPerformed(ActionEvent e)
        {
            // This listener is attached only when there is no list, so the raw stored value equals
            // the plain value shown for editing.
            String entryValue = mProperties.getValue(mKey);
            String displayValue = mKey.getI18NName();
            String newValue = OVDialogFactory.showInputTextOKCancel(
                MainFrame.getCurrentDataPanel(), displayValue, entryValue);

            // A null result leaves the entry unchanged.
            if (newValue != null)
                mProperties.setEntry(mKey, newValue);
        }
    }
}
