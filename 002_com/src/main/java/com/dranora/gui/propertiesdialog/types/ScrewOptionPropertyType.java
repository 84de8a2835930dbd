package com.dranora.gui.propertiesdialog.types;

import com.dranora.env.typelists.ScrewType;
import com.dranora.env.typelists.ScrewType.ScrewOption;
import com.dranora.gui.i18n.OVI18NMenu;
import com.dranora.gui.i18n.OVI18NRadioButtonMenuItem;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.PropertyEntry;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;

/************************************************
 * Class to manage property of ScrewOption.
 ***********************************************/
public class ScrewOptionPropertyType extends ItemPropertyType 
{
    private static final OVResourceBundle RESBUNDLE = OVResourceBundle.getBundle("com.dranora.gui.propertiesdialog.types.ResBundle");
    public ScrewOptionPropertyType()
    {
        super("ScrewOption", RESBUNDLE);
    }

    /**
     * Sets ScrewOption value of the entry.
     * @param entry The entry that you want to set
     * @param objValue value to set.
     * @return whether or not the entry was set or not.
     */
    public boolean setValue(PropertyEntry entry, Object objValue)
    {
        // The stored form is "current:option,option,", where each part is "typeKey-id". For
        // example, "T-7:T-7,U-2," means current T-7 with the choices T-7 and U-2.
        String strValue;
        
        if (objValue instanceof ScrewOption[])
        {
            // An array replaces the option list and keeps the current part. Only the text up to
            // and including the colon is carried over.
            String value = entry.getValue();
            StringBuilder strValueSB;
            if (value != null)
            {
                int valuePos = value.indexOf(':');
                int valuesPos = value.indexOf(',');
                if (valuePos != -1)
                {
                    strValueSB = new StringBuilder(value.substring(0, valuePos + 1));
                }
                else if (valuesPos == -1)
                {
                    strValueSB = new StringBuilder(value);
                    strValueSB.append(':');
                }
                else // multiple entries and no colon
                {
                    strValueSB = new StringBuilder(Character.toString(':'));
                }
            } 
            else
            {
                // With no stored value, the string starts at the colon, so the current part is
                // empty.
                strValueSB = new StringBuilder(Character.toString(':'));
            }
            ScrewOption[] screwArray = (ScrewOption[]) objValue;
            for (int i = 0; i < screwArray.length; i++)
            {
                ScrewOption screwOption = screwArray[i];
                String screwID = screwOption.getScrewIdentifier();
                strValueSB.append(screwOption.getScrewType().getKey());
                strValueSB.append('-');
                strValueSB.append(screwID);
                // Every entry, the last one included, ends in a comma. getList's split drops the
                // trailing empty piece.
                strValueSB.append(',');
            }
            strValue = strValueSB.toString();
        }
        else if (objValue instanceof ScrewOption)
        {
            ScrewOption screwOption = (ScrewOption) objValue;
            strValue = screwOption.getScrewType().getKey();
            String screwID = screwOption.getScrewIdentifier();
            // A single option replaces only the current part. The ":list" suffix, from the colon
            // on, is kept as it was.
            strValue += '-' + screwID;
            String value = entry.getValue();
            if (value != null)
            {
                int valuePos = value.indexOf(':');
                if (valuePos != -1)
                {
                    strValue += value.substring(valuePos, value.length());
                }
            }
        }
        else
        {
            strValue = objValue.toString();
        }
        return entry.setValue(strValue);
    }

    /**
     * Gets the ScrewOption from the file entry.
     * @param item properties that have the property to retrieve.
     * @param key identifier for the property.
     * @return Gets the value of this property.
     */
    public static ScrewOption getValue(ItemProperties item, PropertyKey key)
    {
        String screwTypeStr = item.getValue(key);
        // Only the part before the colon is the current value.
        int valuePos = screwTypeStr.indexOf(':');
        if (valuePos != -1)
        {
            screwTypeStr = screwTypeStr.substring(0, valuePos);
        }
        // The split is at the last dash, so a type key may contain dashes but an identifier may
        // not. A current part without a dash is read as a type key with an empty identifier.
        int dash = screwTypeStr.lastIndexOf('-');
        String screwID = dash == -1 ? "" : screwTypeStr.substring(dash + 1);
        screwTypeStr = dash == -1 ? screwTypeStr : screwTypeStr.substring(0, dash);
        return new ScrewOption(ScrewType.getScrewType(screwTypeStr), screwID);
    }
    /**
     * Gets a list of ScrewOptions from the file entry.
     * @param item properties that have the property to retrieve.
     * @param key identifier for the property.
     * @return Gets the value of this property.
     */
    public static List<ScrewOption> getList(ItemProperties item, PropertyKey key)
    {
        // With no colon there is no option list, and the result stays empty. The current value is
        // added only when a list exists but does not contain it.
        boolean foundCurrent = true;
        List<ScrewOption> vList = new ArrayList<>();
        ScrewOption current = getValue(item, key);
        String list = item.getValue(key);
        int valuePos = list.indexOf(':');
        if (valuePos != -1)
        {
            foundCurrent = false;
            list = list.substring(valuePos + 1, list.length());
            String[] parts = list.split(Character.toString(','));
            for (int i = 0; i < parts.length; i++)
            {
                String entry = parts[i];
                int dash = entry.lastIndexOf('-');
                ScrewType screwType = ScrewType.getScrewType(entry.substring(0, dash));
                String screwID = entry.substring(dash + 1);
                ScrewOption screwOption = new ScrewOption(screwType, screwID);
                // Entries whose type resolves to NOT_SET are skipped and cannot be offered.
                if (screwType != ScrewType.NOT_SET)
                {
                    vList.add(screwOption);
                    if (current.equals(screwOption))
                    {
                        foundCurrent = true;
                    }
                }
            }
        }
        if (!foundCurrent && (current.getScrewType() != ScrewType.NOT_SET))
        {
            vList.add(current);
        }
        // ScrewOption must be Comparable, because the order of the combo and menu comes from its
        // compareTo.
        Collections.sort(vList);
        return vList;
    }

    /**
     * Builds a combo box component gui for the property.
     * @param properties item properties.
     * @param key identifier for the property.
     * @return component gui for displaying property. 
     * @see #getPanelComponent(ItemProperties, PropertyKey) 
     */
    public OVPropertyComponent getPanelComponent(ItemProperties properties, PropertyKey key)
    {
        List screwTypes = getList(properties, key);
        // A combo box is offered only when there are at least two options. With one option or
        // none, a read-only label is shown.
        if (screwTypes.size() > 1)
            return new ScrewOptionComboComponentscrewOption(properties, key, screwTypes);
        return new ScrewTypeLabelComponent(properties, key);
    }
    /**
     * It gets the ScrewOption as a read only label
     * @param properties properties containing the property to display
     * @param key value to display
     * @see ItemProperties
     * @see PropertyKey
     */
    public OVPropertyComponent getReadOnlyPanelComponent(ItemProperties properties, PropertyKey key)
    {
        return new ScrewTypeLabelComponent(properties, key);
    }

    /**
     * Builds a JMenu that has radio items items in it for picking
     * the value from a list of screws.
     * @param properties item properties.
     * @param key identifier for the property.
     * @return JMenu to display in a popup menu.
     * @see ItemPropertyType#getMenuComponent(ItemProperties, PropertyKey)
     */
    public JMenuItem getMenuComponent(ItemProperties properties, PropertyKey key)
    {
        OVI18NMenu menu = new OVI18NMenu(mResBundle.getString("item_menu_entry", I18NString.getI18NString(key.getI18NName())));
        ScrewOption selectedValue = ScrewOptionPropertyType.getValue(properties, key);
        Iterator screwTypeIterator = getList(properties, key).iterator();
        while (screwTypeIterator.hasNext())
        {
            ScrewOption screwOption = (ScrewOption) screwTypeIterator.next();
            I18NString typeString = I18NString.getI18NString(screwOption.getScrewType().getI18NString());
            I18NString idString = I18NString.getI18NString(screwOption.getScrewIdentifier());
            String menuItemString = mResBundle.getString("screw_option_menu_item", new I18NString[]{typeString, idString});
            OVI18NRadioButtonMenuItem item = new OVI18NRadioButtonMenuItem(menuItemString);
            // The command uses "type-id", which the listener splits at the last dash in the same
            // way getValue does.
            item.setActionCommand(screwOption.getScrewType().toString() + '-' + screwOption.getScrewIdentifier());
            item.addActionListener(new ScrewOptionListener(properties, key));
            // Options are compared with equals, unlike the reference check used for lateralities.
            item.setSelected(screwOption.equals(selectedValue));
            item.setEnabled(properties.isEditable(key));
            item.setToolTipText(screwOption.getScrewType().toTooltipString());
            menu.add(item);
        }
        return menu;
    }

    /**
     * This class provides a label component to display a read-only screw
     */
    private static class ScrewTypeLabelComponent extends LabelPropertyComponent
    {
	/**
	 * Constructor
	 * @param properties properties containing the property to display
	 * @param key value to display
	 */
        public ScrewTypeLabelComponent(ItemProperties properties, PropertyKey key)
        {
            super(properties, key);
        }
	/**
	 * Retrieves the current value
	 * @param properties properties containing the property to display
	 * @param key value to display
	 * @return value of this property
	 */
        public Object getValue(ItemProperties properties, PropertyKey key)
        {
            return ScrewOptionPropertyType.getValue(properties, key);
        }
    }

    /**
     * This class provides a combo box component to display the property
     */
    private static class ScrewOptionComboComponentscrewOption extends ComboBoxComponent
    {
	/**
	 * Constructor
	 * @param properties properties containing the property to display
	 * @param key value to display
	 * @param options the selectable options
	 */
        public ScrewOptionComboComponentscrewOption(ItemProperties properties, PropertyKey key, List options)
        {
            super(properties, key, options, new ScrewOptionListener(properties, key));
        }
	/**
	 * Retrieves the current value
	 * @param prop properties containing the property to display
	 * @param key value to display
	 * @return value of this property
	 */
        public Object getValue(ItemProperties prop, PropertyKey key)
        {
            return ScrewOptionPropertyType.getValue(prop, key);
        }
    }

    /**
     * Listener class for when this property is changed
     */
    private static class ScrewOptionListener implements ActionListener
    {
        private ItemProperties mProperties;
        private PropertyKey mKey;
	/**
	 * Constructor
	 * @param properties properties containing the property to display
	 * @param key value to display
	 */
        public ScrewOptionListener(ItemProperties properties, PropertyKey key)
        {
            mProperties = properties;
            mKey = key;
        }
	/**
	 * Executes when there is an action by the user
	 * @param e the action event
	 */
        public void actionPerformed(ActionEvent e)
        {
            // Only a resolved type is stored. If the type is NOT_SET, the entry keeps its previous
            // value.
            ScrewType screwType = ScrewType.NOT_SET;
            String screwID = "";
            if (e.getSource() instanceof JComboBox)
            {
                JComboBox src = (JComboBox) e.getSource();
                // The combo holds ScrewOption objects taken from getList, so the cast matches its
                // options.
                ScrewOption screwOption = (ScrewOption) src.getSelectedItem();
                screwType = screwOption.getScrewType();
                screwID = screwOption.getScrewIdentifier();
            }
            else if (e.getSource() instanceof AbstractButton)
            {
                AbstractButton src = (AbstractButton) e.getSource();
                String commandString = src.getActionCommand();
                int dash = commandString.lastIndexOf('-');
                screwID = commandString.substring(dash + 1);
                commandString = commandString.substring(0, dash);
                screwType = ScrewType.getScrewType(commandString);
            }
            if (screwType != ScrewType.NOT_SET)
            {
                mProperties.setEntry(mKey, new ScrewOption(screwType, screwID));
            }
        }
    }
}
