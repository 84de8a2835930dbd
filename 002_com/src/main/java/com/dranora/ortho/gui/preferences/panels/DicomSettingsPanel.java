/*
 * Builds the DICOM import preferences page from feature flags and writes each user choice straight
 * into the shared EditPrefsControl. The constructor runs initComponents once, and that method
 * decides which controls exist. A folder picker appears when folder querying or browsing is
 * enabled, no import folder came from the arguments, and the DICOM service is local. Two
 * radio-button pairs, auto-import on/off and move/copy, appear when folder querying is off. The
 * nested listeners keep a reference to the panel and push each change into its controller as it
 * happens; the folder monitor reads the picker field only when its callback runs.
 */
package com.dranora.ortho.gui.preferences.panels;

import com.dranora.ortho.env.Arguments;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.preferences.PreferencesTab;
import com.dranora.ortho.preferences.EditPrefsControl;
import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.util.FolderChangeListener;
import com.dranora.util.FolderPicker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class DicomSettingsPanel extends InternalPrefsPanel {
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
            "com.dranora.ortho.gui.preferences.panels.ResBundle");
    /**
     * These labels are also the values the listeners test. A button's text is matched against ON
     * and MOVE, so the Off label must not contain the On label and the Copy label must not contain
     * the Move label, or both buttons would store true.
     */
    private static final String ON = mResBundle.getString("On");
    private static final String OFF = mResBundle.getString("Off");
    private static final String MOVE = mResBundle.getString("Move_Files");
    private static final String COPY = mResBundle.getString("Copy_Files");

    /**
     * Created only when the picker conditions in initComponents hold; otherwise it stays null and
     * no picker reported to the monitor can match it.
     */
    private FolderPicker mDicomChooser;
    private PreferenceRadioButton mDicomAutoScanOn;
    private PreferenceRadioButton mDicomAutoScanOff;
    private PreferenceRadioButton mDicomMoveFiles;
    private PreferenceRadioButton mDicomCopyFiles;
    /**
     * Built during field initialisation, before the constructor body runs initComponents. It looks
     * up mDicomChooser only when a folder is chosen, so it sees the picker that is assigned later.
     */
    private FolderChangeMonitor mMonitor = new FolderChangeMonitor(this);
    /**
     * Create an instance of this panel.
     * @param parent parent window for this panel.
     * @param editPrefsCntrl controller that controls what preferences
     * are shown on the panel.
     */
    public DicomSettingsPanel(PreferencesTab parent, EditPrefsControl editPrefsCntrl) {
        super(parent, mResBundle.getString("Settings_Dicom"),
                mResBundle.getString("Settings_Dicom_Tooltip"), editPrefsCntrl);
        initComponents();
    }

    /**
     * Empty: the controls keep the values read at construction and are not refreshed when the
     * panel is shown.
     */
    @Override
    public void becomingVisible() {
         //dummy method
    }

   @Override
   public void becomingInvisible() {
         //dummy method
   }

    private void initComponents() {
        // When DICOM import is off, nothing is added and mEnablePanel keeps its inherited value.
        if (OVFeatureManager.useDicomImport()) {

            if (OVFeatureManager.doQueryFolder()
                    || OVFeatureManager.doBrowseFolder()) {

                // folder is browseable
                String importFolder = Arguments.getImportFolder();

                // An import folder given in the arguments (non-null and non-empty) hides the
                // picker, and so does any DICOM service other than LOCAL.
                if ((importFolder == null
                        || importFolder.equals(""))
                        && OVFeatureManager.getDicomService() == RSServerType.LOCAL) {
                    mEnablePanel = true;

                    mDicomChooser = new FolderPicker(
                            mEditPrefsControl.getDicomURL(),
                            mResBundle.getString("DICOM_Import_Folder"), mMonitor);

                    this.addItem(mDicomChooser, false);
                }
            }

            // This block is independent of the picker block. With browsing on and querying off,
            // both the picker and the radio pairs are shown; with querying on, only the picker can
            // appear.
            if (!OVFeatureManager.doQueryFolder()) {

                mEnablePanel = true;

                final boolean autoImport = mEditPrefsControl.getDicomAutoImport();

                final PreferencePanel radioButtons = new PreferencePanel();

                mDicomAutoScanOn = new PreferenceRadioButton(ON,
                        mResBundle.getString("Auto_Import_Dicom_On_Tooltip"));
                // Exactly one button of the pair starts selected, because the Off button gets the
                // negation of the same stored flag.
                mDicomAutoScanOn.setSelected(autoImport);
                mDicomAutoScanOn.addActionListener(
                        new DicomAutoImportSelectionListener(this));

                mDicomAutoScanOff = new PreferenceRadioButton(OFF,
                        mResBundle.getString("Auto_Import_Dicom_Off_Tooltip"));
                mDicomAutoScanOff.setSelected(!autoImport);
                mDicomAutoScanOff.addActionListener(new DicomAutoImportSelectionListener(this));

                // The group keeps the two buttons mutually exclusive; it affects only selection
                // and is not referenced after this method.
                final ButtonGroup group = new ButtonGroup();
                group.add(mDicomAutoScanOn);
                group.add(mDicomAutoScanOff);
                radioButtons.add(mDicomAutoScanOn);
                radioButtons.add(mDicomAutoScanOff);
                addItem(mResBundle.getString("Auto_Import_Dicom"), radioButtons, false);

                final PreferencePanel modeRadioButtons = new PreferencePanel();
                final boolean deleteImport = mEditPrefsControl.getDicomDeleteAfterImport();
                mDicomMoveFiles = new PreferenceRadioButton(MOVE,
                        mResBundle.getString("Import_Mode_Move_Tooltip"));
                // Move maps to delete-after-import and Copy to keeping the source files, both read
                // from one stored flag.
                mDicomMoveFiles.setSelected(deleteImport);
                mDicomMoveFiles.addActionListener(new DicomImportModeSelectionListener(this));

                mDicomCopyFiles = new PreferenceRadioButton(COPY,
                        mResBundle.getString("Import_Mode_Copy_Tooltip"));
                mDicomCopyFiles.setSelected(!deleteImport);
                mDicomCopyFiles.addActionListener(new DicomImportModeSelectionListener(this));

                final ButtonGroup modeGroup = new ButtonGroup();
                modeGroup.add(mDicomMoveFiles);
                modeGroup.add(mDicomCopyFiles);
                modeRadioButtons.add(mDicomMoveFiles);
                modeRadioButtons.add(mDicomCopyFiles);
                addItem(mResBundle.getString("Import_Mode_"), modeRadioButtons, false);

            }
        }
    }

    private static class FolderChangeMonitor implements FolderChangeListener {
        private DicomSettingsPanel mParentSettingsPanel;
        private FolderChangeMonitor(final DicomSettingsPanel parentSettingsPanel) {
            mParentSettingsPanel = parentSettingsPanel;
        }
       
        public void chosenFolder(FolderPicker picker) {
            try {
                // Any other picker raises IllegalArgumentException, which the
                // MalformedURLException handler does not catch, so it reaches the caller.
                if (picker.equals(mParentSettingsPanel.mDicomChooser)) {
                    mParentSettingsPanel.mEditPrefsControl.setDicomURL(
                            picker.getSelectedFile().toURL());
                } else {
                    throw new IllegalArgumentException("Unknown folder Picker" + picker);
                }
            } catch (MalformedURLException ex) {

                //swallow.
            }
        }
    }

    /**
     * One instance is attached to each of the On and Off buttons, and the clicked button's own
     * label decides the stored value.
     */
    private static class DicomAutoImportSelectionListener implements ActionListener {
        private DicomSettingsPanel mParentSettingsPanel;
        private DicomAutoImportSelectionListener(final DicomSettingsPanel parentSettingsPanel) {
            mParentSettingsPanel = parentSettingsPanel;
        }
        public void actionPerformed(ActionEvent e) {
            JRadioButton src = (JRadioButton) e.getSource();
            // Stores true when the clicked button's text contains the On label, so clicking Off
            // stores false.
            mParentSettingsPanel.mEditPrefsControl.setDicomAutoImport(
                    src.getText().indexOf(ON) != -1);
        }
    }

    private static class DicomImportModeSelectionListener implements ActionListener {
        private DicomSettingsPanel mParentSettingsPanel;
        private DicomImportModeSelectionListener(final DicomSettingsPanel parentSettingsPanel) {
            mParentSettingsPanel = parentSettingsPanel;
        }
        public void actionPerformed(ActionEvent e) {
            JRadioButton src = (JRadioButton) e.getSource();
            // Stores true for the Move button, which the panel maps to delete-after-import;
            // clicking Copy stores false.
            mParentSettingsPanel.mEditPrefsControl.setDicomDeleteAfterImport(
                    src.getText().indexOf(MOVE) != -1);
        }
    }
}
