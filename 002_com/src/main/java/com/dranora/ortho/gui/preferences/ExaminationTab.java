/*
 * Builds the examination preferences tab from five panels: patient, X-ray, additional hip,
 * additional knee and additional veterinary settings. The constructor first passes the title,
 * tooltip and examination help context to the superclass, and then initComponents adds the panels,
 * each given this tab and mEditPrefsControl.
 */
package com.dranora.ortho.gui.preferences;

import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.preferences.panels.AdditionalHipSettingsPanel;
import com.dranora.ortho.gui.preferences.panels.AdditionalKneeSettingsPanel;
import com.dranora.ortho.gui.preferences.panels.PatientSettingsPanel;
import com.dranora.ortho.gui.preferences.panels.XraySettingsPanel;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.preferences.EditPrefsControl;
import com.dranora.orthovet.gui.preferences.panels.AdditionalVetSettingsPanel;

public class ExaminationTab extends PreferencesTab {
	private static final OVResourceBundle mResBundle =
		OVResourceBundle.getBundle("com.dranora.ortho.gui.preferences.ResBundle");

	public ExaminationTab(PreferencesDialog parentDialog, EditPrefsControl editPrefsControl) {
		super(parentDialog, mResBundle.getString("ExaminationTab"), mResBundle.getString("ExaminationTab_Tooltip"), Help.getContextInstance(HelpContextCategoryID.PREF, HelpContextSectionID.EXAMINATION), editPrefsControl);
	
		initComponents();
	}

	/**
	 * Panels are added in a fixed order, and the veterinary panel from the orthovet package is
	 * added with no condition here.
	 */
	private void initComponents() {
		addPanel(new PatientSettingsPanel(this, mEditPrefsControl));
		addPanel(new XraySettingsPanel(this, mEditPrefsControl));
		addPanel(new AdditionalHipSettingsPanel(this, mEditPrefsControl));
		addPanel(new AdditionalKneeSettingsPanel(this, mEditPrefsControl));
		addPanel(new AdditionalVetSettingsPanel(this, mEditPrefsControl));
	}
}
