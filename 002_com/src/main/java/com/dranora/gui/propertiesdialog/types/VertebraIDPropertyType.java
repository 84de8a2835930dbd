package com.dranora.gui.propertiesdialog.types;

import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.Typelist;
import com.dranora.env.typelists.VertebraID;
import com.dranora.gui.i18n.OVI18NMenu;
import com.dranora.gui.i18n.OVI18NRadioButtonMenuItem;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.ItemPropertyParent;
import com.dranora.gui.propertiesdialog.PropertyEntry;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.spine.SpineUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;

/***************************************************************************
 * Class representing the VertebraID property type.
 ***************************************************************************/
public class VertebraIDPropertyType extends ItemPropertyType {
    
    private static final OVResourceBundle RESBUNDLE =
        OVResourceBundle.getBundle("com.dranora.gui.propertiesdialog.types.ResBundle");
    
    public VertebraIDPropertyType() {
        super("Vertebra", RESBUNDLE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean setValue(PropertyEntry entry, Object objValue) {
    	String strValue = "";
        // The stored string has the form current:key,key,... The part before ':' is the selected
        // vertebra. The part after it lists the valid choices, each key followed by ','.
        if (objValue instanceof VertebraID[]) {
            String value = entry.getValue();
            StringBuilder strValueSB;

            if (value != null) {
                int valuePos = value.indexOf(':');
                int valuesPos = value.indexOf(',');

                // An array replaces the list of valid choices. If a ':' is present, the selected
                // key and the ':' are kept and the old list is dropped, so "a:b,c," plus {d,e}
                // becomes "a:d,e,".
                if (valuePos != -1) {
                    strValueSB = new StringBuilder(value.substring(0, valuePos + 1));
                }
                else if (valuesPos == -1) {
                    strValueSB = new StringBuilder(value);
                    strValueSB.append(':');
                }
                else {
                    strValueSB = new StringBuilder(Character.toString(':'));
                }
            }
            else {
                // With no prior value the selected part is empty and the string starts with ':'.
                strValueSB = new StringBuilder(Character.toString(':'));
            }
            VertebraID[] vertebraIDArray = (VertebraID[])objValue;
            for (int i = 0; i < vertebraIDArray.length; i++) {
                VertebraID vertebraID = vertebraIDArray[i];
                strValueSB.append(vertebraID.getKey());
                strValueSB.append(',');
            }
            strValue = strValueSB.toString();
        }
        else if (objValue instanceof VertebraID) {
            // A single VertebraID replaces only the selected key and keeps the ':' list, e.g.
            // "a:a,b," set to b gives "b:a,b,".
            strValue = ((VertebraID)objValue).getKey();
            String value = entry.getValue();
            if (value != null) {
                int valuePos = value.indexOf(':');
                if (valuePos != -1) {
                    strValue += value.substring(valuePos, value.length());
                }
            }
        }
        else {
            strValue = objValue.toString();
        }
        return entry.setValue(strValue);
    }
        
    /**
     * Gets the vertebra stored as data for the VertebraID key.
     * @param item The item to use.
     * @param key The property key for this item.
     * @return VertebraID the actual vertebra.
     */
    static public VertebraID getValue(ItemProperties item,  PropertyKey key) {
    	String id = item.getValue(key);
    	// Only the part before ':' names the selected vertebra; a value without ':' is a key on
    	// its own.
    	int valuePos = id.indexOf(':');
    	if (valuePos != -1) {
    		id = id.substring(0, valuePos);
    	}
        return VertebraID.getVertebraID(id);
    }
    
    /**
     * Gets the valid vertebrae for this property as a sorted set.
     * This is used by the panel and menu components.
     * @param item The item to use.
     * @param key The property key for this item.
     * @return SortedSet<VertebraID> an ordered set of vertebrae.
     */
    static public SortedSet<VertebraID> getList(ItemProperties item, PropertyKey key) {
        // Starts true so the current vertebra is appended only when a stored list exists and does
        // not contain it.
        boolean foundCurrent = true;
        SortedSet<VertebraID> vSet = new TreeSet<VertebraID>();
        VertebraID current = getValue(item, key);
        
        // The values of this property do store the list of valid values.
        // If there is a ':', the value contains a list of all valid Vertebra.
        // Separated by ','.
        // While any could be put into here, it is the responsibility of the 
        // item developer to ensure it is up to date!
        String list = item.getValue(key);
        int valuePos = list.indexOf(':');
        if (valuePos != -1) {
        	foundCurrent = false;
        	list = list.substring(valuePos+1, list.length());
        	// Each key is stored with a trailing ',', and String.split drops the trailing empty
        	// piece, so no blank entry results.
        	String[] sArray = list.split(Character.toString(','));
        	for (int i = 0; i < sArray.length; i++) {
        		// The match below compares by identity, so it only holds if getVertebraID returns
        		// the same object for the same key.
        		VertebraID entry = VertebraID.getVertebraID(sArray[i]);
        		vSet.add(entry);
        		
        		// Set this for later
        		if (current == entry) {
        			foundCurrent = true;
        		}
        	}
        }

        // There were no valid vertebrae stored in the list for this property.
        // At a bare minimum, we will put any Human entry into this list.
        if (vSet.isEmpty()) {
            // Reached when there is no ':' list or it yielded nothing; the choices fall back to
            // all human vertebrae plus NOT_SET.
            Set<VertebraID> allVertebrae = SpineUtils.getAllVertebraIDs(Species.HUMAN);
            vSet.addAll(allVertebrae);
            vSet.add(VertebraID.NOT_SET);
        }

        // Always have too many vertebrae versus not enough.
        if (!foundCurrent) {
        	// The TreeSet drops this if it is already present, for example after the fallback
        	// above.
        	vSet.add(current);
        }

        return vSet;
    }                

    /**
     * {@inheritDoc}
     */
    @Override
    public ItemPropertyType.OVPropertyComponent getPanelComponent(ItemProperties properties,
    		PropertyKey key) {
        SortedSet<VertebraID> vertebraIDs = getList(properties, key);
        // A single choice offers nothing to pick, so no component is returned; the read-only label
        // and the menu follow the same rule.
        if (vertebraIDs.size() > 1) {
            return new VertebraIDRadioButton(properties, key, 
                    new ArrayList<VertebraID>(vertebraIDs));
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ItemPropertyType.OVPropertyComponent getReadOnlyPanelComponent(ItemProperties properties,
    		PropertyKey key) {
    	ItemPropertyType.OVPropertyComponent component = null;
        SortedSet<VertebraID> vertebraIDs = getList(properties, key);
        if (vertebraIDs.size() > 1) {
            component = new VertebraIDLabelComponent(properties, key);
        }
        return component;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public JMenuItem getMenuComponent(ItemProperties properties, PropertyKey key) {
        int componentCount = 0;
        
        OVI18NMenu menu = new OVI18NMenu(mResBundle.getString("item_menu_entry",
        		I18NString.getI18NString(key.getI18NName())));
        
        Collection<VertebraID> vids = getList(properties, key);
        Object displayValue;
        VertebraID selectedValue = getValue(properties, key);
        
        for (VertebraID vertebraID : vids) {
        	// Apply converter if it is set
            displayValue = vertebraID;
        	ItemPropertyParent ipp = properties.getPropertyParent();
        	if (ipp != null) {
        		displayValue = ipp.convertPropertyValue(key, vertebraID);
        	}
            
            OVI18NRadioButtonMenuItem item = new OVI18NRadioButtonMenuItem(displayValue.toString());
            // The listener turns this command back into a VertebraID with getVertebraID, so it
            // must be a string that method accepts. The visible text may instead be a converted
            // value.
            item.setActionCommand(vertebraID.getI18NString());
            item.addActionListener(new VertebraIDListener(properties, key));
            item.setSelected(vertebraID == selectedValue);
            item.setEnabled(properties.isEditable(key));
            // The tooltip follows the converted value when the converter returns a Typelist.
            if (displayValue instanceof Typelist) {
            	item.setToolTipText(((Typelist)displayValue).toTooltipString());
            }
            else {
            	item.setToolTipText(vertebraID.toTooltipString());
            }
            menu.add(item);
            componentCount++;
        }
        // The menu is built but discarded when it has one entry or none.
        if (componentCount > 1) {
            return menu;
        }
        return null;
    }
    
    /**
     * Class representing the actual radio button component for the panel.
     */
    private static class VertebraIDRadioButton extends ItemPropertyType.RadioComponent {

        public VertebraIDRadioButton(ItemProperties properties, PropertyKey key,
                List options) {
            super(properties, key, options, new VertebraIDListener(properties, key));
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public Object getValue(ItemProperties prop, PropertyKey key) {
            return VertebraIDPropertyType.getValue(prop, key);
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void becomingVisible() {
        	// Rebuilt on every show because setValue can replace the stored list of valid
        	// vertebrae after this component was created.
        	SortedSet<VertebraID> vertebraIDs = getList(mItemProperties, mPropertyKey);

        	rebuildOptions(new ArrayList<VertebraID>(vertebraIDs));
        	
        	// Let the control know it is now displayed.
        	super.becomingVisible();
        }
        
        /**
         * Groups the input vertebra options into one row per vertebra type
         * of the radio button component.
         * 
         * @param options The list of vertebrae to display.
         * @param extraWanted Not used.
         * @return List[] The array of groups of vertebras to display.
         */
        @Override
        protected List[] groupOptionsIntoRows(List options, boolean extraWanted) {
            /* First, group the vertebra IDs based on their type (Cervical, 
             * Thoracic, Lumbar, etc.)    The key is an 
             * Integer with the value of the vertebra type, and the values are all
             * the vertebra with that type. */
            Map<Integer, List<VertebraID>> vertebrasPerTypeMap = new TreeMap<Integer, List<VertebraID>>();
            // The TreeMap orders rows by ascending type. Inside a row, vertebrae keep the order of
            // options, which is the sorted-set order from getList.
            for (Iterator i = options.iterator(); i.hasNext();) {
                VertebraID vertebra = (VertebraID)i.next();
                Integer vertebraType = vertebra.getType();
                List<VertebraID> vertebrasPerType = vertebrasPerTypeMap.get(vertebraType);
                if (vertebrasPerType == null) {
                    vertebrasPerType = new ArrayList<VertebraID>();
                    vertebrasPerTypeMap.put(vertebraType, vertebrasPerType);
                }
                vertebrasPerType.add(vertebra);
            }
            
            Collection<List<VertebraID>> rows = vertebrasPerTypeMap.values();
            List[] rowsArray = new List[rows.size()];
            rows.toArray(rowsArray);
            
            return rowsArray;
        }
    }
    
    /**
     * Class representing the actual label component for the panel.
     */
    private static class VertebraIDLabelComponent extends ItemPropertyType.LabelPropertyComponent {

        public VertebraIDLabelComponent(ItemProperties properties, PropertyKey key) {
            super(properties, key);
        }
                
        @Override
        public Object getValue(ItemProperties properties, PropertyKey key) {
            return VertebraIDPropertyType.getValue(properties, key);
        }
    }
    
    /**
     * Action listener for the Vertebra ID property type.  This is shared between
     * the radio button panel component and the menu item.
     */
    private static class VertebraIDListener implements ActionListener {
        private ItemProperties mProperties;
        private PropertyKey mKey;
        
        public VertebraIDListener(ItemProperties properties, PropertyKey key) {
            mProperties = properties;
            mKey = key;
        }
        
        public void actionPerformed(ActionEvent e) {
        	VertebraID vertebraID = null;
            if (e.getSource() instanceof JComboBox) {
                JComboBox src = (JComboBox)e.getSource();
                Object selectedItem = src.getSelectedItem();
                if (selectedItem != null) {
                	// Un-convert the value before storing back to the entry
                	ItemPropertyParent ipp = mProperties.getPropertyParent();
                	if (ipp != null) {
                		// The combo box holds display values, so they are converted back before
                		// the cast. The cast fails if the result is not a VertebraID.
                		selectedItem = ipp.unconvertPropertyValue(mKey, selectedItem);
                	}
                	vertebraID = (VertebraID)selectedItem;
                }
            }
            else if (e.getSource() instanceof AbstractButton) {
                AbstractButton src = (AbstractButton)e.getSource();
                String i18nString = src.getActionCommand();
                vertebraID = VertebraID.getVertebraID(i18nString);
            }
            // Nothing is stored when no VertebraID was resolved, such as an empty combo selection.
            if (vertebraID != null) {
                mProperties.setEntry(mKey, vertebraID);
            }
        }
    }
}
