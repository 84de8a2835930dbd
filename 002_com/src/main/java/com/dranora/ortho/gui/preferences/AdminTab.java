package com.dranora.ortho.gui.preferences;

import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.preferences.panels.PasswordSettingsPanel;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.preferences.EditPrefsControl;

/**
 * <p>Title: DranoRa</p>
 * <p/>
 * <p>Description: Administrative settings</p>
 */

public class AdminTab extends PreferencesTab {

  private static final OVResourceBundle mResBundle =
    OVResourceBundle.getBundle("com.dranora.ortho.gui.preferences.ResBundle");

  private PasswordSettingsPanel mPasswordPanel;

  /**
   * Constructor
   *
   * @param parentDialog      PreferencesDialog
   * @param editPrefsControl  supports GUI components interaction with persistent prefs data
   */
  public AdminTab(PreferencesDialog parentDialog, EditPrefsControl editPrefsControl) {

    super(parentDialog, mResBundle.getString("AdminTab"),
          mResBundle.getString("AdminTab_Tooltip"),
          Help.getContextInstance(HelpContextCategoryID.PREF, HelpContextSectionID.ADMINISTRATION),
          editPrefsControl);

    // This runs after super(), so the inherited mEditPrefsControl field is available.
    mPasswordPanel = new PasswordSettingsPanel(this, mEditPrefsControl);

    addPanel(mPasswordPanel);

  }

  /**
   * Forward the admin lock state to the password panel
   * @param lock boolean
   */
  @Override
  public void lockAdminFields(boolean lock) {
    // Only the password panel receives the lock state, and super.lockAdminFields is not called
    // here.
    mPasswordPanel.lockAdminFields(lock);
  }

  /**
   * Display tab logic
   * @return boolean
   */
  @Override
  public boolean displayTab() {
    // The tab is shown only when admin mode is enabled or the preferences use an admin panel
    // password. Otherwise it stays hidden, whatever the superclass would decide.
    if (PreferencesDialog.isAdminEnabled() || mEditPrefsControl.usesAdminPanelPwd()) return super.displayTab();
    else return false;
  }
}
