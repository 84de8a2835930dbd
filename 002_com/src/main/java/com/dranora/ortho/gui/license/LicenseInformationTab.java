/*
 * Builds the license tab of a tabbed settings dialog, where the user can install a license file,
 * change the license server address and save a text report of version, host and license details.
 * The tab stacks four grid-laid panels: an install button, license details, maintenance expiry and
 * system host identifiers. Each panel re-reads license state when becomingVisible runs. The
 * install and server-change actions reach back into the tab through its private fields and ask the
 * parent dialog to unlock before changing anything; a successful install then refreshes the
 * panels. The import and export choosers share static folders that remember the last location
 * across all tabs.
 */
package com.dranora.ortho.gui.license;

import com.pellarix.os.OS;
import com.pellarix.os.OSFactory;
import com.pellarix.os.exception.OSCommandException;
import com.pellarix.os.exception.OSNotImplementedException;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.gui.OVDialogEditControl;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.OVScrollPane;
import com.dranora.gui.OVTabbedDialog;
import com.dranora.gui.OVTabbedPanel;
import com.dranora.gui.OVTabbedTab;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.i18n.OVI18NLabel;
import com.dranora.gui.i18n.OVI18NTextArea;
import com.dranora.license.LicenseConstants;
import com.dranora.license.LicenseManager;
import com.dranora.license.hostid.ConcurrentHostId;
import com.dranora.license.hostid.ServerHostId;
import com.dranora.license.hostid.UserHostId;
import com.dranora.license.hostid.WorkstationHostId;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.Version;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.OVDialogFilters;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RSChangeDetector;
import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RSServiceType;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.series.Series;
import com.dranora.util.ValidityDate;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JViewport;

/**
 * Panels are added in the constructor in display order, and becomingVisible relays to each one, so
 * every panel reloads from current license state whenever the tab is shown.
 */
public class LicenseInformationTab extends OVTabbedTab implements LicenseConstants {

    /**
     * One bundle serves the tab and all nested classes for every user-visible string, including
     * dialog messages and chooser button text.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getResourceBundle("com.dranora.ortho.gui.license.ResBundle");
    
    /**
     * Static, so the last import and export folders persist across every instance of this tab for
     * the life of the process; both start null and are set lazily to a License folder under the OS
     * user directory.
     */
    private static File mImportDirectory, mExportDirectory;
    /**
     * Created and assigned by ImportPanel's constructor, so it is null until mImport has been
     * built.
     */
    private JButton mLicenseButton;

    /**
     * Also assigned by ImportPanel's constructor; installLicense relies on it being set.
     */
    private ImportLicenseAction mImportAction;
    /**
     * Owning dialog: its unlockPanel and isLocked gate the install and server-change actions, and
     * it parents their message boxes.
     */
    private OVTabbedDialog mParent;
    private ImportPanel mImport;
    private LicenseDetailsPanel mDetails;
    private MaintenanceDetailsPanel mMaintenance;
    private SystemDetailsPanel mSystem;
    /**
     * Created once when the tab is built; ChangeServerPathAction asks it whether the server setup
     * has changed before offering to quit.
     */
    private RSChangeDetector mServersChangeDetector;

    public LicenseInformationTab(OVTabbedDialog parentDialog, OVDialogEditControl editControl) {
        super(mResBundle.getString("License_Information"),
              mResBundle.getString("License_Information_Tooltip"),
              Help.getContextInstance(HelpContextCategoryID.LICENSE,
                                      HelpContextSectionID.INFORMATION),
                                      editControl);
        
        mParent = parentDialog;
        // ImportPanel receives this tab so it can fill in mLicenseButton and mImportAction before
        // anything calls installLicense or lockAdminFields.
        mImport = new ImportPanel(this);
        mDetails = new LicenseDetailsPanel();
        mMaintenance = new MaintenanceDetailsPanel();
        mSystem = new SystemDetailsPanel(this);

        addPanel(mImport);
        addPanel(mDetails);
        addPanel(mMaintenance);
        addPanel(mSystem);
        mServersChangeDetector = new RSChangeDetector();
    }

    public String getAdminWarningLockMessage() { return mResBundle.getString("administrationTextLocked"); }
    public String getAdminWarningUnlockMessage() { return mResBundle.getString("administrationTextUnlocked"); }

    /**
     * Reports no admin fields of its own, yet lockAdminFields still drives the install button.
     */
    public boolean hasAdminFields() { return false; }
    public boolean displayPanel() { return true; }

    /**
     * Locking disables the install button; unlocking enables it only when no x-rays are being
     * viewed, as decided in setLicenseInstallButtonEnabled.
     */
    public void lockAdminFields(boolean lock) {
        setLicenseInstallButtonEnabled( !lock );
    }

    public boolean isPanelOK() { return true; }

    /**
     * Each panel re-reads license manager state here, so calling this after an install or a server
     * change refreshes every displayed value.
     */
    public void becomingVisible() {
        mImport.becomingVisible();
        mDetails.becomingVisible();
        mMaintenance.becomingVisible();
        mSystem.becomingVisible();
    }

    
    /**
     * Delegates to the import action, so the same unlock check, error dialog and panel refresh
     * apply as for a file picked through the button; returns false when the dialog stays locked or
     * the install reported errors.
     */
    public boolean installLicense(RemoteResourceFile remoteResourceFile){
        return mImportAction.installLicense(remoteResourceFile);
    }

    
    // Enable or disable the install license button.
    // It stays disabled while any xrays are being viewed in the current series.
    private void setLicenseInstallButtonEnabled(boolean enabled) {
        // The guard lets this run before ImportPanel has created the button.
        if (mLicenseButton != null) {
            boolean hasViewedXrays = false;
            if (Series.getCurrentSeries() != null) {
                // The current series is read on every call, so the button reflects viewing state
                // at the moment of locking or unlocking, not at construction.
                hasViewedXrays = Series.getCurrentSeries().getViewList().size() > 0;
            }

            mLicenseButton.setEnabled( enabled && !hasViewedXrays );
        }
    }
    
    
    
    
    /*** Static Subclasses **************************************************/

    public static class ImportLicenseAction implements ActionListener {

        /**
         * Back-reference used to reach the owning dialog and to refresh the tab's panels.
         */
        private LicenseInformationTab mParentPanel;

        public ImportLicenseAction(LicenseInformationTab panel) {
            mParentPanel = panel;
        }

        /**
         * unlockPanel may leave the dialog locked; the install path runs only if isLocked then
         * reports false.
         */
        public void actionPerformed(ActionEvent e) {
            mParentPanel.mParent.unlockPanel();
            if (!mParentPanel.mParent.isLocked()) {
                RemoteResource chosenFile = null;
                try {
                    // A null result means the chooser was cancelled, and nothing further happens.
                    File picked = this.filePicker();

                    if (picked != null) {
                        chosenFile = new RemoteResourceFile(picked);

                        // installLicense repeats the unlock check and shows its own error dialog
                        // on failure, so a false result needs no extra message here.
                        if (installLicense(chosenFile)){
                            // Now try to contact the license server and update the lease while we are at it.
                            if (LicenseManager.getManager().updateLease() == 111) {
                                // The lease result is compared against one fixed code; any other
                                // value shows an error naming the product and the license
                                // manager's current warnings, although the license itself stays
                                // installed.
                                String dialogMessage = mResBundle.getString("license_installed");
                                OVDialogFactory.showMessage(mParentPanel.mParent, dialogMessage, OVDialogType.INFORMATION);
                            } else {
                            	String dialogMessage = mResBundle.getString("license_installed_lease_problem",
                                                 new I18NString[]{I18NString.getI18NString(OVFeatureManager.getProductName()),
                                                                  I18NString.getI18NString(LicenseManager.getManager().getWarnings())});
                                OVDialogFactory.showMessage(mParentPanel.mParent, dialogMessage, OVDialogType.ERROR);
                            }
                            
                            // installLicense already refreshed the panels on success; refreshing
                            // again here picks up any state changed by the lease update.
                            mParentPanel.becomingVisible();

                        }
                    }
                } catch (MalformedURLException exception) {
                }
            }


            // The triggering button is re-enabled whatever happened above, including when the
            // dialog stayed locked or the chooser was cancelled.
            Object obj = e.getSource();
            if (obj instanceof JButton) {
                ((JButton) obj).setEnabled(true);
            }
        }

        
        /**
         * Returns true only when the dialog unlocked and the license manager returned an empty
         * error buffer; a non-empty buffer is shown verbatim inside the localised failure message.
         * When the dialog stays locked it returns false and shows no dialog.
         */
        public boolean installLicense(RemoteResource file){
           
            boolean ok = false;
            mParentPanel.mParent.unlockPanel();
            if (!mParentPanel.mParent.isLocked()) {
                ok = true;
                // The returned buffer collects error text; length zero is the success signal.
                StringBuffer errorMessages = LicenseManager.installLicense(file);

                // Was the installation successful?
                if (errorMessages.length() > 0) {
                    ok = false;
                    String dialogMessage = mResBundle.getString("license_not_installed",
                                                                I18NString.getI18NString(errorMessages.toString()));
                    OVDialogFactory.showMessage(mParentPanel.mParent, dialogMessage, OVDialogType.ERROR);
                } else {
                    mParentPanel.becomingVisible();
                }
            } 
            return ok;
        }

        
        
        // Get a file from the tech.
        private File filePicker() {
            // Stays null unless the user approves a selection.
            File picked = null;

            // The default folder is built once and then replaced by the parent of each picked
            // file, so the chooser reopens where the user last picked a license.
            if (mImportDirectory == null) {
                mImportDirectory = new File(OS.getUserDir(), "License");
            }

            JFileChooser chooser = new JFileChooser(mImportDirectory);
            chooser.setDialogTitle(mResBundle.getString("install_license"));
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            // Adding the license filter also makes it the active filter; the chooser's accept-all
            // filter remains selectable.
            chooser.addChoosableFileFilter(OVDialogFilters.getLicenseFilter());

            // Do some Swing fiddling to make it look a little cooler.
            String install = mResBundle.getString("install_button");
            chooser.setApproveButtonText(install);
            chooser.setApproveButtonToolTipText(mResBundle.getString("install_button_tooltip"));
            // The mnemonic is the first character of the localised button text, so it follows the
            // language in use.
            chooser.setApproveButtonMnemonic(install.charAt(0));

            // The tab is passed as parent so the chooser is modal and positioned relative to it.
            int returnVal = chooser.showOpenDialog(mParentPanel);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                picked = chooser.getSelectedFile();
                if (picked != null) {
                    mImportDirectory = picked.getParentFile();
                }
            }
            return picked;
        }
    }


    /**
     * Triggers a request to change the Licensing servers.
     */
    public static class ChangeServerPathAction implements ActionListener {
        private LicenseInformationTab mParentPanel;
        
        
        public ChangeServerPathAction(LicenseInformationTab panel) {
            mParentPanel = panel;
        }

        
        public void actionPerformed(ActionEvent e) {
            // Same gate as the import action: nothing changes unless unlockPanel leaves the dialog
            // unlocked.
            mParentPanel.mParent.unlockPanel();

            if (!mParentPanel.mParent.isLocked()) {
                boolean set = false;
                String newAddress = null;
                
                // The configured license service decides which server address to prompt for
                RSServerType serverType = OVFeatureManager.getLicenseService(); 
                // Licensing gets its own address only when the feature manager lists it as
                // customisable; otherwise the default service's address is read and written for
                // the configured server type.
                RSServiceType serviceType = RSServiceType.LICENSING;
                if (!OVFeatureManager.getCustomisableRSServiceTypes().contains(serviceType)) {
                    serviceType = RSServiceType.DEFAULT;
                }
                // The current address prefills every prompt in the loop below.
                String currentAddress = RemoteServers.getServerAddress(serviceType, OVFeatureManager.getLicenseService());
                
                // Each supported type loops: the prompt reappears with the original address until
                // setServerAddress accepts the entry or the user cancels. Any other server type
                // reaches default and changes nothing.
                switch(serverType) {
                    case NFS:
                        while (!set) {
                            newAddress = OVDialogFactory.showInputTextOKCancel(mParentPanel.mParent, mResBundle.getString("EnterNFSPath"), currentAddress);
                            
                            // Return null which means cancel was pressed
                            if (newAddress == null) {
                                // Leaves only the while loop; the case's own break follows, with
                                // set still false.
                                break;
                            }

                            // A false result means the address was refused, so the prompt repeats.
                            set = RemoteServers.setServerAddress(serviceType, serverType, newAddress);
                        }
                        break;
                    case HTTP:
                        while (!set) {
                            newAddress = OVDialogFactory.showInputTextOKCancel(mParentPanel.mParent, mResBundle.getString("EnterHTTPPath"), currentAddress);
                            
                            // Return null which means cancel was pressed
                            if (newAddress == null) {
                                break;
                            }

                            set = RemoteServers.setServerAddress(serviceType, serverType, newAddress);
                        }
                        break;
                    case SRVL:
                        while (!set) {
                            newAddress = OVDialogFactory.showInputTextOKCancel(mParentPanel.mParent, mResBundle.getString("EnterSRVLPath"), currentAddress);
                            
                            // Return null which means cancel was pressed
                            if (newAddress == null) {
                                break;
                            }
                            set = RemoteServers.setServerAddress(serviceType, serverType, newAddress);
                        }
                        break;
                    default: 
                        break;
                }
                // Save the server changes if required.
                if (set) {
                    // Preferences are written only when an address was accepted; cancelling leaves
                    // them untouched.
                    OVPreferences.exportPrefs();
                }


                // The detector is consulted whether or not an address was set above.
                if (mParentPanel.mServersChangeDetector.hasChanged()) {
                    boolean restart = OVDialogFactory.showConfirmationYesNo(mParentPanel.mParent,
                            mResBundle.getString("AfterNextStart") + "\n" + mResBundle.getString("ExitNow"),
                            mResBundle.getString("Warning"),
                            OVDialogType.QUESTION);

                    if (restart) {
                        // Answering yes quits the application so the new server settings take
                        // effect on the next start; answering no leaves them pending until then.
                        Environment.quit(false, false);
                    }
                }
                
            }


            // Re-enable the button that triggered this action
            Object obj = e.getSource();
            if (obj instanceof JButton) {
                ((JButton) obj).setEnabled(true);
            }
        }
    }

    /**
     * Exports a text file with the DranoRa version, system and license information.
     */
    public static class ExportDetailsAction implements ActionListener {

        private LicenseInformationTab mParentPanel;

        public ExportDetailsAction(LicenseInformationTab panel) {
            mParentPanel = panel;
        }


        /**
         * Picks a target file, confirms any overwrite, then writes sections in a fixed order:
         * version details, workstation and user host ids, concurrent and server host ids when a
         * licensing service exists, and network information for workstation licenses.
         */
        public void actionPerformed(ActionEvent e) {
            boolean written = false;
            RemoteResource chosenFile = null;


            try {
                File picked = this.fileSaver();
                
                if (picked != null) {
                    // Wrapping the file as a remote resource lets the exists check and the output
                    // stream go through the same resource interface used for license installs.
                    chosenFile = new RemoteResourceFile(picked);

                    // Check if the file already exists.
                    // If it does prompt the technician if they want to overwrite.
                    if (chosenFile.exists()) {
                        // Declining clears chosenFile, which skips all writing below.
                        if (!OVDialogFactory.showConfirmationYesNo(mParentPanel.mParent,
                                                                   mResBundle.getString("already_exists_Do_you"),
                                                                   mResBundle.getString("are_you_sure"),
                                                                   OVDialogType.QUESTION)) {
                            chosenFile = null;
                        }
                    }

                    BufferedWriter writer = null;
                    if (chosenFile != null) {
                        try {
                            // No charset is given to OutputStreamWriter, so the platform default
                            // encoding is used.
                            writer = new BufferedWriter(new OutputStreamWriter(chosenFile.getOutputStream()));
                            writer.write("#### "+mResBundle.getString("dranora_details")+" ####");
                            writer.newLine();
                            writer.write(mResBundle.getString("dranora_version", new I18NString[]{I18NString.getI18NString(Version.getFullBuildString())}));
                            writer.write(mResBundle.getString("dranora_date", new I18NString[]{I18NString.getI18NString(Version.getReleaseDateString())}));
                            writer.newLine();
                            writer.newLine();
                            writer.write("#### "+mResBundle.getString("system_details")+" ####");
                            writer.newLine();


                            // Each host-id section is written only for the license kinds the
                            // feature manager reports, so a report can hold any mix of them.
                            if (OVFeatureManager.isFlexWorkstationLicense()) {
                                writer.newLine();
                                writer.write("# "+mResBundle.getString("current_workstation") + " #");
                                writer.newLine();
                                // writeList puts each comma-separated identifier on its own line.
                                writeList(writer, WorkstationHostId.getCurrentHostId());
                                writer.newLine();
                            }

                            if (OVFeatureManager.isFlexUserLicense()) {
                                writer.newLine();
                                writer.write("# "+mResBundle.getString("current_user") + " #");
                                writer.newLine();
                                writeList(writer, UserHostId.getCurrentHostId());
                                writer.newLine();
                            }

                            // Is there a valid licensing server?
                            if (RemoteServices.hasService(RSServiceType.LICENSING,
                                                          RSServerType.NFS,
                                                          RSServerType.HTTP,
                                                          RSServerType.SRVL))
                            {
                                // These two sections need a licensing service on one of the three
                                // listed server types, the same check that decides whether the
                                // change-server button is offered.
                                if (OVFeatureManager.isFlexConcurrentLicense()) {
                                    writer.newLine();
                                    writer.write("# "+mResBundle.getString("current_concurrent") + " #");
                                    writer.newLine();
                                    String server = ConcurrentHostId.getCurrentHostId();
                                    // A null or empty identifier is replaced with the localised
                                    // not-used text before writing.
                                    if (server == null || server.length() == 0) {
                                        server=mResBundle.getString("not_used");
                                    }
                                    writeList(writer, server);
                                }

                                if (OVFeatureManager.isFlexServerLicense()) {
                                    writer.newLine();
                                    writer.write("# "+mResBundle.getString("current_server") + " #");
                                    writer.newLine();
                                    String server = ServerHostId.getCurrentHostId();
                                    if (server == null || server.length() == 0) {
                                        server=mResBundle.getString("not_used");
                                    }
                                    writeList(writer, server);
                                }
                            }
                            if (OVFeatureManager.isFlexWorkstationLicense()) {
                                try {
                                    // Network details come from the OS layer as newline-separated
                                    // text; each line is trimmed and indented by one space. OS
                                    // failures are only logged, so the rest of the report is still
                                    // written.
                                    String networkInfoString = OSFactory.getCurrentOS().getNetworkInformation();
                                    writer.newLine();
                                    writer.write("# "+mResBundle.getString("network_information") + " #");
                                    writer.newLine();
                                    StringTokenizer netInfoTokens = new StringTokenizer(networkInfoString, "\n");
                                    while (netInfoTokens.hasMoreTokens()) {
                                        String line = netInfoTokens.nextToken().trim();
                                        writer.write(" " + line);
                                        writer.newLine();
                                    }
                                    writer.newLine();
                                }
                                catch (OSNotImplementedException ex) {
                                    Log.getErrorLog().println("LicenseInformationTab.ExportDetailsAction() OS Not Implemented.\nOSNotImplementedException:"+ex.getExceptionMessage());
                                }
                                catch (OSCommandException ex) {
                                    Log.getErrorLog().println("LicenseInformationTab.ExportDetailsAction() OS Command not executed correctly.\nOSCommandException:"+ex.getExceptionMessage());
                                }
                            }
                            
                            writer.newLine();
                            written = true;
                        }
                        catch (IOException ex) {
                            // The error is logged and no dialog is shown; the finally block still
                            // closes the partly written file.
                            Log.getErrorLog().println("LicenseInformationTab.ExportDetailsAction() Caught IOexception writing writer file",
                                                      ex);
                        }
                        finally {
                            // writer stays null when opening the stream failed, so there is
                            // nothing to close.
                            if (writer != null) {
                                try {
                                    writer.close();
                                }
                                catch (IOException ex) {
                                    Log.getErrorLog().println("LicenseInformationTab.ExportDetailsAction() Caught exception closing writer file",
                                                              ex);
                                }
                            }
                        }
                    }
                }
            } catch (MalformedURLException exception){}
        }

        
        /**
         * Splits on comma-space and writes each piece on its own line; for example "A1, B2" writes
         * A1 then B2, a string with no separator is written as one line, and an empty string
         * writes nothing.
         */
        private void writeList(BufferedWriter writer, String string) throws IOException {
            while (string.length() > 0) {
                int breakPoint = string.indexOf(", ");
                if (breakPoint != -1) {
                    writer.write(string.substring(0,breakPoint));
                    // Skipping both separator characters makes the next piece start at its first
                    // real character.
                    string = string.substring(breakPoint+2,string.length());
                } else {
                    writer.write(string);
                    string = "";
                }
                writer.newLine();
            }
        }


        /**
         * Works like filePicker but with its own static folder and no file filter; returns null
         * unless a file is approved.
         */
        private File fileSaver() {
            File picked = null;

            if (mExportDirectory == null) {
                mExportDirectory = new File(OS.getUserDir(), "License");
            }

            JFileChooser chooser = new JFileChooser(mExportDirectory);
            chooser.setDialogTitle(mResBundle.getString("save_system_details"));
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

            // Do some Swing fiddling to make it look a little cooler.
            String save = mResBundle.getString("save_button");
            chooser.setApproveButtonText(save);
            chooser.setApproveButtonToolTipText(mResBundle.getString("save_button_tooltip"));
            chooser.setApproveButtonMnemonic(save.charAt(0));

            // The open dialog is shown with the save button text set above, so its approve button
            // reads as saving.
            int returnVal = chooser.showOpenDialog(mParentPanel);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                picked = chooser.getSelectedFile();
                if (picked != null) {
                    mExportDirectory = picked.getParentFile();
                }
            }
            return picked;
        }
    }


    /**
     * Holds only the install button, pushed to the right by the glue placed before it.
     */
    public static class ImportPanel extends DetailsPanel {

        public ImportPanel(LicenseInformationTab parentPanel) {
            // No title is passed, and the value 1 becomes the grid cells' vertical padding.
            super(null, mResBundle.getString("license_details"), 1);

            // Writes the action and button straight into the tab's fields, which is how
            // installLicense and lockAdminFields reach them.
            parentPanel.mImportAction = new ImportLicenseAction(parentPanel);

            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
            parentPanel.mLicenseButton = new JButton(mResBundle.getString("install_license"));
            parentPanel.mLicenseButton.setToolTipText(mResBundle.getString("install_license_tooltip"));
            parentPanel.mLicenseButton.addActionListener(parentPanel.mImportAction);
            // Applies the initial state at once, so the button starts disabled if x-rays are
            // already being viewed.
            parentPanel.setLicenseInstallButtonEnabled(true);

            buttonPanel.add(Box.createHorizontalGlue());
            buttonPanel.add(parentPanel.mLicenseButton);
            // Row 0, spanning the full width.
            addComponent(buttonPanel, 0);
        }
    }


    public static class LicenseDetailsPanel extends DetailsPanel {

        /**
         * All four labels are created non-bold, so values show in the standard big font.
         */
        private LicenseLabel mLicenseType, mInstitutionName, mLicenseDate, mIssuer;

        public LicenseDetailsPanel() {
            super(mResBundle.getString("license_details"),
                  mResBundle.getString("license_details"),
                  5);

            mLicenseType = new LicenseLabel("", false);
            mInstitutionName = new LicenseLabel("", false);
            mLicenseDate = new LicenseLabel("", false);
            mIssuer = new LicenseLabel("", false);

            // Rows 0 to 3; issuer sits above expiry whatever order the fields are declared in.
            addComponent(mResBundle.getString("license_type"), mLicenseType, 0);
            addComponent(mResBundle.getString("license_institution"), mInstitutionName, 1);
            addComponent(mResBundle.getString("license_issuer"), mIssuer, 2);
            addComponent(mResBundle.getString("license_expiry"), mLicenseDate, 3);
            // Called from the constructor so values are filled before the first display.
            becomingVisible();
        }

        public void becomingVisible() {
            mLicenseType.setText(LicenseManager.getLicenseTypeI18NString());
            LicenseManager licenseManager = LicenseManager.getManager();
            mInstitutionName.setText(licenseManager.getInstitutionName());
            String expiryDate = "";
            // Permanent licenses show the localised permanent text; a non-permanent license with
            // no expiry date leaves the field empty.
            if (licenseManager.isPermanent()) {
                expiryDate = mResBundle.getString("permanent");
            } 
            else if (licenseManager.getExpirationDate() != null) {
                ValidityDate date = licenseManager.getExpirationDate();
                // Only year, month and day are copied, so the formatted value carries no time of
                // day; an expiry late on 5 March still shows as 5 March in the user's date format.
                Calendar releaseDate = new GregorianCalendar(
                                date.get(Calendar.YEAR),
                                date.get(Calendar.MONTH),
                                date.get(Calendar.DAY_OF_MONTH));
                expiryDate = LocaleFactory.getLanguageInstance().getDateInstance().format(releaseDate.getTime());
            }
                        
            
            mLicenseDate.setText(expiryDate);

            mIssuer.setText(licenseManager.getIssuerName());
        }
    }
    
    
    public static class MaintenanceDetailsPanel extends DetailsPanel {

        private OVI18NLabel mMaintenanceDate;

        public MaintenanceDetailsPanel() {
            super(mResBundle.getString("maintenance_details"),
                  mResBundle.getString("maintenance_details"),
                  1);
            
            // Built as a non-bold LicenseLabel so it shares the big font with the license details.
            mMaintenanceDate = new LicenseLabel("",false);

            addComponent(mResBundle.getString("license_maint"), mMaintenanceDate, 0);
            becomingVisible();
        }

        public void becomingVisible() {
            String startDate = "";
            // A null maintenance expiry leaves the field blank.
            ValidityDate date = LicenseManager.getManager().getMaintenanceExpiryDate();
            if (date != null) {
                Calendar releaseDate = new GregorianCalendar(
                                    date.get(Calendar.YEAR),
                                    date.get(Calendar.MONTH),
                                    date.get(Calendar.DAY_OF_MONTH));
                startDate = LocaleFactory.getLanguageInstance().getDateInstance().format(releaseDate.getTime());
            }
            mMaintenanceDate.setText(startDate);
        }
    }
    
    
    public static class SystemDetailsPanel extends DetailsPanel {

        /**
         * Text areas rather than labels, since a host identifier can hold many entries that need
         * wrapping or scrolling.
         */
        private LicenseTextArea mWorkstation, mUser, mConcurrent, mServer;
        private JPanel mExportPanel;
        private JButton mServerChange;
        
        public SystemDetailsPanel(LicenseInformationTab parentPanel) {
            super(mResBundle.getString("system_details"),
                  mResBundle.getString("system_details"),
                  4);
            
            mWorkstation = new LicenseTextArea("", false);

            mUser = new LicenseTextArea("", false);

            mConcurrent = new LicenseTextArea("", false);
            mServer = new LicenseTextArea("", false);

            mExportPanel = new JPanel();
            mExportPanel.setLayout(new BoxLayout(mExportPanel, BoxLayout.X_AXIS));
            mExportPanel.add(Box.createHorizontalGlue());
            
            // Check if there is a valid server in the list
            mServerChange = new JButton(mResBundle.getString("change_server_details"));
            // The change-server button joins the export row only when a licensing service exists
            // on one of the three server types; it starts hidden, and becomingVisible shows it
            // once a concurrent or server host id is present.
            if(RemoteServices.hasService(RSServiceType.LICENSING,
                    RSServerType.NFS,
                    RSServerType.HTTP,
                    RSServerType.SRVL))
            {
                mServerChange.setToolTipText(mResBundle.getString("change_server_details_tooltip"));
                mServerChange.addActionListener(new ChangeServerPathAction(parentPanel));
                mServerChange.setVisible(false);
                mExportPanel.add(mServerChange);
            }

            // The export button is added in every case, after the change button when that is
            // present.
            JButton exportButton = new JButton(mResBundle.getString("save_system_details"));
            exportButton.setToolTipText(mResBundle.getString("save_system_details_tooltip"));
            exportButton.addActionListener(new ExportDetailsAction(parentPanel));
            mExportPanel.add(exportButton);

            becomingVisible();
        }

        public void becomingVisible() {
            // Removes every child and re-adds them, so rows stay contiguous for whichever license
            // kinds are enabled now; componentNumber is the next free row.
            removeAll();
            int componentNumber = 0;
            if (OVFeatureManager.isFlexWorkstationLicense()) {
                addComponent(mResBundle.getString("current_workstation"), mWorkstation, componentNumber);
                mWorkstation.setText(WorkstationHostId.getCurrentHostId());
                mWorkstation.setEnabled(false);
                // Height is 13 pixels per text line plus 4, matching the 4 pixels that
                // setPreferredSize takes off for the inner area; three lines give 43.
                mWorkstation.setPreferredSize(new HDimension(mWorkstation.getPreferredSize().width,
                                                             13*mWorkstation.getLineCount()+4));
                componentNumber++;
            }
            if (OVFeatureManager.isFlexUserLicense()) {
                addComponent(mResBundle.getString("current_user"), mUser, componentNumber);
                mUser.setText(UserHostId.getCurrentHostId());
                mUser.setEnabled(false);
                int linesToView = mUser.getLineCount();
                // The user list is capped at 15 visible lines, giving at most 199 pixels; longer
                // lists scroll.
                if (linesToView > 15) linesToView = 15;
                mUser.setPreferredSize(new HDimension(mUser.getPreferredSize().width,
                                                      13*linesToView+4));
                componentNumber++;
            }
            // This check uses the configured license server type, unlike the fixed three-type
            // check in the constructor and in the export.
            if (RemoteServices.hasService(RSServiceType.LICENSING,
                                          OVFeatureManager.getLicenseService()))
            {
                if (OVFeatureManager.isFlexConcurrentLicense()) {
                    addComponent(mResBundle.getString("current_concurrent"), mConcurrent, componentNumber);
                    String server =  ConcurrentHostId.getCurrentHostId();
                    if (server == null || server.length() == 0) {
                        server=mResBundle.getString("not_used");
                    } else {
                        // Once shown, the change button is not hidden again by this method, even
                        // if the id later becomes empty.
                        mServerChange.setVisible(true);
                    }
                    mConcurrent.setText(server);
                    mConcurrent.setEnabled(false);
                    mConcurrent.setPreferredSize(new HDimension(mConcurrent.getPreferredSize().width,
                                                                13*mConcurrent.getLineCount()+4));
                    componentNumber++;
                }
                if (OVFeatureManager.isFlexServerLicense()) {
                    addComponent(mResBundle.getString("current_server"), mServer, componentNumber);
                    String server = ServerHostId.getCurrentHostId();
                    if (server == null || server.length() == 0) {
                        server=mResBundle.getString("not_used");
                    } else {
                        mServerChange.setVisible(true);
                    }
                    mServer.setText(server);
                    mServer.setEnabled(false);
                    mServer.setPreferredSize(new HDimension(mServer.getPreferredSize().width,
                                                            13*mServer.getLineCount()));
                    componentNumber++;
                }
            }
            // The export row goes last, after however many host-id rows were added.
            addComponent(mExportPanel, componentNumber);
        }
    }


    /**
     * Shared base for the four panels: a GridBagLayout with one reusable constraints object whose
     * fields are overwritten on every add.
     */
    public static abstract class DetailsPanel extends OVTabbedPanel {

        private GridBagLayout mGridBag = new GridBagLayout();
        private GridBagConstraints mGridBagConst = new GridBagConstraints();



        public DetailsPanel(String title, String tooltip, int elements) {
            super(title, tooltip);

            this.setLayout(mGridBag);

            mGridBagConst.fill = GridBagConstraints.HORIZONTAL;
            mGridBagConst.anchor = GridBagConstraints.NORTHWEST;
            mGridBagConst.ipadx = 3;
            // The elements argument becomes the internal vertical padding of every cell.
            mGridBagConst.ipady = elements;
            mGridBagConst.insets = new Insets(2, 2, 2, 2);
        }


        /**
         * Puts one component across the full width of the given row, weighted to take any spare
         * horizontal space.
         */
        public void addComponent(JComponent field, int row) {
            mGridBagConst.gridy = row;
            mGridBagConst.gridx = 0;
            mGridBagConst.gridwidth = GridBagConstraints.REMAINDER; //end row
            mGridBagConst.weightx = 1;
            // GridBagLayout stores a copy of the constraints, so later changes to mGridBagConst do
            // not affect components already added.
            mGridBag.setConstraints(field, mGridBagConst);
            this.add(field);
        }



        /**
         * Adds a label at column 0 with no horizontal weight and the field from column 2 to the
         * row end, so the field stretches and column 1 stays empty.
         */
        public void addComponent(String label, JComponent field, int row) {
            OVI18NLabel labelfield = new OVI18NLabel(label);

            mGridBagConst.gridy = row;
            mGridBagConst.gridx = 0;
            mGridBagConst.gridwidth = 1;
            // gridwidth and weightx are reset on each call because the shared constraints still
            // hold the values from the previous add.
            mGridBagConst.weightx = 0;
            mGridBag.setConstraints(labelfield, mGridBagConst);
            this.add(labelfield);

            mGridBagConst.gridx = 2;
            mGridBagConst.gridwidth = GridBagConstraints.REMAINDER; //end row
            mGridBagConst.weightx = 1;            
            mGridBag.setConstraints(field, mGridBagConst);
            this.add(field);
        }

        public boolean hasAdminFields() { return true; }
        public boolean displayPanel() { return true; }
        public void lockAdminFields(boolean enabled) {}
        public boolean isPanelOK() { return true; }
        /**
         * Empty default; the panels that show live data override it.
         */
        public void becomingVisible() {}
        public void becomingInvisible() {}
     }


    /**
     * Label that switches to the standard big font when it is not bold.
     */
    private static class LicenseLabel extends OVI18NLabel {
        /**
         * Read only in the constructor; true keeps the inherited font.
         */
        boolean mIsBold = true;

        public LicenseLabel(String string) {
            this(string, true);
        }

        public LicenseLabel(String string, boolean bold) {
            super(string);

            mIsBold = bold;
            // Non-bold labels switch to the standard big font.
            if (!mIsBold) setFontType(OVFontFactory.STANDARD_FONT, OVFontFactory.BIG_FONT);
        }
    }

    /**
     * Wraps a read-only, word-wrapping text area that moves into a scroll pane once it holds five
     * or more lines.
     */
    private static class LicenseTextArea extends JPanel {
        OVI18NTextArea mArea;
        OVScrollPane mScrollPane;

        boolean mIsBold = true;
        
        public LicenseTextArea(String string) {
            this(string, true);
        }

        public LicenseTextArea(String string, boolean bold) {
            super();
            setLayout(new BorderLayout());
            add(Box.createVerticalStrut(2), BorderLayout.NORTH);

            mArea = new OVI18NTextArea();
            mArea.setLineWrap(true);
            mArea.setWrapStyleWord(true);
            mArea.setEditable(false);
            mIsBold = bold;
            if (! mIsBold) mArea.setFont(OVFontFactory.STANDARD_FONT.getFont());

            add(mArea, BorderLayout.CENTER);
            // The scroll pane starts with a placeholder view and is added only when setText needs
            // it; it has to exist before setText runs below.
            mScrollPane = new OVScrollPane(new JPanel());
            this.setText(string);
        }

        public void setText(String text) {
            String formattedText = text;
            // A null text leaves the area and layout unchanged.
            if (formattedText != null) {
                // Only one separator kind is converted: comma-space if present, otherwise
                // semicolons; for example "a, b; c" becomes "a" and "b; c" on two lines.
                if (text.indexOf(", ") != -1) {
                    formattedText = text.replaceAll(", ", "\n");
                } else if (text.indexOf(';') != -1) {
                    formattedText = text.replace(';', '\n');
                }
                mArea.setText(formattedText);
                // getLineCount counts newline-separated lines, not wrapped rows; at five or more
                // the area is moved into the scroll pane.
                if (mArea.getLineCount() >= 5) {
                    // The parent check keeps later setText calls from rebuilding the scroll pane
                    // each time.
                    if (mArea.getParent() != mScrollPane) {
                        remove(mScrollPane);
                        remove(mArea);
                        mScrollPane.setViewportView(mArea);
                        add(mScrollPane, BorderLayout.CENTER);
                        mScrollPane.scrollToTop();
                        mScrollPane.validate();
                    }
                } else {
                    // With fewer than five lines the area is placed back in the centre slot.
                    add(mArea, BorderLayout.CENTER);
                }
            }
        }


        /**
         * The panel takes the full size and its inner component gets 4 pixels less height; the
         * scroll pane receives it when it shows the area, otherwise the area itself does. For
         * example, 43 high gives 39 inside.
         */
        public void setPreferredSize(Dimension dim) {
            super.setPreferredSize(dim);
            Dimension innerPane = new Dimension(dim.width, dim.height-4);

            JViewport vp = mScrollPane.getViewport();
            if(vp != null && vp.getView() == mArea) {
                mScrollPane.setPreferredSize(innerPane);
            }
            else {
                mArea.setPreferredSize(innerPane);
            }
        }

        /**
         * SystemDetailsPanel sizes this panel from this count of text lines.
         */
        public int getLineCount() {
            return mArea.getLineCount();
        }
    }
}
