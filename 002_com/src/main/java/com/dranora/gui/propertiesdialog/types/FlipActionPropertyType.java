package com.dranora.gui.propertiesdialog.types;

import com.dranora.gui.i18n.OVI18NButton;
import com.dranora.gui.i18n.OVI18NMenuItem;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;

/**
 * Shows a boolean entry as one button or menu item whose label names the flip to be made, not the
 * current state. Clicking always writes the opposite value.
 */
public class FlipActionPropertyType extends BooleanPropertyType {

	/** 
	 * Define and initialise the ResourceBundle for i18n strings.
	 */
	private final static OVResourceBundle RESBUNDLE = OVResourceBundle.getBundle("com.dranora.gui.propertiesdialog.types.ResBundle");

	/** The ResourceBundle key for the 'on' i18n string */
	private String mOnResbundleKey = null;
	/** The ResourceBundle key for the 'off' i18n string */
	private String mOffResbundleKey = null;

	/**
	 * The constructor passing the resource bundle string keys for the on and off i18n strings.
	 * @param onKey The resource bundle key for the 'on' i18n string
	 * @param offKey The resource bundle key for the 'off' i18n string
	 */
	public FlipActionPropertyType(String onKey, String offKey)
	{
		super(RESBUNDLE);
		mOnResbundleKey = onKey;
		mOffResbundleKey = offKey;
	}

	/**
	 * @see ItemPropertyType#getPanelComponent(ItemProperties, PropertyKey)
	 */
	public OVPropertyComponent getPanelComponent(ItemProperties properties, PropertyKey key)
	{
		return new FlipActionComponent(properties, key, this);
	}

	/**
	 * Callers must handle a null component here, because this type has no read-only view.
	 */
	public OVPropertyComponent getReadOnlyPanelComponent(ItemProperties properties, PropertyKey key)
	{
		// This property component is not to be displayed in a read only properties box so return null
		return null;
	}

	/**
	 * @see ItemPropertyType#getMenuComponent(ItemProperties, PropertyKey)
	 */
	public JMenuItem getMenuComponent(ItemProperties properties, PropertyKey key)
	{
		// The label is read once, when the item is built. Flipping through this item does not
		// relabel it.
		OVI18NMenuItem item = new OVI18NMenuItem(getFlipString(properties, key));
		item.addActionListener(new ButtonListener(properties, key));
		// The listener is still attached when the key is not editable. Only the enabled state
		// blocks the flip.
		item.setEnabled(properties.isEditable(key));
		return item;
	}

	/**
	 * Get the flip label for the itemproperties and key. This reflects the On / Off entries.
	 * @param properties The ItemProperties object holding the entries
	 * @param key The particular PropertyKey for the entry
	 * @return The i18n 'off' String if the entry is set, otherwise the i18n 'on' String.
	 */
	public String getFlipString(ItemProperties properties, PropertyKey key) {
		// The label is the inverse of the value: true gives the 'off' string and false gives the
		// 'on' string.
		if (BooleanPropertyType.getValue(properties, key)) {
			// Labels are looked up in the bundle of the key's type, not in RESBUNDLE, so both keys
			// must exist in that bundle.
			return key.getType().mResBundle.getString(mOffResbundleKey);
		}
		else {
			return key.getType().mResBundle.getString(mOnResbundleKey);
		}
	}

	//=============================================================================================
	// inner classes.
	//=============================================================================================

	/**
	 *	A class for viewing a boolean entry as a single flip button component.
	 */
	protected static class FlipActionComponent extends ItemPropertyType.ButtonsComponent
	{
		/** A local variable pointer to the parent FlipActionPropertyType calling object. */
		private FlipActionPropertyType mParentFlipActionPropertyType = null;

		public FlipActionComponent(ItemProperties properties, PropertyKey key, FlipActionPropertyType parent)
		{
			// The option list is built by a static helper because nothing from this instance can
			// be used before super returns.
			super(properties, key, getSingltonOption(properties, key, parent));
			// This is null while the base constructor runs. Any base call back into
			// getValue(properties, key) at that point would have no parent.
			mParentFlipActionPropertyType = parent;
		}
	
		/**
		 * Get a list containing a single value (the option to be displayed) for a set property key.
		 * @param properties The ItemProperties instance.
		 * @param key The PropertyKey for the entry.
		 * @return a list containing a single value (the option to be displayed) for a set property key.
		 */
		private static List getSingltonOption(ItemProperties properties, PropertyKey key, FlipActionPropertyType parent)
		{
			// Exactly one option, so the base class has one button to label. becomingVisible
			// relies on mButtons[0].
			List list = new ArrayList();
			list.add(getValue(properties, key, parent));
			return list;
		}

		/**
		 * Get the value to be displayed for the button 
		 * @param properties The ItemProperties instance.
		 * @param key The PropertyKey for the entry.
		 * @param parent The parent propertytype calling object
		 * @return The flip label for the entry identified by the given PropertyKey.
		 */
		private static Object getValue(ItemProperties properties, PropertyKey key, FlipActionPropertyType parent)
		{
			return parent.getFlipString(properties, key);
		}

		/**
		 * @see ItemPropertyType.ButtonsComponent#getButton(java.lang.Object)
		 */
		public OVI18NButton getButton(Object option)
		{
			OVI18NButton butt = new OVI18NButton(option.toString());
			// Each button gets its own listener that flips the stored value, whatever the button's
			// label says.
			butt.addActionListener(new ButtonListener(mItemProperties, mPropertyKey));
			return butt;
		}

		/**
		 * Overridden to enable or disable every button of this component.
		 */
		protected void setComponentEnabled(boolean enabled)
		{
			for (int i = 0; i < mButtons.length; i++)
			{
				mButtons[i].setEnabled(enabled);
			}
		}

		/**
		 * Overridden so that the label of the button synchronises with the flip status.
		 * @see ItemPropertyType.ButtonsComponent#becomingVisible()
		 */
		public void becomingVisible()
		{
			// The base update runs first, then the label is re-read, so a flip made through the
			// menu item shows up here.
			super.becomingVisible();
			// this ensures that the label readjusts with the flip condition
			mButtons[0].setText(getValue(mItemProperties, mPropertyKey).toString());
		}
	
		/**
		 * Get the value based on the state of the FlipActionPropertyType parent calling object.
		 * @param properties The ItemProperties instance.
		 * @param key The PropertyKey for the entry.
		 * @return The flip label for the entry identified by the given PropertyKey.
		 */
		public Object getValue(ItemProperties properties, PropertyKey key)
		{
			return getValue(properties, key, mParentFlipActionPropertyType);
		}
	}
	   
	/**
	 * A class to handle events from a Component.
	 */
	protected static class ButtonListener implements ActionListener
	{
		/** A local variable pointer to the ItemProperties instance. */
		private ItemProperties mProperties = null;
		/** The PropertyKey for this entry. */
		private PropertyKey mKey = null;
		
		/**
		 * The constructor saves the given variables in local instances of the same.
		 * @param properties The ItemProperties instance.
		 * @param key The propertyKey for the specified Entry.
		 */
		public ButtonListener(ItemProperties properties, PropertyKey key) 
		{
			mProperties = properties;
			mKey = key;
		}
	
		/**
		 * Called when the state of a Component has changed.
		 * Here the component is a button labelled 'flip' and the calling action flips the value of the boolean entry
		 */
		public void actionPerformed(ActionEvent e)
		{
			// Reads the current value and writes its opposite as a Boolean, so repeated clicks
			// alternate true, false, true.
			if (BooleanPropertyType.getValue(mProperties, mKey)) {
				mProperties.setEntry(mKey, Boolean.FALSE);
			}
			else {
				mProperties.setEntry(mKey, Boolean.TRUE);
			}
		}
	}
}
