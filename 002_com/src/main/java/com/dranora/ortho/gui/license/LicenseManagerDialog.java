/*
 * Builds the licence configuration dialog with two tabs: licence information and licence
 * agreement. Both tabs are given the same edit control from getEditPrefsControl. An optional
 * launch button sets mQuit to false and hides the dialog, and quit() then tells the caller whether
 * the dialog was left any other way. installLicense hands a file to the information tab, then asks
 * the user a two-choice question and reports whether the first option was picked. Each time the
 * dialog is shown, setVisible packs it, fixes its size and centres it.
 */
package com.dranora.ortho.gui.license;

import com.dranora.gui.OVTabbedDialog;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.license.LicenseManager;
import com.dranora.ortho.env.DropImageReceiver;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.preferences.EditAdminPrefsControl;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;

import javax.swing.JButton;

/**
 * LicenseManagerDialog dialog for the configuration of the DranoRa licence.
 *
 */
public class LicenseManagerDialog extends OVTabbedDialog {

  /**
   * Fixed size, applied in setVisible after pack, which replaces the packed size with 575 by 665.
   */
  public static final int DIALOG_HEIGHT = 665;
  public static final int DIALOG_WIDTH = 575;

  private static final OVResourceBundle mResBundle = OVResourceBundle.getResourceBundle("com.dranora.ortho.gui.license.ResBundle");
  private LicenseInformationTab mInfoPanel;
  /**
   * Stays true unless the launch button is pressed, and quit() reads it after the dialog closes.
   */
  private boolean mQuit = true;

  /**
   * The Constructor for the LicenseManagerDialogue
   */
  public LicenseManagerDialog() {
    // Default form: no launch button, and the close button keeps its default text.
    this(false, null);
  }

  public LicenseManagerDialog(boolean showLaunchDranoRaButton, String buttonLabel) {
    super(OVDialogFactory.getCurrentFrame(), mResBundle.getString("license_configutor"),
          Help.getContextInstance(HelpContextCategoryID.LICENSE, HelpContextSectionID.INFORMATION),
          new EditAdminPrefsControl(), true);
    updateLockButton();
    mInfoPanel = new LicenseInformationTab(this, getEditPrefsControl());
    LicenseAgreementTab agreementPanel = new LicenseAgreementTab(getEditPrefsControl());
    addTab(mInfoPanel);
    addTab(agreementPanel);
    // Fills the information tab before the dialog is first shown.
    mInfoPanel.becomingVisible();
    if (showLaunchDranoRaButton) {
      JButton launchDranoRa = new JButton(mResBundle.getString("Launch_DranoRa"));
      launchDranoRa.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Cleared before hiding, so a caller that checks quit() once the dialog is hidden sees
          // that launch was chosen.
          mQuit = false;
          LicenseManagerDialog.this.setVisible(false);
        }
      });
      addRightButton(launchDranoRa);
    }
    // A null label leaves the close button text unchanged.
    if (buttonLabel != null)
      setCloseButtonText(buttonLabel);
  }

  public void setVisible(boolean show) {
    // Only showing does this setup: register drop targets, pack, fix the size, disable resizing,
    // centre the dialog, refresh the lock button.
    if (show) {
      DropImageReceiver.registerComponents(this);
      pack();
      setSize(new HDimension(DIALOG_WIDTH, DIALOG_HEIGHT));
      setResizable(false);
      OVDialogFactory.setMiddleOfDranoRa(this);
      updateLockButton();
    }
    super.setVisible(show);
  }

  /**
   * Installs a license to this configuration
   * @param fileString The path of the license file to be installed.
   * @return true if the user chose to display the dialog again
   */
  public boolean installLicense(String fileString) {
    boolean displayDialog = false;
    boolean licenseInstalled = false;
    // A null or empty path skips the install. licenseInstalled stays false, so the problem dialog
    // is shown.
    if ((fileString != null) && (fileString.length() > 0)) {
      File file = new File(fileString);
      try {
        // A MalformedURLException is ignored and also leaves licenseInstalled false.
        licenseInstalled = mInfoPanel.installLicense(new RemoteResourceFile(file));
      } catch (MalformedURLException ex) {
      }
    }
    if (!licenseInstalled) {
      // Option 0 is install_license and option 1 is Quit. Picking Quit returns 1, so displayDialog
      // becomes false.
      int dialog = OVDialogFactory.showConfirmationCustom(this,
              mResBundle.getString("problem_install_license"),
              mResBundle.getString("problem_install_license_title"),
              new String[]{
        mResBundle.getString("install_license"),
        mResBundle.getString("Quit")
      }, OVDialogType.WARNING);
      // The licence is checked again after a failed install, before the user's choice is returned.
      LicenseManager.getManager().checkLicense();
      displayDialog = (dialog == 0);
    } else {
      int dialog = OVDialogFactory.showConfirmationCustom(this,
              mResBundle.getString("license_file_installed"),
              mResBundle.getString("license_file_installed_title"),
              new String[]{
        mResBundle.getString("review_license"),
        mResBundle.getString("Quit")
      }, OVDialogType.QUESTION);
      displayDialog = (dialog == 0);
    }
    // Refreshes the information tab after either outcome, so it shows the current licence state.
    mInfoPanel.becomingVisible();
    return displayDialog;
  }

  public boolean quit() {
    return mQuit;
  }
}
