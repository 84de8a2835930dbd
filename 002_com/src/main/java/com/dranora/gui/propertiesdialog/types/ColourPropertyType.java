/*
 * Edits a Colour property stored as the colour's key string. The combo box panel lists
 * Colour.DEFAULT followed by Colour.getAllValid(). The menu shows DEFAULT followed by the entries
 * of Colour.getIterator() as a radio group, and the read-only view shows the colour resolved by
 * getValue. Every editor reports through ColorListener, which turns the event source back into a
 * Colour and stores it unless it is NaC.
 */
package com.dranora.gui.propertiesdialog.types;

import com.dranora.env.typelists.Colour;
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
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;

/**
 * A property type which edits {@link com.dranora.env.typelists.Colour},
 * using a combo box.
 */
public class ColourPropertyType extends ItemPropertyType {
	private static final OVResourceBundle RESBUNDLE = OVResourceBundle
			.getBundle("com.dranora.gui.propertiesdialog.types.ResBundle");

	public ColourPropertyType() {
		super("Colour", RESBUNDLE);
	}

	/**
	 * A Colour is stored by its getKey value and any other object by toString, so a null value
	 * throws NullPointerException.
	 */
	public boolean setValue(PropertyEntry entry, Object objValue) {
		String strValue = "";
		if (objValue instanceof Colour) {
			strValue = ((Colour) objValue).getKey();
		} else {
			strValue = objValue.toString();
		}
		return entry.setValue(strValue);
	}

	public static Colour getValue(ItemProperties item, PropertyKey key) {
		String colourID = item.getValue(key);
		return Colour.getColour(colourID);
	}

	public OVPropertyComponent getPanelComponent(ItemProperties item,
			PropertyKey itemPropKey) {
		// DEFAULT is placed first so that it heads the combo list, ahead of the valid colours.
		List colours = new ArrayList();
		colours.add(Colour.DEFAULT);
		colours.addAll(Colour.getAllValid());
		return new ColourComboBoxComponent(item, itemPropKey, colours);
	}

	public OVPropertyComponent getReadOnlyPanelComponent(ItemProperties item,
			PropertyKey itemPropKey) {
		return new ColourLabelComponent(item, itemPropKey);
	}

	/**
	 * Builds one radio item for DEFAULT and one for each colour from Colour.getIterator(). The
	 * shared ButtonGroup keeps at most one of them selected.
	 */
	public JMenuItem getMenuComponent(ItemProperties item, PropertyKey itemPropKey) {
		ButtonGroup group = new ButtonGroup();
		OVI18NMenu menu = new OVI18NMenu(mResBundle.getString("item_menu_entry",
				I18NString.getI18NString(itemPropKey.getI18NName())));
		OVI18NRadioButtonMenuItem menuItem;
		Colour colour = Colour.DEFAULT;

		menuItem = new OVI18NRadioButtonMenuItem(colour.getI18NString());
		// The action command is the localized name, which ColorListener passes to Colour.getColour
		// to recover the colour.
		menuItem.setActionCommand(colour.getI18NString());
		menuItem.addActionListener(new ColorListener(item, itemPropKey));
		// The text is tinted with the colour unless that colour equals the item's background,
		// where the label would not be visible.
		if (!menuItem.getBackground().equals(colour.getColor())) {
			menuItem.setForeground(colour.getColor());
		}
		// Read once and reused for every item, so each item is selected by identity against the
		// same stored colour.
		Colour selectedValue = getValue(item, itemPropKey);
		menuItem.setSelected(colour == selectedValue);
		menuItem.setEnabled(item.isEditable(itemPropKey));
		menuItem.setToolTipText(colour.toTooltipString());
		group.add(menuItem);
		menu.add(menuItem);

		Iterator coloursIterator = Colour.getIterator();
		while (coloursIterator.hasNext()) {
			colour = (Colour) coloursIterator.next();

			menuItem = new OVI18NRadioButtonMenuItem(colour.getI18NString());
			menuItem.setActionCommand(colour.getI18NString());
			menuItem.addActionListener(new ColorListener(item, itemPropKey));
			if (!menuItem.getBackground().equals(colour.getColor())) {
				menuItem.setForeground(colour.getColor());
			}
			menuItem.setSelected(colour == selectedValue);
			menuItem.setEnabled(item.isEditable(itemPropKey));
			menuItem.setToolTipText(colour.toTooltipString());
			group.add(menuItem);
			menu.add(menuItem);
		}

		return menu;
	}

	/**
	 * Combo box variant that hands a ColorListener to ComboBoxComponent and reports the stored
	 * Colour as its value.
	 */
	private static class ColourComboBoxComponent extends ComboBoxComponent {
		public ColourComboBoxComponent(ItemProperties item,
				PropertyKey itemPropKey, List options) {
			super(item, itemPropKey, options, new ColorListener(item, itemPropKey));
		}

		public Object getValue(ItemProperties item, PropertyKey itemPropKey) {
			return ColourPropertyType.getValue(item, itemPropKey);
		}
	}

	private static class ColourLabelComponent extends LabelPropertyComponent {
		public ColourLabelComponent(ItemProperties item,
				PropertyKey itemPropKey) {
			super(item, itemPropKey);
		}

		public Object getValue(ItemProperties item, PropertyKey itemPropKey) {
			return ColourPropertyType.getValue(item, itemPropKey);
		}
	}

	private static class ColorListener implements ActionListener {

		private ItemProperties mProperties;
		private PropertyKey mKey;

		public ColorListener(ItemProperties item, PropertyKey key) {
			mProperties = item;
			mKey = key;
		}

		/**
		 * Starts from Colour.NaC, so an event from a source that is neither a combo box nor a
		 * button stores nothing. A combo box's selected item is cast directly, which relies on its
		 * options being Colour objects.
		 */
		public void actionPerformed(ActionEvent e) {
			Colour color = Colour.NaC;
			if (e.getSource() instanceof JComboBox) {
				JComboBox src = (JComboBox) e.getSource();
				color = (Colour) src.getSelectedItem();
			} else if (e.getSource() instanceof AbstractButton) {
				AbstractButton src = (AbstractButton) e.getSource();
				String i18nString = src.getActionCommand();
				color = Colour.getColour(i18nString);
			}
			if (color != Colour.NaC) {
				// Passes the Colour object itself, not its key, to setEntry.
				mProperties.setEntry(mKey, color);
			}
		}
	}
}
