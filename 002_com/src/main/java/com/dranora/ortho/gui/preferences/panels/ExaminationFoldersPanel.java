/*
 * Builds a preferences tab that lets the user pick an xray import folder, an output folder and, in
 * two follow-me modes, a choice between local storage and follow-me. The constructor builds
 * everything once through initComponents, adding each folder picker only when no folder comes from
 * the launch arguments or a fixed feature folder and the matching service is local. Folder choices
 * come back through one shared FolderChangeMonitor, which compares the picker against the two
 * picker fields and writes the chosen URL to EditPrefsControl, while the radio button listeners
 * write the follow-me flag there. mEnablePanel is set whenever a control is added, so displayPanel
 * reports the tab as shown only then.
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

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

/**
 * Panel related to defining folders for locating examination data
 * such as xrays and outputs.
 */
@SuppressWarnings("all")
public class ExaminationFoldersPanel extends InternalPrefsPanel {
    /** Internationalization resources. */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.preferences.panels.ResBundle");


    /**
     * Chooser for the folder where xrays are stored/retrieved.
     */
    private FolderPicker mXrayChooser;


    /**
     * Chooser for the folder where outputs are exported to.
     */
    private FolderPicker mOutputChooser;


    /**
     * Allows easy enabling and disabling of panel elements.
     */
    private PreferenceRadioButton mLocalStorage = new PreferenceRadioButton();
    /**
     * Both radio buttons start as unlabeled placeholders so setEnabled can call them even when the
     * follow-me row is never built; initComponents replaces them with labeled buttons only in
     * follow-me modes 6 and 7.
     */
    private PreferenceRadioButton mFollowMe = new PreferenceRadioButton();


    /**
     * Listener for folder selections.
     */
    private FolderChangeMonitor mMonitor = new FolderChangeMonitor(this);


    /**
     * Constructor.
     * @param parent The parent tabbed panel container.
     * @param editPrefsControl Persistence for preferences data.
     */
    public ExaminationFoldersPanel(final PreferencesTab parent, final EditPrefsControl editPrefsControl) {
        // The superclass stores editPrefsControl and sets up the grid layout, so it must run
        // before initComponents reads mEditPrefsControl and calls addItem.
        super(parent, mResBundle.getString("Settings_Examination_Folders"), mResBundle.getString("Settings_Examination_Folders_Tooltip"), editPrefsControl);

        initComponents();
    }


    /** {@inheritDoc} */
    public void setEnabled(final boolean enabled) {
        // Each picker stays null when its folder is fixed elsewhere or its service is not local,
        // so both are guarded before use.
        if (mXrayChooser != null) {
            mXrayChooser.setEnabled(enabled);
        }

        if (mOutputChooser != null) {
            mOutputChooser.setEnabled(enabled);
        }

        mLocalStorage.setEnabled(enabled);

        // Follow-me stays disabled under a local examination or transfer service, whatever state is requested.
        if (OVFeatureManager.getExaminationService() == RSServerType.LOCAL || OVFeatureManager.getTransferService() == RSServerType.LOCAL) {
            mFollowMe.setEnabled(false);
        } else {
            mFollowMe.setEnabled(enabled);
        }
    }


    /**
     * Nothing is recomputed when the tab is shown or hidden; all controls and their initial state
     * are built in the constructor.
     */
    public void becomingVisible() {
    }

    public void becomingInvisible() {
    }


    // Private Methods

    private void initComponents() {
        // InBasket
        if (OVFeatureManager.useInBasket()) {
            // Xrays
            String xRayFolder = Arguments.getXrayFolder();

            // A null or empty launch argument counts as unset and falls back to the feature's
            // fixed xray folder.
            if (xRayFolder == null || xRayFolder.equals("")) {
                xRayFolder = OVFeatureManager.getFixedXrayFolder();
            }

            // The picker is offered only when neither source names a folder and the examination
            // service is local; with a folder from either source, or another service type, the row
            // is omitted and mXrayChooser stays null.
            if ((xRayFolder == null || xRayFolder.equals("")) && (OVFeatureManager.getExaminationService() == RSServerType.LOCAL)) {
                mEnablePanel = true;
                // Starts at the saved xrays URL; later picks reach mMonitor, which stores them
                // back through setXraysURL.
                mXrayChooser = new FolderPicker(mEditPrefsControl.getXraysURL(), mResBundle.getString("XRay_Import_Folder"), mMonitor);
                addItem(mXrayChooser, false);
            }

            // Outputs
            String outputFolder = Arguments.getOutputFolder();

            if (outputFolder == null || outputFolder.equals("")) {
                outputFolder = OVFeatureManager.getFixedOutputFolder();
            }

            // Same fallback as for xrays, but the output-folder feature must also be on and the
            // output service local.
            if ((outputFolder == null || outputFolder.equals("")) && OVFeatureManager.useOutputFolder() && (OVFeatureManager.getOutputService() == RSServerType.LOCAL)) {
                mEnablePanel = true;
                mOutputChooser = new FolderPicker(mEditPrefsControl.getOutputURL(), mResBundle.getString("Output_folder"), mMonitor);
                addItem(mOutputChooser, false);
            }

            // Follow Me
            int followMeMode = OVFeatureManager.followMeMode();

            // Only follow-me modes 6 and 7 show the storage choice; for any other mode the
            // placeholder buttons stay and no row is added.
            if (followMeMode == 6 || followMeMode == 7) {
                JPanel storageLocationButtons = new JPanel();
                storageLocationButtons.setLayout(new BoxLayout(storageLocationButtons, BoxLayout.X_AXIS));
                storageLocationButtons.setToolTipText(mResBundle.getString("exam_storage_type_tooltip"));

                // Each button gets its own listener that writes the follow-me flag straight to the
                // preferences when clicked.
                mLocalStorage = new PreferenceRadioButton(mResBundle.getString("local_storage_only"), mResBundle.getString("local_storage_only_tooltip"));
                mLocalStorage.addActionListener(new LocalOnlySelectionListener(this));

                mFollowMe = new PreferenceRadioButton(mResBundle.getString("follow_me_mode"), mResBundle.getString("follow_me_mode_tooltip"));
                mFollowMe.addActionListener(new FollowMeSelectionListener(this));

                // Default state
                if (OVFeatureManager.getTransferService() == RSServerType.LOCAL) {
                    // No follow me if no remote service to get images from.
                    mFollowMe.setSelected(false);
                    // With a local transfer service the stored preference is forced off as well,
                    // so the saved flag matches the disabled follow-me button.
                    mLocalStorage.setSelected(true);
                    mFollowMe.setEnabled(false);
                    mEditPrefsControl.setUsesFollowMe(false);
                } else if (mEditPrefsControl.useFollowMeMode()) {
                    // Otherwise the saved preference decides which of the two buttons starts
                    // selected.
                    mFollowMe.setSelected(true);
                } else {
                    mLocalStorage.setSelected(true);
                }

                // Grouping makes the two buttons mutually exclusive; exactly one was selected
                // above, so the group starts in a consistent state.
                ButtonGroup buttonGroup = new ButtonGroup();
                buttonGroup.add(mLocalStorage);
                buttonGroup.add(mFollowMe);

                storageLocationButtons.add(mLocalStorage);
                storageLocationButtons.add(mFollowMe);

                // Both buttons share one labeled grid row, added as a non-admin field so
                // lockAdminFields leaves it alone.
                addItem(mResBundle.getString("storage_locations"), storageLocationButtons, false);
                mEnablePanel = true;
            }
        }
    }


    // Inner Classes

    /**
     * Updates the values associated with a particular directory chooser.
     */
    private static class FolderChangeMonitor implements FolderChangeListener {
        private ExaminationFoldersPanel mParentExaminationFoldersPanel;

        private FolderChangeMonitor(final ExaminationFoldersPanel parentExaminationFoldersPanel) {
            mParentExaminationFoldersPanel = parentExaminationFoldersPanel;
        }

        /**
         * Called after the user picks a folder; the picker's file is turned into a URL and stored
         * under the preference that belongs to that picker.
         */
        public void chosenFolder(final FolderPicker picker) {
            try {
                if (picker.equals(mParentExaminationFoldersPanel.mXrayChooser)) {
                    mParentExaminationFoldersPanel.mEditPrefsControl.setXraysURL(picker.getSelectedFile().toURL());
                } else if (picker.equals(mParentExaminationFoldersPanel.mOutputChooser)) {
                    mParentExaminationFoldersPanel.mEditPrefsControl.setOutputURL(picker.getSelectedFile().toURL());
                } else {
                    // A picker other than the two fields is rejected; this exception is not caught
                    // by the MalformedURLException handler below, so it reaches the caller.
                    throw new IllegalArgumentException("Unknown folder Picker" + picker);
                }
            } catch (MalformedURLException e) {
            }
        }
    }


    /**
     * Handles the action of selecting the local storage radio button.
     */
    private static class LocalOnlySelectionListener implements ActionListener {
        private ExaminationFoldersPanel mParentSettingsPanel;

        private LocalOnlySelectionListener(final ExaminationFoldersPanel parentSettingsPanel) {
            mParentSettingsPanel = parentSettingsPanel;
        }

        /**
         * Fires when the local-storage button is clicked and clears the follow-me flag in the
         * preferences.
         */
        public void actionPerformed(final ActionEvent e) {
            mParentSettingsPanel.mEditPrefsControl.setUsesFollowMe(false);
        }
    }


    /**
     * Handles the action of selecting the follow me radio button.
     */
    private static class FollowMeSelectionListener implements ActionListener {
        private ExaminationFoldersPanel mParentSettingsPanel;

        private FollowMeSelectionListener(final ExaminationFoldersPanel parentSettingsPanel) {
            mParentSettingsPanel = parentSettingsPanel;
        }

        /**
         * Sets the follow-me flag; the button group has already deselected the local-storage
         * button.
         */
        public void actionPerformed(final ActionEvent e) {
            mParentSettingsPanel.mEditPrefsControl.setUsesFollowMe(true);
        }
    }
}
