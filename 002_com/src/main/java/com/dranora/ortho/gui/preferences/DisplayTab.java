/*
 * Builds the display preferences tab from a display settings panel followed by a colour settings
 * panel. Both are bound to mEditPrefsControl, and the title, tooltip and display help context go
 * to the superclass constructor.
 */
package com.dranora.ortho.gui.preferences;

import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.preferences.panels.ColourSettingsPanel;
import com.dranora.ortho.gui.preferences.panels.DisplaySettingsPanel;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.preferences.EditPrefsControl;

public class DisplayTab extends PreferencesTab {
	private static final OVResourceBundle mResBundle =
		OVResourceBundle.getBundle("com.dranora.ortho.gui.preferences.ResBundle");

	/**
	 * Unlike DicomNetworkTab, this constructor takes a PreferencesDialog rather than any JDialog
	 * as its parent.
	 */
	public DisplayTab(PreferencesDialog parentDialog, EditPrefsControl editPrefsControl) {
		super(parentDialog, mResBundle.getString("DisplayTab"), mResBundle.getString("DisplayTab_Tooltip"), Help.getContextInstance(HelpContextCategoryID.PREF, HelpContextSectionID.DISPLAY), editPrefsControl);

		addPanel(new DisplaySettingsPanel(this, mEditPrefsControl));
		addPanel(new ColourSettingsPanel(this, mEditPrefsControl));
	}
}
