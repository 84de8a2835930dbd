/*
 * Shows the licence agreement as an HTML page in a read-only editor pane inside a tab. The tab's
 * constructor builds one DetailsPanel, and that panel calls the static getLicenseAgreement to load
 * the page. getLicenseAgreement looks up "LicenseAgreement.htm" under the home path through a
 * LicenseRemoteResourceBundle and wraps the loaded pane in a scroll pane. On any failure it shows
 * an error dialog and returns null, so the panel stays empty and reports that it should not be
 * displayed. The tab itself always reports it can be displayed, is OK and has no admin fields.
 */
package com.dranora.ortho.gui.license;

import com.dranora.gui.OVDialogEditControl;
import com.dranora.gui.OVScrollPane;
import com.dranora.gui.OVTabbedPanel;
import com.dranora.gui.OVTabbedTab;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.DranoRa;
import com.dranora.ortho.env.lang.LicenseRemoteResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.env.lang.RemoteResourceBundle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.remoteservices.RemoteResource;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;

/**
 * The Licence Agreement Tab. This Tab has one panel showing
 * the licence agreement.
 */
public class LicenseAgreementTab extends OVTabbedTab {

  private static final OVResourceBundle mResBundle = OVResourceBundle.getResourceBundle("com.dranora.ortho.gui.license.ResBundle");

  /**
   * The constructor for the Tab
   *
   * @param controller The control which shows edit controls
   */
  public LicenseAgreementTab(OVDialogEditControl controller) {
    // Passes the tab title, its tooltip, the licence agreement help context and the controller
    // that shows edit controls.
    super(mResBundle.getString("License_Agreement"),
          mResBundle.getString("License_Agreement_Tooltip"),
          Help.getContextInstance(HelpContextCategoryID.LICENSE, HelpContextSectionID.AGREEMENT),
          controller);
    DetailsPanel tPanel = new DetailsPanel();
    addPanel(tPanel, true);
  }

  /**
   * The tab has no admin fields (hasAdminFields is false), so both lock warning messages are empty
   * and lockAdminFields does nothing.
   */
  public String getAdminWarningLockMessage() {
    return "";
  }

  public String getAdminWarningUnlockMessage() {
    return "";
  }

  public boolean hasAdminFields() {
    return false;
  }

  public boolean displayPanel() {
    return true;
  }

  public void lockAdminFields(boolean locked) {
  }

  public boolean isPanelOK() {
    return true;
  }

  public void becomingVisible() {
  }

/**
   * Returns the license agreement in a scrollpane.
   *
   * @return The OVScrollPane containing the license agreement text, or null if it can't be found.
   */
  public static OVScrollPane getLicenseAgreement() {
    JEditorPane editorPane = new JEditorPane();
    // Not editable, so the agreement can only be read and scrolled.
    editorPane.setEditable(false);
    try {
      RemoteResource licenseFile = null;
      String filename = "LicenseAgreement.htm";
      RemoteResourceBundle fileBundle = new LicenseRemoteResourceBundle();
      // The lookup key is the home path with the file name appended directly. Any exception in
      // this block, such as a failed lookup, cast or page load, goes to the catch below.
      licenseFile = (RemoteResource)fileBundle.getObject(DranoRa.getHomePath() + filename);
      editorPane.setPage(licenseFile.getURL());
      return new OVScrollPane(editorPane);
    } catch (Exception e) {
      // The user sees the error dialog and the caller gets null in place of a scroll pane.
      String msg = mResBundle.getString("Can_t_find_license");
      OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
    }
    return null;

  }

  /**
   * This starts the configuration of the Details Panel.
   */
  public static class DetailsPanel extends OVTabbedPanel {
    /**
     * Stays false unless the agreement loaded, so a failed load leaves an empty panel that reports
     * itself as not to be displayed.
     */
    private boolean mDisplayPanel = false;

    /**
     * The constructor for the Details Panel
     */
    public DetailsPanel() {
      super(null, mResBundle.getString("Agreement_Panel_Tooltip"));
      setLayout(new BorderLayout());
      // Each new DetailsPanel loads the file again and can raise the error dialog again.
      OVScrollPane editor = getLicenseAgreement();
      if (editor!=null) {
        mDisplayPanel = true;
        this.add(editor);
      }
    }

    public boolean hasAdminFields() {
      return false;
    }

    public boolean displayPanel() {
      return mDisplayPanel;
    }

    public void lockAdminFields(boolean locked) {
    }

    public boolean isPanelOK() {
      return true;
    }

    public void becomingVisible() {

    }

    public void becomingInvisible() {

    }
  }

}
