/*
 * Builds the preferences panel that picks the default drive for DICOM CDs, and fills it only when
 * the feature manager allows CD queries. A combo box lists a prompt entry, then every drive from
 * FileManagement, then an "other" entry, and a text field below takes a free path when "other" is
 * chosen. Combo changes write either the drive or the "PROMPT" marker straight into the shared
 * EditPrefsControl, while typed text reaches it through the key adapter and the updater. At build
 * time the stored value is matched back to a combo entry, and any value that does not match is
 * shown as a custom path.
 */
package com.dranora.ortho.gui.preferences.panels;

import com.dranora.gui.OVColorFactory;
import com.dranora.gui.fields.keycheck.FieldUpdater;
import com.dranora.gui.fields.keycheck.StringFieldAdapter;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.preferences.PreferencesTab;
import com.dranora.ortho.preferences.EditPrefsControl;
import com.dranora.util.FileManagement;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public class DicomCDSettingsPanel extends InternalPrefsPanel {
    // accesses the GUI text file
    private static final OVResourceBundle mResBundle =
            OVResourceBundle.getBundle(
                "com.dranora.ortho.gui.preferences.panels.ResBundle");

    /**
     * Localized labels for the first and last combo entries; the listener compares the selected
     * text against them to tell them apart from drive entries.
     */
    private static final String PROMPT_TEXT = mResBundle.getString("prompt");
    private static final String OTHER_TEXT = mResBundle.getString("other");

    // Field ids
    private static final int DICOM_CD_FIELD = 101;
    private static final int OTHER_FIELD = 102;

    
    private JComboBox mComboField = new JComboBox();
    private JTextField mTextField = new JTextField();

    public DicomCDSettingsPanel(PreferencesTab parent, EditPrefsControl editPrefsControl) {
        super(parent, mResBundle.getString("Dicom_CD_Settings"),
            mResBundle.getString("Dicom_CD_Settings_Tooltip"), editPrefsControl);
        initComponents();
    }

    @Override
    public void becomingVisible() { }

    @Override
    public void becomingInvisible() { }

    @Override
    public boolean isPanelOK() {  // Let's the user know if the modifications the
        // user made are valid.

        boolean ok = true;
        return ok;
    } 
    
    private void initComponents() {
        if (OVFeatureManager.doQueryCD()) {
            mEnablePanel = true;
            
            String defaultItem = mEditPrefsControl.getDicomDefaultDrive();
            String[] drives = FileManagement.getDrives();
            // "PROMPT" is the stored marker for the prompt entry, which sits at index 0, the
            // starting value of selected.
            boolean itemSelected = "PROMPT".equals(defaultItem);
            int selected = 0;
            mComboField.addItem(PROMPT_TEXT);
            for (int i = 0; i < drives.length; i++) {
                mComboField.addItem(drives[i]);
                if (drives[i].equals(defaultItem)){
                    itemSelected = true;
                    // The index is shifted by one past the prompt entry: with drives {"D:\\",
                    // "E:\\"} and default "E:\\", selected becomes 2. If drive names repeat, the
                    // last match wins.
                    selected = i + 1;
                }
            }
            mComboField.addItem(OTHER_TEXT);
            
            // A value that is neither the marker nor a listed drive, null included, is treated as
            // a custom path: it goes into the text field and the combo shows the other entry.
            if (!itemSelected) {
                mTextField.setText(defaultItem);
                mComboField.setSelectedItem(OTHER_TEXT);
            } else {
                mComboField.setSelectedIndex(selected);
                mTextField.setBackground(OVColorFactory.getDisabledColor());
            }
            // The listener is attached after the initial selection, so setting the selection above
            // does not fire it and write the preference back.
            mComboField.addActionListener(new ComboBoxChangeListener(DICOM_CD_FIELD,this));
            addItem(mResBundle.getString("Default_CD_Drive"), mComboField, false);
      

            FieldUpdater updater = new DicomCDPrefUpdater(this);
            // The text field is editable only in the custom-path case.
            mTextField.setEnabled(!itemSelected);
            // The adapter gets the OTHER_FIELD id and the updater, which stores typed text as the
            // default drive.
            mTextField.addKeyListener(new StringFieldAdapter(OTHER_FIELD, updater,this));
            addItem(mResBundle.getString("Other_folder"), mTextField, false);
        }
    }
    
   
    

    /**
     * Static, so it keeps an explicit panel reference in order to reach the panel's edit control.
     */
    private static class DicomCDPrefUpdater implements FieldUpdater {
        private DicomCDSettingsPanel mParentDicomCDSettingsPanel;

        private DicomCDPrefUpdater(DicomCDSettingsPanel parentDicomCDSettingsPanel) {
            mParentDicomCDSettingsPanel = parentDicomCDSettingsPanel;
        }

        public void updateField(int id, String newVal) {
            switch (id) {
                case DicomCDSettingsPanel.OTHER_FIELD:
                    mParentDicomCDSettingsPanel.mEditPrefsControl.setDicomDefaultDrive(newVal);
                    break;
                // Only the text field's id is expected here; any other id throws.
                default:
                    throw new IllegalArgumentException(
                        "Unexpected field id: " + id + " with value: " + newVal);
            }
        }
    }
    
    private static class ComboBoxChangeListener implements ActionListener{
        protected int mFieldType;
        private DicomCDSettingsPanel mParentDicomCDSettingsPanel;

        public ComboBoxChangeListener(int fieldType, DicomCDSettingsPanel parentDicomCDSettingsPanel) {
            mFieldType = fieldType;
            mParentDicomCDSettingsPanel = parentDicomCDSettingsPanel;
        }

        /**
         * Every selection first greys and disables the text field. The prompt entry then stores
         * the marker and clears the text, and a drive stores itself and clears the text. The other
         * entry only re-enables the field and leaves the stored value unchanged until the user
         * types.
         */
        public void actionPerformed(ActionEvent evnt){
            JComboBox cb = (JComboBox)evnt.getSource();
            String text = (String)cb.getSelectedItem();
            switch(mFieldType){
                case DicomCDSettingsPanel.DICOM_CD_FIELD:
                    mParentDicomCDSettingsPanel.mTextField.setBackground(OVColorFactory.getDisabledColor());
                    mParentDicomCDSettingsPanel.mTextField.setEnabled(false);
                    if (DicomCDSettingsPanel.PROMPT_TEXT.equals(text)){
                        mParentDicomCDSettingsPanel.mEditPrefsControl.setDicomDefaultDrive("PROMPT");
                        mParentDicomCDSettingsPanel.mTextField.setText("");
                    }else if (DicomCDSettingsPanel.OTHER_TEXT.equals(text)){
                        mParentDicomCDSettingsPanel.mTextField.setEnabled(true);
                        mParentDicomCDSettingsPanel.mTextField.setBackground(OVColorFactory.getBackgroundColor());
                         
                    }else{
                        mParentDicomCDSettingsPanel.mEditPrefsControl.setDicomDefaultDrive(text);
                        mParentDicomCDSettingsPanel.mTextField.setText("");
                    }
                    break;
            }
        }        
    }
}
