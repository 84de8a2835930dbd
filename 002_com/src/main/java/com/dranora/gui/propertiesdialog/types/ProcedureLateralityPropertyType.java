package com.dranora.gui.propertiesdialog.types;

import com.dranora.env.typelists.ProcedureLaterality;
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

/************************************************
 * Class to manage property of ProcedureLaterality.
 ***********************************************/
public class ProcedureLateralityPropertyType extends ItemPropertyType 
{
    /**
     * The bundle is loaded once per class and passed to the superclass, which exposes it as
     * mResBundle for the menu text.
     */
    private static final OVResourceBundle RESBUNDLE = OVResourceBundle.getBundle("com.dranora.gui.propertiesdialog.types.ResBundle");
    public ProcedureLateralityPropertyType()
    {
        super("ProcedureLaterality", RESBUNDLE);
    }

    /**
     * Sets Procedure Laterality value of the entry.
     * @param entry The entry that you want to set
     * @param objValue value to set.
     * @return whether or not the entry was set or not.
     */
    public boolean setValue(PropertyEntry entry, Object objValue)
    {
        // The stored form is the laterality key, which getValue turns back into a
        // ProcedureLaterality. Any other object, such as a key already in String form, is stored
        // through toString(), so objValue must not be null.
        String strValue = "";
        if (objValue instanceof ProcedureLaterality)
        {
            strValue = ((ProcedureLaterality) objValue).getKey();
        }
        else
        {
            strValue = objValue.toString();
        }
        return entry.setValue(strValue);
    }

    /**
     * Gets the Procedure Laterality from the file entry.
     * @param item properties that have the property to retrieve.
     * @param key identifier for the property.
     * @return Gets the value of this property.
     */
    public static ProcedureLaterality getValue(ItemProperties item, PropertyKey key)
    {
        return ProcedureLaterality.getProcedureLaterality(item.getValue(key));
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
        // The combo box gets its own copy of the valid lateralities, so it does not share
        // getAllValid()'s collection.
        return new ProcedureLateralityComboComponent(properties, key,new ArrayList<ProcedureLaterality>(ProcedureLaterality.getAllValid()));
    }
    /**
     * It gets the procedure side as a read only label
     * @param properties properties containing the property to display
     * @param key value to display
     * @see ItemProperties
     * @see PropertyKey
     */
    public OVPropertyComponent getReadOnlyPanelComponent(ItemProperties properties, PropertyKey key)
    {
        return new ProcedureLateralityLabelComponent(properties, key);
    }

    /**
     * Builds a JMenu that has radio items items in it for picking
     * the value from a list of lateralities.
     * @param properties item properties.
     * @param key identifier for the property.
     * @return JMenu to display in a popup menu.
     * @see ItemPropertyType#getMenuComponent(ItemProperties, PropertyKey)
     */
    public JMenuItem getMenuComponent(ItemProperties properties, PropertyKey key)
    {
        OVI18NMenu menu = new OVI18NMenu(mResBundle.getString("item_menu_entry", I18NString.getI18NString(key.getI18NName())));
        Iterator<ProcedureLaterality> sideIterator = ProcedureLaterality.getAllValid().iterator();
        // The current value is read once, before the loop, and the menu does not follow later
        // changes.
        ProcedureLaterality selectedValue = ProcedureLateralityPropertyType.getValue(properties, key);
        while (sideIterator.hasNext())
        {
            ProcedureLaterality side = sideIterator.next();
            OVI18NRadioButtonMenuItem item = new OVI18NRadioButtonMenuItem(side.getI18NString());
            // The listener rebuilds the laterality from this command string with
            // getProcedureLaterality.
            item.setActionCommand(side.getI18NString());
            item.addActionListener(new LateralityTypeListener(properties, key));
            // The values are compared by reference, so the check only matches when
            // getProcedureLaterality returns the same instances that getAllValid() holds.
            item.setSelected(side == selectedValue);
            item.setEnabled(properties.isEditable(key));
            item.setToolTipText(side.toTooltipString());
            menu.add(item);
        }
        return menu;
    }

    /**
     * This class provides a combo box component to display the property
     */
    private static class ProcedureLateralityComboComponent extends ComboBoxComponent
    {
	/**
	 * Constructor
	 * @param properties properties containing the property to display
	 * @param key value to display
	 * @param options the selectable options
	 */
        public ProcedureLateralityComboComponent(ItemProperties properties, PropertyKey key, List options)
        {
            // The combo and menu items share the same listener class, so both paths write the
            // property in the same way.
            super(properties, key, options, new LateralityTypeListener(properties, key));
        }

	/**
	 * Retrieves the current value
	 *
	 * @param prop properties containing the property to display
	 * @param key value to display
	 * @return value of this property
	 */
        public Object getValue(ItemProperties prop, PropertyKey key)
        {
            return ProcedureLateralityPropertyType.getValue(prop, key);
        }
    }
    /**
     * This class provides a label component to display a read-only laterality
     */
    private static class ProcedureLateralityLabelComponent extends LabelPropertyComponent
    {
        /**
         *
         * @param properties properties containing the property to display
         * @param key value to display
         */
        public ProcedureLateralityLabelComponent(ItemProperties properties, PropertyKey key)
        {
            super(properties, key);
        }
        /**
         *
         * @param properties properties containing the property to display
         * @param key value to display
         * @return value of this property
         */
        public Object getValue(ItemProperties properties, PropertyKey key)
        {
            return ProcedureLateralityPropertyType.getValue(properties, key);
        }
    }

    /**
     * Listener class for when this property is changed
     */
    private static class LateralityTypeListener implements ActionListener
    {
        private ItemProperties mProperties;
        private PropertyKey mKey;
	/**
	 * Constructor
	 * @param properties properties containing the property to display
	 * @param key value to display
	 */
        public LateralityTypeListener(ItemProperties properties, PropertyKey key)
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
            // The value starts as NOT_SET, so an event from any source other than a combo box or a
            // button changes nothing.
            ProcedureLaterality side = ProcedureLaterality.NOT_SET;
            if (e.getSource() instanceof JComboBox)
            {
                JComboBox src = (JComboBox) e.getSource();
                side = (ProcedureLaterality) src.getSelectedItem();
            }
            else if (e.getSource() instanceof AbstractButton)
            {
                AbstractButton src = (AbstractButton) e.getSource();
                String command = src.getActionCommand();
                side = ProcedureLaterality.getProcedureLaterality(command);
            }
            // NOT_SET is never written back. An unresolved command or empty selection keeps the
            // stored value.
            if (side != ProcedureLaterality.NOT_SET)
            {
                mProperties.setEntry(mKey, side);
            }
        }
    }

}
