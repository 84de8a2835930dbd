/*
 * Handles a display-order property that acts as a one-off command rather than a lasting setting.
 * Choosing an order in the button panel or in the menu makes DisplayOrderListener store that
 * DisplayOrder. The static getValue returns it while blanking the entry back to
 * DisplayOrder.BLANK. Both editors disable up-direction orders when the parent DisplayListItem is
 * at the top and down-direction orders when it is at the bottom. There is no read-only view.
 */
package com.dranora.gui.propertiesdialog.types;

import com.dranora.display.api.Displayable;
import com.dranora.env.typelists.DisplayOrder;
import com.dranora.env.typelists.Typelist;
import com.dranora.gui.i18n.OVI18NButton;
import com.dranora.gui.i18n.OVI18NMenu;
import com.dranora.gui.i18n.OVI18NMenuItem;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.ItemPropertyParent;
import com.dranora.gui.propertiesdialog.PropertyEntry;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.overlay.DisplayListItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * A property type which edits {@link com.dranora.env.typelists.DisplayOrder}.
 * 
 */
public class DisplayOrderPropertyType extends ItemPropertyType {
	private static final OVResourceBundle RESBUNDLE = OVResourceBundle
			.getBundle("com.dranora.gui.propertiesdialog.types.ResBundle");

	public DisplayOrderPropertyType() {
		super("DisplayOrder", RESBUNDLE);
	}

	/**
	 * A DisplayOrder is stored by getKey and any other object by toString, so a null value throws
	 * NullPointerException.
	 */
	public boolean setValue(PropertyEntry entry, Object objValue) {
		String strValue = "";
		if (objValue instanceof DisplayOrder) {
			strValue = ((DisplayOrder) objValue).getKey();
		} else {
			strValue = objValue.toString();
		}
		return entry.setValue(strValue);
	}

	/**
	 * Reading consumes the command. The order is looked up from the stored string, then the entry
	 * is overwritten with DisplayOrder.BLANK, so an immediate second call no longer sees the same
	 * order.
	 */
	public static DisplayOrder getValue(ItemProperties item, PropertyKey key) {
		String dispID = item.getValue(key);
		DisplayOrder output = DisplayOrder.getDisplayOrder(dispID);
		item.setEntry(key, DisplayOrder.BLANK, false); // blank the action
		return output;
	}

	public OVPropertyComponent getPanelComponent(ItemProperties item,
			PropertyKey itemPropKey) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		// Inserting each option at index 0 reverses the valid list, so valid orders A, B, C become
		// buttons C, B, A.
		List reversedOptions = new ArrayList();
		Iterator i = DisplayOrder.getAllValid().iterator();
		while (i.hasNext()) {
			reversedOptions.add(0, i.next());
		}
		return new DisplayOrderComponent(item, itemPropKey, reversedOptions);
	}

	public OVPropertyComponent getReadOnlyPanelComponent(ItemProperties item,
			PropertyKey itemPropKey) {
		return null;
	}

	public JMenuItem getMenuComponent(ItemProperties item,
			PropertyKey itemPropKey) {
		OVI18NMenu menu = new OVI18NMenu(mResBundle.getString("item_menu_entry",
				I18NString.getI18NString(itemPropKey.getI18NName())));
		Iterator orderIterator = DisplayOrder.getIterator();
		// Fetched once before the loop; like any getValue call, this read also blanks the stored
		// entry.
		DisplayOrder selectedValue = getValue(item, itemPropKey);
		while (orderIterator.hasNext()) {

			// work out whether this is enabled

			// first check the permissions
			boolean allowed = item.isEditable(itemPropKey);

			DisplayOrder order = (DisplayOrder) orderIterator.next();

			// then check whether this is not going to put the item off the top
			// or bottom
			// of the current item layer.
			ItemPropertyParent propertyParent = item.getPropertyParent();
			if ((propertyParent != null)
					&& (propertyParent instanceof DisplayListItem)) {
				// Orders that are neither up nor down are limited by editability alone; the up and
				// down checks only apply when the parent is a DisplayListItem.
				if (order.isUpDirection()) {
					allowed = allowed && !((Displayable) propertyParent).isTop();
				} else if (order.isDownDirection()) {
					allowed = allowed && !((Displayable) propertyParent).isBottom();
				}
			}

			OVI18NMenuItem menuItem = new OVI18NMenuItem(order.getI18NString());
			menuItem.setToolTipText(order.toTooltipString());
			// The localized name doubles as the action command, which DisplayOrderListener
			// resolves with DisplayOrder.getDisplayOrder.
			menuItem.setActionCommand(order.getI18NString());
			menuItem.addActionListener(new DisplayOrderListener(item, itemPropKey));
			menuItem.setSelected(order == selectedValue);
			menuItem.setEnabled(allowed);
			menu.add(menuItem);
		}
		return menu;
	}

	private static class DisplayOrderComponent extends ButtonsComponent {
		/**
		 * Maps each button made by getButton to its DisplayOrder, so becomingVisible can find each
		 * button's direction and dispose can reach each listener. The map is created on first use.
		 */
		private Map mButtonToOrderMap;

		public DisplayOrderComponent(ItemProperties item,
				PropertyKey itemPropKey, List options) {
			super(item, itemPropKey, options);
		}

		public OVI18NButton getButton(Object option) {
			// The button comes from the order itself. Its action command is the option's toString,
			// which DisplayOrderListener resolves back with DisplayOrder.getDisplayOrder.
			OVI18NButton butt = ((DisplayOrder) option).createButton();
			if (option instanceof Typelist) {
				butt.setToolTipText(((Typelist) option).toTooltipString());
			}
			butt.setActionCommand(option.toString());
			butt.addActionListener(new DisplayOrderListener(mItemProperties,
					mPropertyKey));

			if (mButtonToOrderMap == null) {
				mButtonToOrderMap = new HashMap();
			}

			mButtonToOrderMap.put(butt, option);

			return butt;
		}

		/**
		 * Removes the listeners from every button recorded in the map and discards the map before
		 * the superclass dispose. A second call skips the map work.
		 */
		public void dispose() {
			if (mButtonToOrderMap != null) {
				Iterator buttItt = mButtonToOrderMap.keySet().iterator();
				while (buttItt.hasNext()) {
					JButton butt = (JButton) buttItt.next();
					ActionListener[] al = butt.getActionListeners();
					for (int i = 0; i < al.length; i++) {
						butt.removeActionListener(al[i]);
					}
				}

				mButtonToOrderMap.clear();
				mButtonToOrderMap = null;
			}

			super.dispose();
		}

		/**
		 * Recomputes each button's enabled state when shown: it starts from whether both the panel
		 * and the key allow editing, then up and down orders are narrowed by the parent's top or
		 * bottom position. Each entry of mButtons needs a map entry from getButton, since its
		 * order is looked up there.
		 */
		public void becomingVisible() {

			boolean isEditable = (isEnabled() && mItemProperties
					.isEditable(mPropertyKey));

			// iterate over the buttons and enable them, if necessary
			for (int i = 0; i < mButtons.length; i++) {

				boolean allowed = isEditable;

				// then check whether this is not going to put the item off the
				// top or bottom
				// of the current item layer.
				ItemPropertyParent propertyParent = mItemProperties.getPropertyParent();
				if ((propertyParent != null)
						&& (propertyParent instanceof DisplayListItem)) {

					DisplayOrder order = (DisplayOrder) mButtonToOrderMap
							.get(mButtons[i]);

					if (order.isUpDirection()) {
						allowed = allowed && !((DisplayListItem) propertyParent).isTop();
					} else if (order.isDownDirection()) {
						allowed = allowed
								&& !((DisplayListItem) propertyParent).isBottom();
					}
				}

				mButtons[i].setEnabled(allowed);
			}
		}

		/**
		 * Reading through this component also blanks the stored entry, as the static getValue
		 * does.
		 */
		public Object getValue(ItemProperties item, PropertyKey itemPropKey) {
			return DisplayOrderPropertyType.getValue(item, itemPropKey);
		}

		protected void setComponentEnabled(boolean enabled) {
			for (int i = 0; i < mButtons.length; i++) {
				mButtons[i].setEnabled(enabled);
			}
		}
	}

	private static class DisplayOrderListener implements ActionListener {

		private ItemProperties mProperties;
		private PropertyKey mKey;

		public DisplayOrderListener(ItemProperties item, PropertyKey key) {
			mProperties = item;
			mKey = key;
		}

		public void actionPerformed(ActionEvent e) {
			// BLANK marks that no choice was made: an event from an unrecognized source type
			// leaves it in place, and nothing is stored.
			DisplayOrder order = DisplayOrder.BLANK;
			if (e.getSource() instanceof JComboBox) {
				JComboBox src = (JComboBox) e.getSource();
				order = (DisplayOrder) src.getSelectedItem();
			} else if (e.getSource() instanceof AbstractButton) {
				AbstractButton src = (AbstractButton) e.getSource();
				String i18nString = src.getActionCommand();
				order = DisplayOrder.getDisplayOrder(i18nString);
			}
			if (order != DisplayOrder.BLANK) {
				mProperties.setEntry(mKey, order);
			}
		}
	}
}
