/*
 * Handles an osteotomy cut type property kept in the same "current:list," string form, with the
 * current key before ':' and comma-ended option keys after it. It is offered only as a menu,
 * because both panel methods return null. setValue writes the string, and getValue and getList
 * parse it. getMenuComponent builds plain menu items whose OsteotomyTypeListener writes the picked
 * OsteotomyCutType back with setEntry.
 */
package com.dranora.gui.propertiesdialog.types;

import com.dranora.env.typelists.OsteotomyCutType;
import com.dranora.gui.i18n.OVI18NMenu;
import com.dranora.gui.i18n.OVI18NMenuItem;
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
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;

public class OsteotomyCutTypeActionPropertyType extends ItemPropertyType {
	private static final OVResourceBundle RESBUNDLE = OVResourceBundle.getBundle("com.dranora.gui.propertiesdialog.types.ResBundle");
	
	public OsteotomyCutTypeActionPropertyType() {
		super("OsteotomyCutTypeAction", RESBUNDLE);
	}
	
	/**
	 * Handles three cases: an OsteotomyCutType array replaces the list after ':', a single type
	 * replaces the key before it, and any other object is stored through toString.
	 */
	public boolean setValue(PropertyEntry entry, Object objValue) {
		String strValue = "";
		if (objValue instanceof OsteotomyCutType[]) {
			//keep the current value before ':' and replace the option list after it
			String value = entry.getValue();
			StringBuffer strValueSB;
			if (value != null) {
				int valuePos = value.indexOf(':');
				int valuesPos = value.indexOf(',');
				if (valuePos != -1) {
					// Value "A:B," with array [X] keeps "A:" and yields "A:X,".
					strValueSB = new StringBuffer(value.substring(0, valuePos + 1));
				} else if (valuesPos == -1) { //no list separator: value is a single key
					strValueSB = new StringBuffer(value);
					strValueSB.append(':');
				} else {
					// A comma list without ':' has no current key to keep, so the result starts
					// with ':'.
					strValueSB = new StringBuffer(Character.toString(':'));
				}
			} else {
				strValueSB = new StringBuffer(Character.toString(':'));				
			}
			OsteotomyCutType[] ostArray = (OsteotomyCutType[])objValue;
			for (int s = 0; s < ostArray.length; s++) {
				OsteotomyCutType ostType = ostArray[s];
				strValueSB.append(ostType.getKey());
				// Every key gets a trailing comma; getList relies on String.split dropping the
				// final empty piece.
				strValueSB.append(',');
			}
			strValue = strValueSB.toString(); 
		} else if (objValue instanceof OsteotomyCutType) {
			strValue = ((OsteotomyCutType)objValue).getKey();
			//keep the option list after ':'
			String value = entry.getValue();
			if (value != null) {
				int valuePos = value.indexOf(':');
				if (valuePos != -1) {
					// Value "A:B,C," set to X becomes "X:B,C,"; without ':' only the new key is
					// stored.
					strValue += value.substring(valuePos, value.length());
				}
			}
		} else {
			strValue = objValue.toString();
		}
		return entry.setValue(strValue);
	}
	
	/**
	 * Parses the key before ':' (or the whole value) with OsteotomyCutType.getOsteotomyType, then
	 * calls setEntry with OsteotomyCutType.NOT_SET and false before returning the parsed type.
	 */
	public static OsteotomyCutType getValue(ItemProperties item, PropertyKey key) {
		String id = item.getValue(key);
		int valuePos = id.indexOf(':');
		if (valuePos != -1) {
			id = id.substring(0, valuePos);
		}
		OsteotomyCutType value = OsteotomyCutType.getOsteotomyType(id);
		item.setEntry(key, OsteotomyCutType.NOT_SET, false);
		return value;
	}
	
	/**
	 * Example: "A:B," yields B from the list; A is not in it, so it is appended, giving [B, A].
	 * Keys resolving to NOT_SET are dropped, and an empty result falls back to a new list of
	 * OsteotomyCutType.getAllValid.
	 */
	public static List getList(ItemProperties item, PropertyKey key) {
		boolean foundCurrent = true;
		List vList = new ArrayList();
		OsteotomyCutType current = getValue(item, key);
		String list = item.getValue(key);
		int valuePos = list.indexOf(':');
		if (valuePos != -1) {
			foundCurrent = false;
			list = list.substring(valuePos + 1, list.length());
			String[] sArray = list.split(Character.toString(','));
			for (int a = 0; a < sArray.length; a++) {
				OsteotomyCutType entry = OsteotomyCutType.getOsteotomyType(sArray[a]);
				if (entry != OsteotomyCutType.NOT_SET) {
					vList.add(entry);
					if (current == entry) {
						foundCurrent = true;
					}
				}
			}
		} //else: no list (single or not set)
		if (!foundCurrent && (current != OsteotomyCutType.NOT_SET)) {
			vList.add(current);
		}
		if (vList.isEmpty()) {
			return (new ArrayList(OsteotomyCutType.getAllValid()));
		}
		return (vList);
	}

	/**
	 * Returns null, so no editable panel component is built for this type.
	 */
	public OVPropertyComponent getPanelComponent(ItemProperties properties, PropertyKey key) {
		return null;
	}

	/**
	 * Returns null, so no read-only panel component is built either.
	 */
	public OVPropertyComponent getReadOnlyPanelComponent(ItemProperties properties, PropertyKey key) {
		return null;
	}

	/**
	 * Unlike the orientation type, the menu is returned even with one item or none. Items are
	 * plain menu items, selected when equal to the current value and enabled only when the key is
	 * editable.
	 */
	public JMenuItem getMenuComponent(ItemProperties properties, PropertyKey key) {
		OVI18NMenu menu = new OVI18NMenu(mResBundle.getString("item_menu_entry", I18NString.getI18NString(key.getI18NName())));
		Iterator osteotomyTypeIterator = getList(properties, key).iterator();
		OsteotomyCutType selectedValue = getValue(properties, key);
		while (osteotomyTypeIterator.hasNext()) {
			OsteotomyCutType osteotomyType = (OsteotomyCutType)osteotomyTypeIterator.next();
			OVI18NMenuItem item = new OVI18NMenuItem(osteotomyType.getI18NString());
			// The i18n string doubles as the action command; OsteotomyTypeListener turns it back
			// into a type with getOsteotomyType.
			item.setActionCommand(osteotomyType.getI18NString());
			item.addActionListener(new OsteotomyTypeListener(properties, key));
			item.setSelected(osteotomyType == selectedValue);
			item.setEnabled(properties.isEditable(key));
			item.setToolTipText(osteotomyType.toTooltipString());
			menu.add(item);
		}
		return menu;
	}

	private static class OsteotomyTypeLabelComponent extends LabelPropertyComponent {
		public OsteotomyTypeLabelComponent(ItemProperties properties, PropertyKey key) {
			super(properties, key);
		}
		
		public Object getValue(ItemProperties properties, PropertyKey key) {
			return OsteotomyCutTypeSelectionPropertyType.getValue(properties, key).getI18NString();
		}
	}
	
	private static class OsteotomyTypeComboComponent extends ComboBoxComponent {
		public OsteotomyTypeComboComponent(ItemProperties properties, PropertyKey key, Vector options) {
			super(properties, key, options, new OsteotomyTypeListener(properties, key));			
		}
		
		public Object getValue(ItemProperties prop, PropertyKey key) {
			return OsteotomyCutTypeSelectionPropertyType.getValue(prop, key);
		}
	}
	
	private static class OsteotomyTypeListener implements ActionListener {
		private ItemProperties mProperties;
		private PropertyKey mKey;

		public OsteotomyTypeListener(ItemProperties properties, PropertyKey key) {
			mProperties = properties;
			mKey = key;
		}

		/**
		 * Takes the pick from a combo box's selected item or from a button's action command. Only
		 * a result other than NOT_SET is written back with setEntry.
		 */
		public void actionPerformed(ActionEvent e) {
			OsteotomyCutType osteotomyType = OsteotomyCutType.NOT_SET;
			if (e.getSource() instanceof JComboBox) {
				JComboBox src = (JComboBox) e.getSource();
				osteotomyType = (OsteotomyCutType)src.getSelectedItem();
			} else if (e.getSource() instanceof AbstractButton) {
				AbstractButton src = (AbstractButton) e.getSource();
				String i18nString = src.getActionCommand();
				osteotomyType = OsteotomyCutType.getOsteotomyType(i18nString);
			}
			if (osteotomyType != OsteotomyCutType.NOT_SET) {
				mProperties.setEntry(mKey, osteotomyType); 
			}
		}
	}
}
