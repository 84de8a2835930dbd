/*
 * An abstract property set shared by display-list items. On top of the parent's entries it adds
 * display order, visibility and delete entries. On restore, it reopens the visibility entry for
 * editing when the current series is an archive. The three keys are static, so every subclass
 * shares them.
 */
package com.dranora.ortho.overlay;

import com.dranora.display.api.Displayable;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.gui.propertiesdialog.types.ItemPropertyType;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.series.Series;

/**
 * Properties common to all items in the Displaylist.
 * This class contains the properties common for all DisplayList items.
 */
public abstract class DisplayListItemProperties extends ItemProperties {
	/**
	 * Labels are read from this bundle once, when the static keys are created.
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.overlay.ResBundle");
	
	/** Order of display */
	public static final PropertyKey ENTRY_KEY_ORDER = new PropertyKey
			("order_key", mResBundle.getString("order_label"),
			 ItemPropertyType.DISPLAY_ORDER, 9991);
	/** Visibility */
	public static final PropertyKey ENTRY_KEY_SHOW = new PropertyKey
			("show_key", mResBundle.getString("show_label"),
			 ItemPropertyType.BOOLEAN, 9002);
	/** Deletion */
	public static final PropertyKey ENTRY_KEY_DELETE = new PropertyKey
			("delete_key", mResBundle.getString("delete_label"),
			 ItemPropertyType.ACTION, 9990);

	public DisplayListItemProperties(int id, String propertyType, String display, HelpContext helpContext,
			Displayable displayable) {
		super(id, propertyType, display, helpContext, displayable);
	}
	
	public DisplayListItemProperties(ItemProperties properties, Displayable displayable) {
		super(properties, displayable);
	}
	
	public DisplayListItemProperties() {
	}
	
	/**
	 * The parent's entries come first, and the three shared entries are appended after them, each
	 * added with the flag set to true.
	 */
	public void createEntries() {
		super.createEntries();
		addEntry(ENTRY_KEY_ORDER, true);
		addEntry(ENTRY_KEY_SHOW, true);
		addEntry(ENTRY_KEY_DELETE, true);
	}
	
	public void restoreProperties() {
		super.restoreProperties();
		
		// Archives keep the show entry editable.
		if (Series.getCurrentSeries().isArchive()) {
			setEditable(ENTRY_KEY_SHOW, true);
		}
	}
}
