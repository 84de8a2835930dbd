package com.dranora.ortho.gui.preferences;

import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.preferences.panels.DialogDisplayPanel;
import com.dranora.ortho.gui.preferences.panels.ModulesPanel;
import com.dranora.ortho.gui.preferences.panels.TemplateOptionsPanel;
import com.dranora.ortho.gui.preferences.panels.WorkFlowPanel;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.preferences.EditPrefsControl;

/**
 * <p>Title: DranoRa</p>
 * <p/>
 * <p>Description: Advanced feature preferences settings container.  Combines multiple feature panels.</p>
 */

public class AdvancedFeaturesTab extends PreferencesTab {

  private static final OVResourceBundle mResBundle =
      OVResourceBundle.getBundle("com.dranora.ortho.gui.preferences.ResBundle");

  private ModulesPanel mModulesPanel;
  private WorkFlowPanel mWorkFlowPanel;
  private DialogDisplayPanel mDialogsWarnings;
  private TemplateOptionsPanel mTemplateOptionsPanel;

  /**
   * Constructor
   *
   * @param parentDialog     PreferencesDialog
   * @param editPrefsControl supports GUI components interaction with persistent prefs data
   */
  public AdvancedFeaturesTab(PreferencesDialog parentDialog, EditPrefsControl editPrefsControl) {

    super(parentDialog, mResBundle.getString("AdvancedTab"),
        mResBundle.getString("AdvancedTab_Tooltip"), Help.getContextInstance(HelpContextCategoryID.PREF, HelpContextSectionID.ADVANCED_FEATURES),
        editPrefsControl);

    // This runs after super(), so the inherited mEditPrefsControl field is available to the
    // panels.
    initComponents();
  }

  /**
   * Initialize all GUI components
   */
  private void initComponents() {
    // Every panel is always constructed, even when displayPanel() keeps it off the tab. The fields
    // are therefore never null when lockAdminFields and becomingVisible call them.
    mModulesPanel = new ModulesPanel(this, mEditPrefsControl);
    if (mModulesPanel.displayPanel()) addPanel(mModulesPanel);
    mDialogsWarnings = new DialogDisplayPanel(this, mEditPrefsControl);
    if (mDialogsWarnings.displayPanel()) addPanel(mDialogsWarnings);
    mWorkFlowPanel = new WorkFlowPanel(this, mEditPrefsControl);
    if (mWorkFlowPanel.displayPanel()) addPanel(mWorkFlowPanel);
    mTemplateOptionsPanel = new TemplateOptionsPanel(this, mEditPrefsControl);
    if (mTemplateOptionsPanel.displayPanel()) addPanel(mTemplateOptionsPanel);
  }

  /**
   * Overridden lockAdminFields - forward the lockAdminFields to the panels
   *
   * @param lock boolean
   */
  @Override
  public void lockAdminFields(boolean lock) {
    // The panels receive the lock state before the superclass does. DialogDisplayPanel is not
    // forwarded here.
    mModulesPanel.lockAdminFields(lock);
    mWorkFlowPanel.lockAdminFields(lock);
    mTemplateOptionsPanel.lockAdminFields(lock);

    super.lockAdminFields(lock);
  }


  /**
   * Overridden becomingVisible method - notify component panels that the tab is becoming visible
   */
  @Override
  public void becomingVisible() {
    // Panels are notified even if they were not added to the tab. The superclass is called last.
    mModulesPanel.becomingVisible();
    mWorkFlowPanel.becomingVisible();
    mTemplateOptionsPanel.becomingVisible();

    super.becomingVisible();
  }
}
