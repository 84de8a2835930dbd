package com.dranora.gui.propertiesdialog.types;

import com.dranora.env.typelists.FontType;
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
import javax.swing.JMenuItem;

/**
 * Stores a font type in its entry as the FontType key string and resolves it back through
 * FontType.getFontType.
 */
public class FontTypePropertyType extends ItemPropertyType {

	/** 
	 *	Define and initialise the ResourceBundle for i18n strings.
	 */
	private final static OVResourceBundle RESBUNDLE = OVResourceBundle.getBundle("com.dranora.gui.propertiesdialog.types.ResBundle");

	public FontTypePropertyType()
	{
		super("font", RESBUNDLE);
	}

	/**
	 * @see ItemPropertyType#setValue(PropertyEntry, Object)
	 */
	public boolean setValue(PropertyEntry entry, Object objValue)
	{
		String strValue = "";

		// A FontType is stored by its key. Any other object is stored as its toString(), so
		// objValue must not be null.
		if (objValue instanceof FontType) {
			strValue = ((FontType)objValue).getKey();
		}
		else {
			strValue = objValue.toString();
		}

		return entry.setValue(strValue);
	}

	/**
	 * Get the FontType value for a set entry.
	 * @param item The ItemProperties holding the entry.
	 * @param key The PropertyKey for the entry
	 * @return The FontType value for the entry identified by the given PropertyKey.
	 */
	public static FontType getValue(ItemProperties item, PropertyKey key)
	{
		String fontTypeID = item.getValue(key);
		// This gives whatever FontType.getFontType returns for the stored string, including for a
		// missing or unknown key.
		return FontType.getFontType(fontTypeID);
	}

	/**
	 * @see ItemPropertyType#getPanelComponent(ItemProperties, PropertyKey)
	 */
	public OVPropertyComponent getPanelComponent(ItemProperties properties, PropertyKey key)
	{
		// A new list holding only the valid font types. The menu below iterates over
		// FontType.getIterator instead, so the two can offer different choices.
		List fontTypes = new ArrayList();
		fontTypes.addAll(FontType.getAllValid());
		return new FontTypeRadioComponent(properties, key, fontTypes);
	}

	/**
	 * @see ItemPropertyType#getReadOnlyPanelComponent(ItemProperties, PropertyKey)
	 */
	public OVPropertyComponent getReadOnlyPanelComponent(ItemProperties properties, PropertyKey key)
	{
		return new FontTypeLabelComponent(properties, key);
	}

	/**
	 * @see ItemPropertyType#getMenuComponent(ItemProperties, PropertyKey)
	 */
	public JMenuItem getMenuComponent(ItemProperties properties, PropertyKey key)
	{
		ButtonGroup group = new ButtonGroup();
		OVI18NMenu menu = new OVI18NMenu(mResBundle.getString("item_menu_entry", I18NString.getI18NString(key.getI18NName())));
		Iterator fontTypesIterator = FontType.getIterator();
		FontType selectedValue = getValue(properties, key);
		while (fontTypesIterator.hasNext())
		{
			FontType fonttype = (FontType)fontTypesIterator.next();
			OVI18NRadioButtonMenuItem item = new OVI18NRadioButtonMenuItem(fonttype.getI18NString());
			// The action command is the i18n display string. FontTypeListener turns it back
			// through FontType.getFontType, so that method must accept this string.
			item.setActionCommand(fonttype.getI18NString());
			item.addActionListener(new FontTypeListener(properties, key));
			// This is a reference comparison. It selects an item only if getFontType and the
			// iterator return the same FontType instances.
			item.setSelected(fonttype == selectedValue);
			// Every item is disabled together when the key is not editable, but each one keeps its
			// listener.
			item.setEnabled(properties.isEditable(key));
			item.setToolTipText(fonttype.toTooltipString());
			group.add(item);
			menu.add(item);
		}
	
		return menu;
	}

	//=============================================================================================
	// private inner classes.
	//=============================================================================================

	/**
	 *	A class for viewing a list of font types as a radio button component.
	 */
	private static class FontTypeRadioComponent extends ItemPropertyType.RadioComponent
	{
		/**
		 * Constructor to call the equivalent base class method.
		 * @param properties The ItemProperties instance.
		 * @param key The PropertyKey for the entry.
		 * @param options The list of options to be displayed.
		 */
		public FontTypeRadioComponent(ItemProperties properties, PropertyKey key, List options)
		{
			super(properties, key, options, new FontTypeListener(properties, key), false);
		}

		/**
		 * @see RadioComponent#getValue(ItemProperties, PropertyKey)
		 */
		public Object getValue(ItemProperties properties, PropertyKey key)
		{
			return FontTypePropertyType.getValue(properties, key);
		}
	}
   
	/**
	 *	A class for viewing a <code>FontType</code> entry as a label component.
	 */
	private static class FontTypeLabelComponent extends ItemPropertyType.LabelPropertyComponent
	{
		/**
		 * Constructor to call the equivalent base class method.
		 * @param properties The ItemProperties instance.
		 * @param key The PropertyKey for the entry.
		 */
		public FontTypeLabelComponent(ItemProperties properties, PropertyKey key)
		{
			super(properties, key);
		}
	
		/**
		 * @see LabelPropertyComponent#getValue(ItemProperties, PropertyKey)
		 */
		public Object getValue(ItemProperties properties, PropertyKey key)
		{
			return FontTypePropertyType.getValue(properties, key);
		}
	}
	
	/**
	 * A class to handle events from a <code>FontType</code> component.
	 * <br>Used with the FontTypeRadioComponent class and the font type menu items.
	 */
	private static class FontTypeListener implements ActionListener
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
		public FontTypeListener(ItemProperties properties, PropertyKey key) 
		{
			mProperties = properties;
			mKey = key;
		}
	
		/**
		 * Called when the state of a radio button has changed.
		 * Only events from an AbstractButton are processed; the font type is looked up from its action command.
		 */
		public void actionPerformed(ActionEvent e)
		{
			// NaF marks "nothing resolved". Non-button sources and unrecognised commands leave the
			// entry unchanged.
			FontType fontType = FontType.NaF;
			if (e.getSource() instanceof AbstractButton)
			{
				AbstractButton src = (AbstractButton)e.getSource();
				String i18nString = src.getActionCommand();
				fontType = FontType.getFontType(i18nString);
			}
			
			if (fontType != FontType.NaF)
			{
				// Passes the FontType object itself, not its key string.
				mProperties.setEntry(mKey, fontType);
			}	
		}
	}
}
