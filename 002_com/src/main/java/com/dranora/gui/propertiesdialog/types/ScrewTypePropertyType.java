package com.dranora.gui.propertiesdialog.types;

import com.dranora.env.typelists.ScrewType;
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
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;

/**
 * The <code>ScrewTypePropertyType</code> class manages
 * ScrewType PropertyEntries found in the PropertiesDialog. This
 * class is a subclass of ItemPropertyType which implements all of the
 * necessary properties of the ItemProperty values.
 *
 */
public class ScrewTypePropertyType extends ItemPropertyType
{
    private final static OVResourceBundle RESBUNDLE =
        OVResourceBundle.getBundle("com.dranora.gui."+
            "propertiesdialog.types.ResBundle");

    /**
     * Default constructor which simply assigns the I18N string.
     */
    public ScrewTypePropertyType()
    {
        super("ScrewType", RESBUNDLE);
    }

    /**
     * This method sets an OVPropertyEntry value to the passed
     * value.  An array of ScrewTypes replaces the list of allowed
     * values, a single ScrewType replaces the current value and keeps
     * the list, and anything else is stored through toString().
     */
    public boolean setValue(PropertyEntry entry, Object objValue)
    {
        String strValue = "";
        // An array replaces the allowed list but keeps the current value, so a stored "A:B,C,"
        // with keys D and E becomes "A:D,E,".
        if (objValue instanceof ScrewType[])
        {
            StringBuffer strValueSB;
            String value = entry.getValue();
            // A null stored value starts the text with ":", so the result has an empty current
            // value followed by the list.
            if (value != null)
            {
                int valuePos = value.indexOf(':');
                int valuesPos = value.indexOf(',');
                // Text up to and including ':' is kept as the current value. A stored value with
                // neither ':' nor ',' is a bare current value and gets ':' appended. A stored
                // value with commas but no ':' starts over with no current value.
                if (valuePos != -1)
                    strValueSB = new StringBuffer(value.substring(0,
                                                valuePos+1));
                else if (valuesPos == -1)
                {
                    strValueSB = new StringBuffer(value);
                    strValueSB.append(':');
                }
                else
                    strValueSB = new StringBuffer(Character.toString(':'));
            }
            else
                strValueSB = new StringBuffer(Character.toString(':'));

            ScrewType[] screwArray = (ScrewType[]) objValue;
            // Every key is followed by ',', so the list always ends with a trailing comma, which
            // split() in getList() drops.
            for(int i=0; i<screwArray.length; i++)
            {
                ScrewType screwtype = screwArray[i];
                strValueSB.append(screwtype.getKey());
                strValueSB.append(',');
            }
            strValue = strValueSB.toString();
        }
        else if (objValue instanceof ScrewType)
        {
            // A single type replaces only the current value and keeps the list tail from ':' on,
            // so "A:B,C," set to D becomes "D:B,C,".
            strValue = ((ScrewType)objValue).getKey();
            String value = entry.getValue();
            if (value!=null)
            {
                int valuePos = value.indexOf(':');
                if (valuePos!=-1)
                    strValue+=value.substring(valuePos, value.length());
            }
        }
        else
            strValue = objValue.toString();

        // Any other object is stored as its toString() text, replacing value and list together;
        // objValue must not be null here.
        return entry.setValue(strValue);
    }

    /**
     * This is a static accessor function that will return the ScrewType value for the
     * passed PropertyEntry reference.
     */
    public static ScrewType getValue(ItemProperties item, PropertyKey key)
    {
        // The stored string must not be null here; only the part before ':' names the current
        // type.
        String id = item.getValue(key);
        int valuePos = id.indexOf(':');
        if (valuePos != -1)
            id = id.substring(0, valuePos);
        return ScrewType.getScrewType(id);
    }

    /**
     * This is a static accessor function that will return the List of forced
     * ScrewType values for the passed PropertyEntry reference.
     */
    public static List getList(ItemProperties item, PropertyKey key)
    {
        // Starts true so the current type is appended only when a list exists and does not already
        // contain it.
        boolean foundCurrent = true;
        List vList = new ArrayList();
        ScrewType current = getValue(item, key);
        String list = item.getValue(key);
        int valuePos = list.indexOf(':');
        if (valuePos != -1)
        {
            foundCurrent = false;
            list = list.substring(valuePos+1, list.length());
            String[] sArray = list.split(Character.toString(','));
            for(int i=0; i<sArray.length; i++)
            {
                ScrewType entry = ScrewType.getScrewType(sArray[i]);
                // Keys that resolve to NOT_SET are left out of the choices.
                if (entry != ScrewType.NOT_SET)
                {
                    vList.add(entry);
                    if (current == entry)
                        foundCurrent = true;
                }
            }
        }
        // The current type is appended last when the list lacks it, so "A:B,C," yields B, C, A and
        // the selection can still be shown.
        if (!foundCurrent && current != ScrewType.NOT_SET)
            vList.add(current);

        // With no usable list every valid type is offered, in a new ArrayList separate from the
        // collection getAllValid() returns.
        if (vList.isEmpty())
            return new ArrayList(ScrewType.getAllValid());
        else
            return vList;
    }

    /**
     * This method returns an OVPropertyComponent instance that will
     * correctly display the passed PropertyKey.  If the forced
     * list of ScrewTypes is a single value then a ScrewTypeLabelComponent
     * is instantiated.  If there are multiple values assigned to the
     * PropertyKey then this method instantiates a ScrewTypeComboComponent.
     */
    public OVPropertyComponent getPanelComponent(ItemProperties properties,
                                                 PropertyKey key)
    {
        List screwTypes = getList(properties, key);
        // getList() falls back to all valid types, so a label appears only when one type is
        // allowed or none are valid.
        if (screwTypes.size() > 1)
            return new ScrewTypeComboComponent(properties, key, screwTypes);
        else
            return new ScrewTypeLabelComponent(properties, key);
    }

    /**
     * This method returns an OVPropertyComponent instance that will
     * correctly display the passed PropertyKey.  For read-only
     * components the component is simply a ScrewTypeLabelComponent.
     */
    public OVPropertyComponent getReadOnlyPanelComponent(ItemProperties
                                properties, PropertyKey key)
    {
        return new ScrewTypeLabelComponent(properties, key);
    }

    /**
     * This method returns a context menu (JMenu) that contains
     * all of the information about the passed key. The menu is built
     * from the List retrieved through getList().
     */
    public JMenuItem getMenuComponent(ItemProperties properties,
                                      PropertyKey key)
    {
        OVI18NMenu menu = new OVI18NMenu(
            mResBundle.getString("item_menu_entry",
            I18NString.getI18NString(key.getI18NName())));

        Iterator screwTypeIterator = getList(properties, key).iterator();
        ScrewType selectedValue = getValue(properties, key);
        while (screwTypeIterator.hasNext())
        {
            ScrewType screwType = (ScrewType)screwTypeIterator.next();
            OVI18NRadioButtonMenuItem item = new
                OVI18NRadioButtonMenuItem(screwType.getI18NString());
            // The listener turns the action command back into a type with
            // ScrewType.getScrewType(), so the command must be text that lookup accepts.
            item.setActionCommand(screwType.getI18NString());
            item.addActionListener(new ScrewTypeListener(properties, key));
            // Types are compared by identity, matching the == checks in getList().
            item.setSelected(screwType==selectedValue);
            item.setEnabled(properties.isEditable(key));
            item.setToolTipText(screwType.toTooltipString());
            menu.add(item);
        }
        return menu;
    }

    /*************************
     * Inner Label Component
     ************************/
    private static class ScrewTypeLabelComponent extends LabelPropertyComponent
    {
        public ScrewTypeLabelComponent(ItemProperties properties, PropertyKey key)
        {
            super(properties, key);
        }
        public Object getValue(ItemProperties properties, PropertyKey key)
        {
            return ScrewTypePropertyType.getValue(properties, key);
        }
    }

    /******************************
     * Inner ScrewType Combo Box
     *****************************/
    private static class ScrewTypeComboComponent extends ComboBoxComponent
    {
        public ScrewTypeComboComponent(ItemProperties properties, PropertyKey key, List options)
        {
            super(properties, key, options, new ScrewTypeListener(properties, key));
        }
        public Object getValue(ItemProperties prop, PropertyKey key)
        {
            return ScrewTypePropertyType.getValue(prop, key);
        }
    }

    /**
     * This is a simple EventListener which changes the ItemProperty's entry for
     * the given PropertyKey.  This listener listens to both the ScrewTypeComboComponent
     * and the radio button items of the context menu.
     */
    private static class ScrewTypeListener implements ActionListener
    {
        private ItemProperties mProperties;
        private PropertyKey mKey;
        public ScrewTypeListener(ItemProperties properties, PropertyKey key)
        {
            mProperties = properties;
            mKey = key;
        }
        public void actionPerformed(ActionEvent e)
        {
            ScrewType screwType = ScrewType.NOT_SET;
            // Sources other than a combo box or button leave NOT_SET, and NOT_SET is never
            // written, so an unresolved selection changes nothing.
            if (e.getSource() instanceof JComboBox)
            {
                JComboBox src = (JComboBox) e.getSource();
                screwType = (ScrewType)src.getSelectedItem();
            }
            else if (e.getSource() instanceof AbstractButton)
            {
                AbstractButton src = (AbstractButton) e.getSource();
                String actionCommand = src.getActionCommand();
                screwType = ScrewType.getScrewType(actionCommand);
            }

            if (screwType != ScrewType.NOT_SET)
                mProperties.setEntry(mKey, screwType);
        }
    }
}
