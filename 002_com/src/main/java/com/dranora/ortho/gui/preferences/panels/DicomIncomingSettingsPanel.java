/*
 * Builds the preferences section for incoming DICOM connections: a yes/no choice to accept them,
 * plus the local AE title and port. The controls are created only when OVFeatureManager reports
 * that DICOM network imports are on; otherwise the panel stays empty and mEnablePanel is not set.
 * Edits go straight into the shared EditPrefsControl: radio changes go through
 * RadioButtonItemListener, and keystrokes in either text field go through the field adapters to
 * IncomingPortUpdater, which dispatches on the field id. isPanelOK performs no checks, and nothing
 * is reloaded when the panel is shown or hidden.
 */
package com.dranora.ortho.gui.preferences.panels;

import com.dranora.dicomservices.OVDicomConnection;
import com.dranora.gui.fields.NumberParser;
import com.dranora.gui.fields.keycheck.FieldUpdater;
import com.dranora.gui.fields.keycheck.PortFieldAdapter;
import com.dranora.gui.fields.keycheck.StringFieldAdapter;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.preferences.PreferencesTab;
import com.dranora.ortho.preferences.EditPrefsControl;

import java.awt.Cursor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DicomIncomingSettingsPanel extends InternalPrefsPanel {

    /**
     * The resource bundle
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.preferences.panels.ResBundle");

    /**
     * Define key values
     */
    private static final int INCOMING_AETITLE_FIELD = 1;
    /**
     * The two field ids are passed to the key adapters and the two radio ids to the listeners, and
     * each callback switches on them; the field ids must differ because both text fields share one
     * updater.
     */
    private static final int INCOMING_PORT_FIELD = 2;
    private static final int ACCEPT_YES_RADIO = 3;
    private static final int ACCEPT_NO_RADIO = 4;

    /**
     * The incoming AE title
     */
    private JTextField mIncomingAETitle = new JTextField();

    /**
     * The incoming port
     */
    private JTextField mIncomingPort = new JTextField();

    /**
     * initComponents reads the inherited mEditPrefsControl, so it must run after the superclass
     * constructor has received editPrefsControl.
     */
    public DicomIncomingSettingsPanel(PreferencesTab parent, EditPrefsControl editPrefsControl) {
        super(parent, mResBundle.getString("Dicom_Incoming_Settings"), mResBundle.getString("Dicom_Incoming_Settings_Tooltip"), editPrefsControl);
        initComponents();
    }

    /**
     * The fields are filled once during construction and are not re-read from the preferences when
     * the panel becomes visible.
     */
    @Override
    public void becomingVisible() {
    }

    @Override
    public void becomingInvisible() {
    }

    /**
     * Performs a user interface integrity check. This panel has no settings
     * that need validating.
     *
     * @return always true.
     */
    @Override
    public boolean isPanelOK() {
        boolean ok = true;
        return ok;
    }

    /**
     * Adds the panel items when DICOM network imports are enabled.
     */
    private void initComponents() {

        // When the feature is off, no widgets or listeners are added, so this panel never writes
        // to the preferences.
        if (OVFeatureManager.doDicomNetworkImports()) {

            mEnablePanel = true;

            // Accept incoming
            PreferencePanel acceptIncommingRadioButtons = createYesNoRadioGroup(mEditPrefsControl.getDicomIncomingAccept(), new RadioButtonItemListener(ACCEPT_YES_RADIO, this), new RadioButtonItemListener(ACCEPT_NO_RADIO, this), mResBundle.getString("Accept_Yes_Tooltip"),
                    mResBundle.getString("Accept_No_Tooltip"));
            acceptIncommingRadioButtons.setToolTipText(mResBundle.getString("Select_Incoming"));
            addItem(mResBundle.getString("Accept_Incoming"), acceptIncommingRadioButtons, true);

            // Add text items
            IncomingPortUpdater updater = new IncomingPortUpdater(this);
            // The AE title field, the port label and the port field share one row, and a single
            // updater serves both fields, told apart by id.
            PreferencePanel localSettings = new PreferencePanel();

            // Add AETitle item
            mIncomingAETitle.setText(mEditPrefsControl.getDicomIncomingLocalConnection().getAETitle());
            mIncomingAETitle.setToolTipText(mResBundle.getString("Enter_incoming_AETitle"));
            mIncomingAETitle.setCursor(new Cursor(Cursor.TEXT_CURSOR));
            // The 16 passed here matches the DICOM limit of 16 characters for an AE title.
            mIncomingAETitle.addKeyListener(new StringFieldAdapter(INCOMING_AETITLE_FIELD, updater, this, 16));
            localSettings.add(mIncomingAETitle);
            localSettings.add(Box.createHorizontalStrut(5));

            // Add Port item
            mIncomingPort.setText(NumberParser.asString(mEditPrefsControl.getDicomIncomingLocalConnection().getPort()));
            mIncomingPort.setToolTipText(mResBundle.getString("Enter_Incoming_Port"));
            mIncomingPort.setCursor(new Cursor(Cursor.TEXT_CURSOR));
            mIncomingPort.addKeyListener(new PortFieldAdapter(INCOMING_PORT_FIELD, updater, this));
            // Setting the preferred, minimum and maximum size to the same 100-pixel width, while
            // keeping the field's natural height, stops the layout from stretching or shrinking
            // the port field.
            mIncomingPort.setPreferredSize(new HDimension(100, (int) mIncomingPort.getPreferredSize().getHeight()));
            mIncomingPort.setMinimumSize(new HDimension(100, (int) mIncomingPort.getPreferredSize().getHeight()));
            mIncomingPort.setMaximumSize(new HDimension(100, (int) mIncomingPort.getPreferredSize().getHeight()));
            JLabel portLabel = new JLabel(mResBundle.getString("Incoming_Port"));
            localSettings.add(portLabel);
            localSettings.add(Box.createHorizontalStrut(3));
            localSettings.add(mIncomingPort);

            addItem(mResBundle.getString("Incoming_AE_Settings"), localSettings, true);
        }
    }


    /**
     * Listens to the accept incoming radio buttons of this panel.
     */
    private static class RadioButtonItemListener implements ItemListener {

        private int mType = 0;
        private DicomIncomingSettingsPanel mParentDicomIncomingSettingsPanel;

        public RadioButtonItemListener(int radioButtonType, DicomIncomingSettingsPanel parentDicomIncomingSettingsPanel) {
            mType = radioButtonType;
            mParentDicomIncomingSettingsPanel = parentDicomIncomingSettingsPanel;
        }

        public void itemStateChanged(ItemEvent e) {
            // Selecting one button also deselects the other, so both listeners fire. For example,
            // when switching from Yes to No, Yes gets DESELECTED and stores false, and No gets
            // SELECTED and stores !true, which is also false, so the two calls agree.
            boolean accept = e.getStateChange() == ItemEvent.SELECTED;

            switch (mType) {
                case ACCEPT_YES_RADIO:
                    mParentDicomIncomingSettingsPanel.mEditPrefsControl.setDicomIncomingAccept(accept);
                    break;

                case ACCEPT_NO_RADIO:
                    mParentDicomIncomingSettingsPanel.mEditPrefsControl.setDicomIncomingAccept(!accept);
                    break;
            }
        }
    }


    /**
     * Updates the local connection AE title or port based on the field identifier key.
     */
    private static class IncomingPortUpdater implements FieldUpdater {

        private DicomIncomingSettingsPanel mParentDicomIncomingSettingsPanel;

        public IncomingPortUpdater(DicomIncomingSettingsPanel parentDicomIncomingSettingsPanel) {
            mParentDicomIncomingSettingsPanel = parentDicomIncomingSettingsPanel;
        }

        public void updateField(int id, String newVal) {

            // Retrieve the local connection
            OVDicomConnection connect = mParentDicomIncomingSettingsPanel.mEditPrefsControl.getDicomIncomingLocalConnection();

            switch (id) {
                case INCOMING_AETITLE_FIELD:
                    connect.setAETitle(newVal);
                    mParentDicomIncomingSettingsPanel.mEditPrefsControl.setDicomIncomingLocalConnection(connect);
                    break;

                case INCOMING_PORT_FIELD:
                    try {
                        // If the text does not parse, for example "abc", the exception skips both
                        // setPort and the write-back, so the stored port keeps its last valid
                        // value; "11112" would be stored as 11112.
                        connect.setPort(NumberParser.parseInteger(newVal));
                        mParentDicomIncomingSettingsPanel.mEditPrefsControl.setDicomIncomingLocalConnection(connect);
                    } catch (Exception ex) {
                        // Invalid port input leaves the connection unchanged
                    }
                    break;

                default:
                    // Any other id means an adapter was wired with an id that this updater does
                    // not handle.
                    throw new IllegalArgumentException("Unexpected field id: " + id + " with value: " + newVal);
            }
        }
    }
}
