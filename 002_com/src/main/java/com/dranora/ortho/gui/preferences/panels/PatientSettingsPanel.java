/*
 * Edits patient-related preferences held by EditPrefsControl: the encryption key mode, how much
 * patient detail is shown, and the national-ID field's DICOM source and label. initComponents
 * reads the current values from EditPrefsControl into the controls, then attaches listeners that
 * write each later change straight back to it. Two helpers, updateEncryptionButtonSettings and
 * updateDicomNationalIDFields, re-derive enabled states and are rerun after each change that
 * affects them. The DICOM combo and checkbox are built only when DICOM is permitted, and the label
 * field is added only when DICOM or patient-detail editing is permitted.
 */
package com.dranora.ortho.gui.preferences.panels;

import com.dranora.examstorage.dicom.DicomElementTag;
import com.dranora.examstorage.dicom.DicomElementTagLibrary;
import com.dranora.examstorage.dicom.DicomExamSource;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.fields.keycheck.FieldUpdater;
import com.dranora.gui.fields.keycheck.StringFieldAdapter;
import com.dranora.gui.i18n.OVI18NTextField;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.preferences.PreferencesTab;
import com.dranora.ortho.preferences.EditPrefsControl;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.JComboBox;

public class PatientSettingsPanel extends InternalPrefsPanel {
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.preferences.panels.ResBundle");

    /**
     * Field ids handed to StringFieldAdapter and PatientDetailChangeListener and matched again in
     * the listeners, where any other id throws.
     */
    private static final int NATIONAL_ID_NAME_FIELD = 1;
    private static final int CONFIDENTIALITY_FIELD = 2;


    /**
     * Localized display strings that serve both as combo items and as keys of mAdminLevelSet, so
     * the combo lists them in sorted order of the translated text, not by level.
     */
    public static final String FULL_DETAILS_KEY = mResBundle.getString("Full_Details");
    public static final String NUMBER_ONLY_KEY = mResBundle.getString("Number_Only");
    public static final String NO_DETAILS_KEY = mResBundle.getString("No_Details");

    //final static for default modes keys
    public static final String AUTO_KEY = mResBundle.getString("AutoMode");
    public static final String PLANNING_KEY = mResBundle.getString("PlanningMode");
    public static final String TEMPLATING_KEY = mResBundle.getString("TemplatingMode");
    public static final String POSTOP_KEY = mResBundle.getString("PostOpMode");

    /**
     * Maps each detail display string to the integer level exchanged with getPatientDetails and
     * setPatientDetails; a raw TreeMap, so iteration follows sorted key order.
     */
    private TreeMap mAdminLevelSet;
    private JComboBox mPatientDetails;

    private OVI18NTextField mAdminNatIDField = new OVI18NTextField();
    private JComboBox mDicomNatIDField = new JComboBox();

    private PreferenceCheckbox mUseDicomLabel;
    /**
     * Holds the current key text: empty in default-encryption mode, otherwise the trimmed user
     * key.
     */
    private String mEncryptionKeyField;

    /**
     * These initial buttons are replaced by new instances in initComponents before anything is
     * added to the panel.
     */
    private PreferenceButton mSetUserEncryption = new PreferenceButton();
    private PreferenceButton mDefaultUserEncryption = new PreferenceButton();
    /**
     * Only supplies the buttons' first enabled states, which updateEncryptionButtonSettings
     * overrides before the encryption row is added.
     */
    private boolean mIsEncryptionSet=false;

    public PatientSettingsPanel( PreferencesTab parent, EditPrefsControl editPrefsControl ) {
        super( parent,
               mResBundle.getString("Settings_Patient"),
               mResBundle.getString("Settings_Patient_Tooltip"),
               editPrefsControl );

        // Levels are full details 1, number only 0, no details 2; if two translations were equal
        // text, put would keep only the later level.
        mAdminLevelSet = new TreeMap();
        mAdminLevelSet.put( FULL_DETAILS_KEY, new Integer( 1 ) );
        mAdminLevelSet.put( NUMBER_ONLY_KEY, new Integer( 0 ) );
        mAdminLevelSet.put( NO_DETAILS_KEY, new Integer( 2 ) );

        // Must run after mAdminLevelSet is filled, because initComponents iterates it to build the
        // detail combo.
        initComponents();
    }


    /**
     * When unlocking, reapplies updateEncryptionButtonSettings after the parent call so the two
     * encryption buttons again follow the current encryption mode.
     */
    public void lockAdminFields(boolean lock) {
        super.lockAdminFields(lock);
        if (!lock) {
            updateEncryptionButtonSettings();
        }
    }

    public void becomingVisible() {

    }

    public void becomingInvisible() {

    }

    private void initComponents() {

        mEnablePanel = true;
        // In default mode the key field is left empty; otherwise the stored user key is turned
        // into a String and trimmed.
        if (mEditPrefsControl.usesDefaultEncryption () ) {
            mEncryptionKeyField = "";
        } else {
            mEncryptionKeyField = new String( mEditPrefsControl.getUserEncryptionKey () ).trim();
        }
        PreferencePanel passwordButtons = new PreferencePanel ();
        mSetUserEncryption = new PreferenceButton ( mResBundle.getString("set"), mResBundle.getString ("setEncryptionToolTip"));
        mSetUserEncryption.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                String password = OVDialogFactory.showChangePassword( getParentDialog(),
                                                                      mResBundle.getString("encryption_message"),
                                                                      mResBundle.getString("encryption"),
                                                                      null );
                // A null result from the dialog leaves both the field and the preferences
                // unchanged.
                if ( password != null ) {
                    mEncryptionKeyField = password;
                    // Buttons are recomputed from usesDefaultEncryption after the write, so they
                    // follow what EditPrefsControl reports rather than the local field.
                    mEditPrefsControl.setUserEncryptionKey(mEncryptionKeyField );
                    updateEncryptionButtonSettings();
                }
            }
        } );
        mSetUserEncryption.setEnabled(mIsEncryptionSet);
        passwordButtons.add ( mSetUserEncryption );

        mDefaultUserEncryption = new PreferenceButton (mResBundle.getString ( "default"),mResBundle.getString ("defaultEncryptionToolTip"));
        mDefaultUserEncryption.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                // Writes an empty key, the same empty value that stands for default mode when the
                // panel is built.
                mEncryptionKeyField = "";
                mEditPrefsControl.setUserEncryptionKey(mEncryptionKeyField );
                updateEncryptionButtonSettings();
            }
        } );
        mDefaultUserEncryption.setEnabled(!mIsEncryptionSet);
        passwordButtons.add ( mDefaultUserEncryption );
        passwordButtons.add( Box.createHorizontalGlue() );
        updateEncryptionButtonSettings();

        addItem( mResBundle.getString("Encryption_Key_"), passwordButtons, true );

        mPatientDetails = new JComboBox();
        mPatientDetails.setToolTipText ( mResBundle.getString("Select_how_much"));

        // Example: a stored level of 0 selects the Number_Only string; a level matching no entry
        // leaves selectedKey null and the combo on its first added item.
        int currLevel = mEditPrefsControl.getPatientDetails();
        String selectedKey = null;
        Iterator i = mAdminLevelSet.entrySet().iterator();
        while ( i.hasNext() ) {
            Map.Entry mapEntry = (Map.Entry)i.next();
            String currKey = (String)mapEntry.getKey();
            mPatientDetails.addItem(currKey );

            int val = ((Integer)mapEntry.getValue()).intValue();
            if ( val == currLevel ) {
                selectedKey = currKey;
            }
        }
        if ( selectedKey != null ) {
            mPatientDetails.setSelectedItem( selectedKey );
        }
        // The listener is attached after the initial selection is made, so loading the stored
        // level does not write it back.
        mPatientDetails.addActionListener(
                new PatientDetailChangeListener( PatientSettingsPanel.CONFIDENTIALITY_FIELD, this) );
        addItem( mResBundle.getString("Patient_Details_"), mPatientDetails, false );

        if (OVFeatureManager.permitDicom ()) {
            PreferencePanel dicomPanel = new PreferencePanel ();

            DicomElementTag item =  mEditPrefsControl.getDicomNationalIDField ();

            mDicomNatIDField.setEditable ( false );

            // The tag from DicomExamSource is listed first, ahead of the library's national-ID
            // tags, whose order depends on the returned Set.
            mDicomNatIDField.addItem ( DicomExamSource.createDicomElementTag ());
            Set <DicomElementTag> list = DicomElementTagLibrary.getNationalIDList ();
            for(Iterator <DicomElementTag> tagIterator = list.iterator (); tagIterator.hasNext ();) {
                DicomElementTag tag =tagIterator.next ();
                mDicomNatIDField.addItem( tag);
            }

            mDicomNatIDField.setToolTipText(mResBundle.getString("Select_which_Dicom") );

            // Only a non-null tag that reports isSet is matched, using equals against each item;
            // otherwise, or when no item matches, the first item stays selected.
            if ( item != null ) {
                if ( item.isSet () ) {
                    for ( int index =0; index<mDicomNatIDField.getItemCount (); index++ ) {
                        if ( item.equals (((DicomElementTag )mDicomNatIDField.getItemAt (index)) )) {
                            mDicomNatIDField.setSelectedIndex (index);
                            break;
                        }
                    }
                }
            }
            // Attached after the stored selection is applied, so setup does not trigger a write.
            mDicomNatIDField.addActionListener( new DicomNationalIDSelectionListener(this) );

            mUseDicomLabel= new PreferenceCheckbox (mResBundle.getString("Use_Dicom_Label"),mResBundle.getString("Use_Dicom_Label_ToolTip"));
            mUseDicomLabel.setSelected (mEditPrefsControl.useDicomAsLabel ());

            mUseDicomLabel.addItemListener( new ItemListener() {
                public void itemStateChanged ( ItemEvent e ) {
                    // Stores whether the checkbox is now checked, then re-evaluates whether the
                    // label text field may be edited.
                    boolean use = e.getStateChange() == ItemEvent.SELECTED;

                    mEditPrefsControl.setDicomAsLabel(use);
                    updateDicomNationalIDFields ();
                }
            } );
            dicomPanel.add ( mDicomNatIDField);
            dicomPanel.add(Box.createHorizontalStrut(5));
            dicomPanel.add ( mUseDicomLabel );
            addItem(mResBundle.getString("Additional_Field_Dicom"), dicomPanel, false);
        }

        // When neither feature is permitted, the default field from the declaration is never added
        // but still receives setEnabled calls from updateDicomNationalIDFields.
        if (OVFeatureManager.editPatientDetails () || OVFeatureManager.permitDicom()) {
            FieldUpdater updater = new NatIDPrefUpdater(PatientSettingsPanel.this);

            mAdminNatIDField = new OVI18NTextField( mEditPrefsControl.getNationalIDLabel () );
            mAdminNatIDField.setToolTipText(mResBundle.getString("Enter_the_name_of_the") );
            mAdminNatIDField.setCursor(new Cursor( Cursor.TEXT_CURSOR ) );
            // Keystrokes are reported with id NATIONAL_ID_NAME_FIELD to NatIDPrefUpdater, which
            // saves the text as the national-ID label.
            mAdminNatIDField.addKeyListener(new StringFieldAdapter( NATIONAL_ID_NAME_FIELD, updater,
                                                                    this ));
            addItem(mResBundle.getString("Additional_Field_Label"), mAdminNatIDField, false);
        }
        // Sets the label field's initial enabled state once every control it reads exists.
        updateDicomNationalIDFields ();
    }

    /**
     * Enables Set only while default encryption is in use and Default only while a user key is in
     * use, so exactly one of the two is enabled.
     */
    private void updateEncryptionButtonSettings() {
        boolean isEncryptionSet = mEditPrefsControl.usesDefaultEncryption();
        mSetUserEncryption.setEnabled(isEncryptionSet);
        mDefaultUserEncryption.setEnabled(!isEncryptionSet);
    }
    /**
     * With DICOM permitted, the label field is disabled only when the DICOM label is used, the
     * selected tag is set, and neither JPG nor BMP is permitted; for example, checked label, set
     * tag and no JPG or BMP disables it, and permitting JPG enables it. Without DICOM, it follows
     * editPatientDetails.
     */
    public void updateDicomNationalIDFields () {
        if (OVFeatureManager.permitDicom()) {
            mAdminNatIDField.setEnabled(true);

            if (mEditPrefsControl.useDicomAsLabel ()) {
                DicomElementTag item = (DicomElementTag)mDicomNatIDField.getSelectedItem ();
                if (item.isSet () && ! (OVFeatureManager.permitJPG() || OVFeatureManager.permitBMP()) ) {
                    mAdminNatIDField.setEnabled(false);
                }
            }
        }
        else {
            mAdminNatIDField.setEnabled(OVFeatureManager.editPatientDetails());
        }
    }

    /**
     * Turns the chosen detail string back into its level through the parent's mAdminLevelSet and
     * saves it; a listener built with any field type other than CONFIDENTIALITY_FIELD throws
     * IllegalStateException on its first event.
     */
    private static class PatientDetailChangeListener implements ActionListener {
        private int mFieldType;
        private PatientSettingsPanel mParentSettingsPanel;

        public PatientDetailChangeListener( int fieldType, PatientSettingsPanel parentSettingsPanel ) {
            mFieldType = fieldType;
            mParentSettingsPanel = parentSettingsPanel;
        }

        public void actionPerformed( ActionEvent evnt ) {
            JComboBox cb = (JComboBox)evnt.getSource();
            String text = (String)cb.getSelectedItem();

            switch ( mFieldType ) {
                case PatientSettingsPanel.CONFIDENTIALITY_FIELD:
                    // Every combo item was added from this map's keys, so the lookup finds a level
                    // for any item the combo can show.
                    int level = ((Integer)mParentSettingsPanel.mAdminLevelSet.get( text )).intValue();
                    mParentSettingsPanel.mEditPrefsControl.setPatientDetails( level );
                    break;

                default:
                    throw new IllegalStateException( "ReportPrefsPanel=" + "ReportPrefsPanel.GeneralFieldListener.actionPerformed()"
                                                   + " Illegal field type=" + mFieldType );
            }
        }
    }

    /**
     * Bridges StringFieldAdapter to EditPrefsControl; ids other than NATIONAL_ID_NAME_FIELD throw
     * IllegalArgumentException with the id and value.
     */
    private static class NatIDPrefUpdater implements FieldUpdater {
        private PatientSettingsPanel mParentSettingsPanel;


        private NatIDPrefUpdater(PatientSettingsPanel parentSettingsPanel) {
            mParentSettingsPanel = parentSettingsPanel;
        }

        public void updateField( int id, String newVal) {
            if ( id == NATIONAL_ID_NAME_FIELD ) {
                mParentSettingsPanel.mEditPrefsControl.setNationalIDLabel(newVal);
            }
            else {
                throw new IllegalArgumentException( "Unexpected field id: " + id + " with value: " + newVal);
            }
        }
    }

    /**
     * Saves the newly chosen DICOM tag, then reruns the parent's enabling rule, since the tag's
     * isSet result decides whether the label field stays editable.
     */
    private static class DicomNationalIDSelectionListener implements ActionListener {
        private PatientSettingsPanel mParentSettingsPanel;

        private DicomNationalIDSelectionListener (PatientSettingsPanel parentSettingsPanel) {
            mParentSettingsPanel = parentSettingsPanel;
        }
        public void actionPerformed( ActionEvent e ) {
            JComboBox src = (JComboBox)e.getSource ();

            DicomElementTag item = (DicomElementTag)src.getSelectedItem ();
            mParentSettingsPanel.mEditPrefsControl.setDicomNationalIDField (item );
            mParentSettingsPanel.updateDicomNationalIDFields ();
        }
    }


}
