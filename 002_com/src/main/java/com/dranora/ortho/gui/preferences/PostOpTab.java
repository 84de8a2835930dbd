/*
 * Builds the post-op preferences tab around a single scenario editor panel and overrides two
 * PreferencesTab hooks. displayTab decides whether an owner that checks it, as
 * DicomNetworkPreferencesDialog.addTab does, shows the tab at all. lockAdminFields forwards the
 * admin lock to the scenario panel alone.
 */
package com.dranora.ortho.gui.preferences;

import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.preferences.panels.ScenarioEditorPanel;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.preferences.EditPrefsControl;
import com.dranora.ortho.preferences.OVPreferences;

import java.awt.BorderLayout;

public class PostOpTab extends PreferencesTab {
	private static final OVResourceBundle mResBundle =
		OVResourceBundle.getBundle("com.dranora.ortho.gui.preferences.ResBundle");

	// key column
	private static final int SETTINGS_TABLE_KEY_COLUMN = 0;
	// label column
	private static final int SETTINGS_TABLE_LABEL_COLUMN = 1;
	// export column
	private static final int SETTINGS_TABLE_EXPORT_COLUMN = 2;

	// indexes of fields in scenario selector panel
	private static final int CURRENT_SCENARIO_FIELD = SETTINGS_TABLE_LABEL_COLUMN;
	private static final int SCENARIO_SELECTOR_FIELD = SETTINGS_TABLE_EXPORT_COLUMN;

	private ScenarioEditorPanel mScenarioPanel;

	public PostOpTab(PreferencesDialog parentDialog, EditPrefsControl editPrefsControl) {
		super(parentDialog, mResBundle.getString("PostOpTab"), mResBundle.getString("PostOpTab_Tooltip"), Help.getContextInstance(HelpContextCategoryID.PREF, HelpContextSectionID.POSTOP), editPrefsControl);

		// Created from the constructor argument before initComponents, so the panel exists both
		// when it is added and when lockAdminFields is called.
		mScenarioPanel = new ScenarioEditorPanel(this, editPrefsControl);

		initComponents();
	}

	public void lockAdminFields(boolean lock) {
		mScenarioPanel.lockAdminFields(lock);
	}

	public boolean displayTab() {
		// The tab is shown when post-op is enabled in preferences, or when OVFeatureManager
		// reports the post-op permission as user controlled.
		return OVPreferences.isPostOpEnabled() || OVFeatureManager.featureUserControlled(OVFeatureManager.permitPostOp());
	}

	private void initComponents() {
		// The layout is set before the panel is added, and this tab uses the two-argument addPanel
		// rather than the single-argument form of the other tabs.
		setLayout(new BorderLayout());
		addPanel(mScenarioPanel, true);
	}
}
