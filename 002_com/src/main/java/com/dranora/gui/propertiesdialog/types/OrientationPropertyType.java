/*
 * Stores an orientation property as one string: the part before ':' is the current key, and the
 * part after it is a comma-ended list of allowed keys, such as "A:B,C,". setValue writes that
 * string and keeps whichever half it is not given. getValue and getList read it back and feed the
 * panel combo box, the read-only label and the radio-button menu. Each of those views is built
 * only when getList yields more than one orientation. Every pick goes through OrientationListener,
 * which writes the chosen Orientation back with setEntry.
 */
package com.dranora.gui.propertiesdialog.types;

import com.dranora.env.typelists.Orientation;
import com.dranora.env.typelists.Typelist;
import com.dranora.gui.i18n.OVI18NMenu;
import com.dranora.gui.i18n.OVI18NRadioButtonMenuItem;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.ItemPropertyParent;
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

public class OrientationPropertyType extends ItemPropertyType {
	private static final OVResourceBundle RESBUNDLE = OVResourceBundle.getBundle("com.dranora.gui.propertiesdialog.types.ResBundle");
	
	public OrientationPropertyType() {
		super("Orientation", RESBUNDLE);
	}

	/**
	 * Accepts three kinds of value: an Orientation array (a new option list), a single Orientation
	 * (a new current key), or anything else, whose toString is stored as is. The returned flag is
	 * whatever PropertyEntry.setValue returns.
	 */
	public boolean setValue(PropertyEntry entry, Object objValue) {
		String strValue = "";
		if (objValue instanceof Orientation[]) {
			//keep the current value before ':' and replace the option list after it
			String value = entry.getValue();
			StringBuffer strValueSB;
			if (value != null) {
				int valuePos = value.indexOf(':');
				int valuesPos = value.indexOf(',');
				if (valuePos != -1) {
					// Value "A:B,C," with array [X,Y] keeps "A:" and yields "A:X,Y,".
					strValueSB = new StringBuffer(value.substring(0, valuePos + 1));
				} else if (valuesPos == -1) { //no list separator: value is a single key
					// Value "A" with array [X,Y] yields "A:X,Y,".
					strValueSB = new StringBuffer(value);
					strValueSB.append(':');
				} else {
					// A list without ':' has no current key to keep, so it is dropped and the
					// result starts with ':', an empty current key.
					strValueSB = new StringBuffer(Character.toString(':'));
				}
			} else {
				// With no stored value the current key is left empty, e.g. ":X,Y,".
				strValueSB = new StringBuffer(Character.toString(':'));				
			}
			Orientation[] orientationArray = (Orientation[])objValue;
			for (int o = 0; o < orientationArray.length; o++) {
				Orientation orientation = orientationArray[o];
				strValueSB.append(orientation.getKey());
				// Each key is followed by ',', so a list written here always ends with a comma;
				// getList depends on String.split dropping the trailing empty piece.
				strValueSB.append(',');
			}
			strValue = strValueSB.toString(); 
		} else if (objValue instanceof Orientation) {
			strValue = ((Orientation)objValue).getKey();
			//keep the option list after ':'
			String value = entry.getValue();
			if (value != null) {
				int valuePos = value.indexOf(':');
				if (valuePos != -1) {
					// Value "A:B,C," set to X becomes "X:B,C,"; if the stored value has no ':',
					// only the new key is kept.
					strValue += value.substring(valuePos, value.length());
				}
			}
		} else {
			strValue = objValue.toString();
		}
		return entry.setValue(strValue);
	}

	/**
	 * The current key is the text before ':', or the whole value when there is no ':'. It is
	 * resolved with Orientation.getOrientation.
	 */
	public static Orientation getValue(ItemProperties item, PropertyKey key) {
		String id = item.getValue(key);
		int valuePos = id.indexOf(':');
		if (valuePos != -1) {
			id = id.substring(0, valuePos);
		}
		return Orientation.getOrientation(id);
	}
	
	/**
	 * Builds the options shown to the user. Example: "A:B,C," splits into B and C; A is not among
	 * them, so it is appended, giving [B, C, A]. Keys that resolve to NOT_SET are skipped.
	 */
	public static List getList(ItemProperties item, PropertyKey key) {
		boolean foundCurrent = true;
		List vList = new ArrayList();
		Orientation current = getValue(item, key);
		String list = item.getValue(key);
		int valuePos = list.indexOf(':');
		if (valuePos != -1) {
			// Only a value that has a list must show that the current key is in it; without ':'
			// foundCurrent stays true, so nothing is appended.
			foundCurrent = false;
			list = list.substring(valuePos + 1, list.length());
			String[] sArray = list.split(Character.toString(','));
			for (int a = 0; a < sArray.length; a++) {
				Orientation entry = Orientation.getOrientation(sArray[a]);
				if (entry != Orientation.NOT_SET) {
					vList.add(entry);
					if (current == entry) {
						foundCurrent = true;
					}
				}
			}
		} //else: no list (single or not set)
		if (!foundCurrent && current != Orientation.NOT_SET) {
			vList.add(current);
		}
		// Two cases end here: a value such as "A" with no list, and a list of only unknown keys
		// with no current key. Both offer every orientation from Orientation.getOrientations,
		// copied into a new list.
		if (vList.isEmpty()) {
			List alist = new ArrayList();
			alist.addAll(Orientation.getOrientations());
			return (alist);
		}
		return (vList);
	}
	
	/**
	 * A choice of one is not offered as a combo box, so null is returned unless getList yields at
	 * least two orientations.
	 */
	public OVPropertyComponent getPanelComponent(ItemProperties properties, PropertyKey key) {
		List orientations = getList(properties, key);
		if (orientations.size() > 1) {
			return new OrientationComboComponent(properties, key, orientations); 
		}
		return null;
	}

	private static class OrientationComboComponent extends ComboBoxComponent {
		public OrientationComboComponent(ItemProperties properties, PropertyKey key, List list) {
			super(properties, key, list, new OrientationListener(properties, key));			
		}
		
		public Object getValue(ItemProperties prop, PropertyKey key) {
			return OrientationPropertyType.getValue(prop, key);
		}
		
		public void becomingVisible() {
			// Rebuilding happens before super.becomingVisible, so the combo reflects list changes
			// made through setValue since it was created.
			List orientations = OrientationPropertyType.getList(mItemProperties, mPropertyKey); //refresh options from the current property value
			rebuildOptions(orientations);
			super.becomingVisible();
		}
	}
	
	/**
	 * Same rule as the editable panel: no label unless there are at least two options.
	 */
	public OVPropertyComponent getReadOnlyPanelComponent(ItemProperties properties, PropertyKey key) {
		OVPropertyComponent component = null;
		List orientations = getList(properties, key);
		if (orientations.size() > 1) {
			component = new OrientationLabelComponent(properties, key);
		}
		return component; 
	}

	private static class OrientationLabelComponent extends LabelPropertyComponent {
		public OrientationLabelComponent(ItemProperties properties, PropertyKey key) {
			super(properties, key);
		}
		
		/**
		 * Shows only the current orientation resolved by the outer getValue, without its option
		 * list.
		 */
		public Object getValue(ItemProperties properties, PropertyKey key) {
			return OrientationPropertyType.getValue(properties, key);
		}
	}
	
	/**
	 * Adds one radio item per option from getList. The item equal to the current value is
	 * selected, and items are enabled only when the key is editable. Null is returned unless at
	 * least two items were added.
	 */
	public JMenuItem getMenuComponent(ItemProperties properties, PropertyKey key) {
		int componentCount = 0;
		OVI18NMenu menu = new OVI18NMenu(mResBundle.getString("item_menu_entry", I18NString.getI18NString(key.getI18NName())));
		Iterator orientationIterator = getList(properties, key).iterator();
		Orientation selectedValue = getValue(properties, key);
		while (orientationIterator.hasNext()) {
			Orientation orientation = (Orientation)orientationIterator.next();
			Object displayValue = orientation;
			ItemPropertyParent ipp = properties.getPropertyParent();
			if (ipp != null) {
				// The property parent may map the orientation to another display object; that
				// object's text, and its tooltip when it is a Typelist, are used instead.
				displayValue = ipp.convertPropertyValue(key, orientation); 
			}
			OVI18NRadioButtonMenuItem item = new OVI18NRadioButtonMenuItem(displayValue.toString()); 
			// The action command carries the orientation's i18n string, which OrientationListener
			// passes to Orientation.getOrientation to recover the choice.
			item.setActionCommand(orientation.getI18NString());
			item.addActionListener(new OrientationListener(properties, key));
			item.setSelected(orientation == selectedValue);
			item.setEnabled(properties.isEditable(key));
			if (displayValue instanceof Typelist) {
				item.setToolTipText(((Typelist)displayValue).toTooltipString());
			} else {
				item.setToolTipText(orientation.toTooltipString());				
			}
			menu.add(item);
			componentCount++;
		}
		if (componentCount > 1) {
			return menu;
		}
		return null;
	}
	
	/**
	 * Shared by the combo box and the menu items; it tells them apart by the type of the event
	 * source.
	 */
	private static class OrientationListener implements ActionListener {
		private ItemProperties mProperties;
		private PropertyKey mKey;

		public OrientationListener(ItemProperties properties, PropertyKey key) {
			mProperties = properties;
			mKey = key;
		}

		public void actionPerformed(ActionEvent e) {
			Orientation orientation = Orientation.NOT_SET;
			if (e.getSource() instanceof JComboBox) {
				JComboBox src = (JComboBox) e.getSource();
				Object selectedItem = src.getSelectedItem(); 
				if (selectedItem != null) {
					ItemPropertyParent ipp = mProperties.getPropertyParent();
					if (ipp != null) {
						// Combo entries may be display values from convertPropertyValue, so they
						// are mapped back before the cast to Orientation.
						selectedItem = ipp.unconvertPropertyValue(mKey, selectedItem); 
					}
					orientation = (Orientation)selectedItem; 
				}
			} else if (e.getSource() instanceof AbstractButton) {
				AbstractButton src = (AbstractButton) e.getSource();
				String i18nString = src.getActionCommand();
				orientation = Orientation.getOrientation(i18nString);
			}
			// NOT_SET remains when nothing was selected or the source is neither a combo box nor a
			// button; the property is then left unchanged.
			if (orientation != Orientation.NOT_SET) {
				mProperties.setEntry(mKey, orientation); 
			}
		}
	}
}
