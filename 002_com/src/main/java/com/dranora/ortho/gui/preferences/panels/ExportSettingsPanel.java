/*
 * Builds a preferences tab for data export: a read-only field showing the current data export
 * folder URL, a button that writes a generated DTD file, and a picker for the export output
 * folder. initComponents builds it once from the constructor, and only when the data export
 * feature setting and scenario list allow it; otherwise the panel stays empty and mEnablePanel
 * stays false, so the tab is not displayed. DTDGeneratorAction runs a save dialog, confirms any
 * overwrite and prints the generated DTD text to the chosen file. Folder picks reach
 * FolderChangeMonitor, which stores them through setExportURL.
 */
package com.dranora.ortho.gui.preferences.panels;

import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.i18n.OVI18NButton;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.dataexport.DataExportDTDGenerator;
import com.dranora.ortho.env.dataexport.DataExportScenarioList;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.OVDialogFilters;
import com.dranora.ortho.gui.preferences.PreferencesTab;
import com.dranora.ortho.preferences.EditPrefsControl;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.util.FolderChangeListener;
import com.dranora.util.FolderPicker;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel related to defining folders for exporting application data.
 */
@SuppressWarnings("all")
public class ExportSettingsPanel extends InternalPrefsPanel {
    /** Internationalization resources. */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.preferences.panels.ResBundle");

    /**
     * Shows the export folder URL; filled once in initComponents and never editable.
     */
    private JTextField mTextField = new JTextField();
    /**
     * Button that runs DTDGeneratorAction; stays null when initComponents returns early.
     */
    private JButton mDTDGenerator;


    /**
     * Chooser for the folder where data is exported to.
     */
    private FolderPicker mDataDumpChooser;


    /**
     * Listener for folder selections.
     */
    private FolderChangeMonitor mMonitor = new FolderChangeMonitor(this);


    /**
     * Constructor.
     * @param parent The parent tabbed panel container.
     * @param editPrefsControl The parent preference container.
     */
    public ExportSettingsPanel(final PreferencesTab parent, final EditPrefsControl editPrefsControl) {
        // The superclass must run first: it stores editPrefsControl and sets the grid layout that
        // addItem relies on.
        super(parent, mResBundle.getString("Data_Export_Settings"), mResBundle.getString("Data_Export_Settings_Tooltip"), editPrefsControl);

        initComponents();
    }


    public void becomingVisible() {
    }

    public void becomingInvisible() {
    }


    // Private Methods

    private void initComponents() {
        int dataExportSetting = OVFeatureManager.getDataExportFeature();
        Vector dataExportList = DataExportScenarioList.getDataExportScenarioList(false);

        // The panel is built for feature setting 101, or for 301 only when at least one export
        // scenario exists; for example 301 with an empty scenario list takes the early return and
        // nothing is added.
        if ((dataExportSetting == 101) || ((dataExportSetting == 301) && (dataExportList.size() > 0))) {
            mEnablePanel = true;
        } else {
            return;
        }

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        JPanel toppanel = new JPanel();
        toppanel.setLayout(new BorderLayout());
        toppanel.add(new JLabel(mResBundle.getString("Data_Export_Path_Label")), BorderLayout.WEST);
        mDTDGenerator = new OVI18NButton(mResBundle.getString("Data_Export_Generate_DTD_Label"), new DTDGeneratorAction());
        mDTDGenerator.setToolTipText(mResBundle.getString("Data_Export_Generate_DTD_Tooltip"));
        // Keeps the button's natural width but fixes its height at 20.
        mDTDGenerator.setPreferredSize(new HDimension((int) mDTDGenerator.getPreferredSize().getWidth(), 20));
        toppanel.add(mDTDGenerator, BorderLayout.EAST);
        panel.add(toppanel, BorderLayout.NORTH);
        // The field shows the export folder from RemoteServices, not the preference edited by the
        // picker below, and is not refreshed when a folder is picked.
        mTextField.setText(RemoteServices.getDataExportFolder().getURL().toExternalForm());
        mTextField.setEnabled(true);
        // Left enabled but not editable, so the text displays normally yet cannot be typed over.
        mTextField.setEditable(false);
        mTextField.setToolTipText(mResBundle.getString("Data_Export_Path_ToolTip"));
        panel.add(mTextField, BorderLayout.CENTER);
        addItem(panel, false);

        // Starts at the saved export URL; picks go through mMonitor to setExportURL.
        mDataDumpChooser = new FolderPicker(mEditPrefsControl.getExportURL(), mResBundle.getString("Data_Export_Output_Folder_Label"), mResBundle.getString("Data_Export_Output_Folder_Tooltip"), mMonitor);
        addItem(mDataDumpChooser, false);
    }

    /**
     * Action to generate DTD.
     */
    private static class DTDGeneratorAction extends AbstractAction {
        public DTDGeneratorAction() {
        }

        public void actionPerformed(final ActionEvent e) {
            final String outputFolder = RemoteServices.getDataExportFolder().getStrippedFilePath();
            final JFileChooser picker = new JFileChooser();
            // The save dialog opens in the current export folder with the generator's default file
            // name preselected.
            File outputFile = new File(outputFolder, DataExportDTDGenerator.getFilename());
            picker.setSelectedFile(outputFile);
            picker.setFileHidingEnabled(true);
            picker.setMultiSelectionEnabled(false);
            picker.setFileSelectionMode(JFileChooser.FILES_ONLY);
            picker.setDialogType(JFileChooser.SAVE_DIALOG);
            picker.setFileFilter(OVDialogFilters.getDTDFilter());

            // The dialog is parented on the current component; any result other than approve, such
            // as cancel, writes nothing.
            int rval = picker.showSaveDialog(OVDialogFactory.getCurrentComponent());

            if (rval == JFileChooser.APPROVE_OPTION) {
                // The DTD text is generated before the overwrite question, so it is built even
                // when the user then declines.
                final StringBuilder buffer = DataExportDTDGenerator.getDTDFileContent();

                PrintStream outPStream = null;
                FileOutputStream outFStream = null;

                outputFile = picker.getSelectedFile();
                // Existence is checked on the file the user finally chose, which may differ from
                // the preselected one.
                final boolean fileExists = outputFile.exists();

                try {
                    if (fileExists) {
                        String msg = mResBundle.getString("already_exists_Do_you", I18NString.getI18NString(outputFile.getName()));
                        final boolean go = OVDialogFactory.showConfirmationYesNo(msg, OVDialogType.WARNING);

                        // Declining leaves both streams null, so nothing is written and the
                        // finally block has nothing to close.
                        if (go) {
                            outFStream = new FileOutputStream(outputFile);
                            outPStream = new PrintStream(outFStream);
                        }
                    } else {
                        outFStream = new FileOutputStream(outputFile);
                        outPStream = new PrintStream(outFStream);
                    }

                    if (outPStream != null) {
                        outPStream.print(buffer.toString());
                    }
                } catch (FileNotFoundException ex) {
                    // A file that cannot be opened for writing is only logged; no dialog tells the
                    // user.
                    Log.reportError("Can't write to file " + outputFile);
                } finally {
                    // The print stream is closed before the file stream, each in its own try so a
                    // failure closing one does not skip the other.
                    if (outPStream != null) {
                        try {
                            outPStream.close();
                        } catch (Exception ex2) {
                        }
                    }

                    if (outFStream != null) {
                        try {
                            outFStream.close();
                        } catch (Exception ex2) {
                        }
                    }
                }
            }
        }
    }


    // Inner Classes

    /**
     * Updates the values associated with a particular directory chooser.
     */
    private static class FolderChangeMonitor implements FolderChangeListener {
        private ExportSettingsPanel mParentSettingsPanel;

        private FolderChangeMonitor(final ExportSettingsPanel parentSettingsPanel) {
            mParentSettingsPanel = parentSettingsPanel;
        }

        /**
         * Every pick is stored as the export URL without checking which picker sent it;
         * mDataDumpChooser is the only picker given this monitor.
         */
        public void chosenFolder(final FolderPicker picker) {
            try {
                mParentSettingsPanel.mEditPrefsControl.setExportURL(picker.getSelectedFile().toURL());
            } catch (MalformedURLException e) {
            }
        }
    }
}
