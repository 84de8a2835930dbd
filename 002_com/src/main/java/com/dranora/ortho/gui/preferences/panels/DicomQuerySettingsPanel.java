package com.dranora.ortho.gui.preferences.panels;

import com.dranora.dicomservices.OVDicomConnection;
import com.dranora.dicomservices.OVDicomConnectionList;
import com.dranora.examstorage.dicom.DicomElementTagLibrary;
import com.dranora.gui.OVGroupSelectionDialog;
import com.dranora.gui.OVTabbedDialog;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.fields.NumberParser;
import com.dranora.gui.fields.keycheck.FieldUpdater;
import com.dranora.gui.fields.keycheck.IntFieldAdapter;
import com.dranora.gui.fields.keycheck.PortFieldAdapter;
import com.dranora.gui.fields.keycheck.StringFieldAdapter;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.preferences.PreferencesTab;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.preferences.EditPrefsControl;
import com.dranora.ortho.preferences.OVPreferences;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The panel in charge of query settings in the network tab of the preferences.
 * It asks the user to confirm that the proper values are configured and give
 * access to those values.
 */
public class DicomQuerySettingsPanel extends InternalPrefsPanel implements 
    DicomConnectionsPanel.ChangedConnectionListListener {
    
    // This is the preference resource bundle
    private static final OVResourceBundle mResBundle =
        OVResourceBundle.getBundle(
        "com.dranora.ortho.gui.preferences.panels.ResBundle");
    
    // The size of the timeout field.
    private static final int TIMEOUT_FIELD_SIZE = 100;
    
    // These constants define the keys that allow access to each filter type.
    public static final String QUERY_FILTER_BASIC = "Filter_Type_Basic";
    public static final String QUERY_FILTER_FULL = "Filter_Type_Full";
    public static final String QUERY_FILTER_CUSTOM = "Filter_Type_Custom"; 
                   
    // These are the codes passed to the various fields for updates.
    private static final int QUERY_OVAETITLE_FIELD = 1;
    private static final int QUERY_OVPORT_FIELD = 2;
    private static final int QUERY_USE_CMOVE_FIELD = 3;
    private static final int QUERY_FILTER_TYPE_FIELD = 4;
    private static final int QUERY_TIMEOUT_FIELD = 5;
    
    // This is true once the dialog warning the user of the full query set
    // has been shown. This is necessary because the value may change multiple
    // times and we don't want to show it for every selection action.
    private boolean mShownMessage = false;
    
    // Various containers and fields
    private JTextField mQueryOVAETitle = new JTextField();
    private JTextField mQueryOVPort = new JTextField();
    private JTextField mQueryTimeout = new JTextField();
    private JComboBox mQueryConnection = new JComboBox();
    /**
     * The caller's argument only decides the state when the dialog is locked, not an
     * OVTabbedDialog, or the filter type is none of the three known values. Otherwise the stored
     * filter type decides: Custom enables the button, Basic and Full disable it.
     */
    private JButton mQueryList = new JButton() {
        public void setEnabled(boolean b) {
            boolean enabled = b;
            
            // Here we check to see if this tab is locked or not, if not then
            // we want to check the field to see if editing should be 
            // disabled or not.  If it is disabled, then we do not care to 
            // update.
            JDialog dialog = getParentDialog();
            if (dialog instanceof OVTabbedDialog) {
                if (!((OVTabbedDialog)dialog).isLocked()) {
                    // Depending on the filter, enabling and disabling gets
                    // complicated.
                    String currentFilter = 
                        mEditPrefsControl.getDicomQueryFilterType();
                    // The type is read from mEditPrefsControl, not from the combo. Callers must
                    // store the new type before calling setEnabled, or the button follows the old
                    // one.
                    if (currentFilter.equalsIgnoreCase(QUERY_FILTER_CUSTOM)) {
                        enabled = true;
                    } else if (currentFilter.equalsIgnoreCase(
                        QUERY_FILTER_FULL)
                               || currentFilter.equalsIgnoreCase(
                               QUERY_FILTER_BASIC)) {
                        enabled = false;
                    }
                }
            }
            
            super.setEnabled(enabled);
        }
    };
    
    /**
     * This constructor sets default values for the tab.
     *
     * @param par Parent tab.
     * @param editPrefsControl The preference control object.
     */
    public DicomQuerySettingsPanel(PreferencesTab par,
        EditPrefsControl editPrefsControl) {
        // Set the title and the tooltip.
        super(par, mResBundle.getString("Dicom_Query_Settings"),
            mResBundle.getString("Dicom_Query_Settings_Tooltip"),
            editPrefsControl);

        initComponents();
    }
    
    /**
     * This method currently does nothing.  
     */
    public void becomingVisible() {
        // Nothing to do here right now.
    }
    
    /**
     * This method currently does nothing.
     */
    public void becomingInvisible() {
        // Nothing to do here right now.
    }
    
    /**
     * This method is currently a stub.
     *
     * @return True always.
     */
    public boolean isPanelOK() {
        // Nothing on this panel is validated here. Bad port and timeout text is dropped in
        // QueryPrefUpdater instead.
        boolean ok = true;
        
        return ok;
    }
    
    /**
     * This method is called when the connection list is changed. We then
     * change the query connections.
     *
     * @param action The action executed.
     * @param connect The connection modified.
     */
    public void connectionsChanged(int action, OVDicomConnection connect) {
        // The list comes from the edited preferences, not the saved ones, so the combo reflects
        // changes not yet applied.
        OVDicomConnectionList connections = 
            mEditPrefsControl.getDicomConnections();
        queryConnectionsChanged(action, connections, connect);
    }
    
    /**
     * This method initializes all components and sets up any listeners
     * necessary.
     */
    private void initComponents() {
        // Only set up this panel if query/retrieve is enabled.
        if (OVFeatureManager.doQueryRetrieve()) {
            // The panel is enabled and gets components only when query/retrieve is available.
            // Otherwise it stays empty.
            mEnablePanel = true;
            
            // This is used often, so just create one.
            QueryPrefUpdater updater = new QueryPrefUpdater(this);
            
            // Create the query information panel.
            PreferencePanel localSettings = new PreferencePanel();
            
            // Create the fields for settings the local OV AE title.
            mQueryOVAETitle.setText(mEditPrefsControl.
                getDicomQueryLocalConnection().getAETitle());
            mQueryOVAETitle.setToolTipText(mResBundle.
                getString("Enter_Query_OVAETitle"));
            mQueryOVAETitle.setCursor(new Cursor(Cursor.TEXT_CURSOR));
            // The AE title is limited to 16 characters.
            mQueryOVAETitle.addKeyListener(
                    new StringFieldAdapter(QUERY_OVAETITLE_FIELD,
                    updater, this, 16));
            localSettings.add(mQueryOVAETitle);
            localSettings.add(Box.createHorizontalStrut(5));
            
            // Allow the user to set the current port that the OV AE is located
            // at.
            mQueryOVPort.setText(NumberParser.asString(mEditPrefsControl.
                getDicomQueryLocalConnection().getPort()));
            mQueryOVPort.setToolTipText(mResBundle.
                getString("Enter_Query_OVPort"));
            mQueryOVPort.setCursor(new Cursor(Cursor.TEXT_CURSOR));
            mQueryOVPort.addKeyListener(
                new PortFieldAdapter(QUERY_OVPORT_FIELD, updater, this));
            // The port field reuses the timeout width. Preferred, minimum and maximum are all set
            // to 100 by the current preferred height, so the layout never stretches or shrinks it.
            mQueryOVPort.setPreferredSize(
                new HDimension(TIMEOUT_FIELD_SIZE, (int) 
                mQueryOVPort.getPreferredSize().getHeight()));
            mQueryOVPort.setMinimumSize(
                new HDimension(TIMEOUT_FIELD_SIZE, (int) 
                mQueryOVPort.getPreferredSize().getHeight()));
            mQueryOVPort.setMaximumSize(
                new HDimension(TIMEOUT_FIELD_SIZE, (int) 
                mQueryOVPort.getPreferredSize().getHeight()));
            
            // Add a label.
            JLabel portLabel = 
                new JLabel(mResBundle.getString("Query_OVPort"));
            localSettings.add(portLabel);
            localSettings.add(Box.createHorizontalStrut(3));
            
            // Add the remaining components to the panel.
            localSettings.add(mQueryOVPort);
            
            // Finally add our query settings panel.
            addItem(mResBundle.getString("Query_OVAE"), localSettings, true);
        
            // Init the list containing all dicom connections.
            initConnectionList();
            
            // Init the filter types.
            initFilterTypes();
            
            // Initialize the query model.
            initQueryModel();
            
            // Initialize the name wildcarding.
            initNameWildcarding();
            
            // Now is the CMove radio buttons.
            initCMoveRadioButtons();
            
            // Next is the timeout panel.
            PreferencePanel timeoutSettings = new PreferencePanel();
            
            // Initialize the timeout component.
            mQueryTimeout.setText(NumberParser.asString(mEditPrefsControl.
                getDicomQueryTimeout()));
            mQueryTimeout.setToolTipText(mResBundle.
                getString("Enter_Query_Timeout"));
            mQueryTimeout.setCursor(new Cursor(Cursor.TEXT_CURSOR));
            mQueryTimeout.addKeyListener(
                new IntFieldAdapter(QUERY_TIMEOUT_FIELD, updater, this));
            // Same fixed 100-pixel width as the port field. The minimum and maximum read the
            // preferred height that was just set, so all three agree.
            mQueryTimeout.setPreferredSize(
                new HDimension(TIMEOUT_FIELD_SIZE, (int) 
                mQueryTimeout.getPreferredSize().getHeight()));
            mQueryTimeout.setMinimumSize(
                new HDimension(TIMEOUT_FIELD_SIZE, (int) 
                mQueryTimeout.getPreferredSize().getHeight()));
            mQueryTimeout.setMaximumSize(
                new HDimension(TIMEOUT_FIELD_SIZE, (int) 
                mQueryTimeout.getPreferredSize().getHeight()));
               
            // Add the component to the panel and finally to the dialog.
            timeoutSettings.add(mQueryTimeout);
            timeoutSettings.add(Box.createHorizontalStrut(5));
            addItem(mResBundle.getString("Query_Timeout"), timeoutSettings,
                true);
        }
    }
    
    /**
     * This method initializes all components related to the CMove settings.
     */
    private void initCMoveRadioButtons() {
        // Query whether or not we should be using CMove or CGet.
        boolean useCMove = mEditPrefsControl.getDicomQueryUseCMove();
        
        // Now create the panel to contain the select values.
        PreferencePanel radioButtons = new PreferencePanel();
        
        // Create a preference radio button.
        // CMove first.
        PreferenceRadioButton mQueryUseCMove = 
            new PreferenceRadioButton(mResBundle.getString("Use_CMove"), 
            mResBundle.getString("Use_CMove_Tooltip"));
        // The selection is set before the listener is added, so building the panel does not write
        // the preference.
        mQueryUseCMove.setSelected(useCMove);
        // Both buttons write the same preference. When the group moves the selection, both
        // listeners fire: deselecting CMove stores false and selecting CGet stores !true, so
        // either order gives the same value.
        mQueryUseCMove.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                boolean use = e.getStateChange() == ItemEvent.SELECTED;
                mEditPrefsControl.setDicomQueryUseCMove(use);
            }
        });
        
        // Now CGet.
        PreferenceRadioButton useCGet = 
            new PreferenceRadioButton(mResBundle.getString("Use_CGet"),
            mResBundle.getString("Use_CGet_Tooltip"));
        // Always the opposite of the CMove button, so the group starts with exactly one button
        // selected.
        useCGet.setSelected(!useCMove);
        useCGet.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                boolean use = e.getStateChange() == ItemEvent.SELECTED;
                mEditPrefsControl.setDicomQueryUseCMove(!use);
            }
        });
        
        // Add the buttons to a group.
        ButtonGroup group = new ButtonGroup();
        group.add(mQueryUseCMove);
        group.add(useCGet);
        
        // Then to the panel.
        radioButtons.setToolTipText(mResBundle.
            getString("Enable_CMove_Functionality"));
        radioButtons.add(mQueryUseCMove);
        radioButtons.add(useCGet);
        
        // Finally add the panel to the pane.
        addItem(mResBundle.getString("Query_UseCMove"), radioButtons, true);
    }

    /**
     * This method initializes all the filter type fields.
     */
    private void initFilterTypes() {
        PreferencePanel filterPanel = new PreferencePanel();
        
        // Create the button to bring up the custom list dialog.
        mQueryList.setText(mResBundle.getString("Edit_custom_list"));
        mQueryList.setToolTipText(mResBundle.getString("Enter_Query_List"));
        mQueryList.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                // Create the custom filter selection dialog.
                HelpContext helpContext = Help.getContextInstance(
                    HelpContextCategoryID.PREF, 
                    HelpContextSectionID.DICOM_NETWORK_FILTER);
                OVGroupSelectionDialog dialog =
                    new OVGroupSelectionDialog(mParentTab.getParentDialog(),
                    mResBundle.getString("Custom_Filter_list"), 
                    510, 310, helpContext);
                
                // The full list will never change. Add all objects.
                dialog.setListTwo(DicomElementTagLibrary.getQueryFullList(), 
                    mEditPrefsControl.getDicomQueryCustomFilter(), 
                    mResBundle.getString("Active"),
                    mResBundle.getString("Deactive"));
            
                // The custom filter is read back as soon as setVisible returns, so whatever
                // getListTwo holds then replaces the stored list.
                dialog.setVisible(true);
                
                // Once it is done, reset the values according to what was in
                // the dialog.
                mEditPrefsControl.setDicomQueryCustomFilter(
                    dialog.getListTwo());
            }
        });
        
        // Now create the filter list.
        JComboBox comboField = new JComboBox();
        // The resource keys equal the QUERY_FILTER_* values, but the combo holds translated text.
        // The listener maps back by comparing that text, ignoring case.
        comboField.addItem(mResBundle.getString("Filter_Type_Basic"));
        comboField.addItem(mResBundle.getString("Filter_Type_Full"));
        comboField.addItem(mResBundle.getString("Filter_Type_Custom"));
        comboField.setToolTipText(mResBundle.getString("Query_Filter_Tooltip"));
        
        // Set the fields to the current value.
        String currentFilter = OVPreferences.getDicomQueryFilterType();
        // The initial selection is made before the action listener is attached, so it neither
        // stores a value nor shows the full-set warning. Any stored value other than Custom or
        // Full is shown as Basic without being rewritten.
        if (currentFilter.equalsIgnoreCase(QUERY_FILTER_CUSTOM)) {
            comboField.setSelectedItem(
                mResBundle.getString("Filter_Type_Custom"));
        } else if (currentFilter.equalsIgnoreCase(QUERY_FILTER_FULL)) {
            comboField.setSelectedItem(
                mResBundle.getString("Filter_Type_Full"));
        } else {
            comboField.setSelectedItem(
                mResBundle.getString("Filter_Type_Basic"));
        }
        
        // Now add a listener.
        comboField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evnt) {
                JComboBox cb = (JComboBox)evnt.getSource();
                String text = (String)cb.getSelectedItem();
                // Each branch stores the filter type before mQueryList.setEnabled runs at the end,
                // because the overridden setEnabled reads the stored type rather than this flag.
                boolean enable = false;
                if (text.equalsIgnoreCase(
                    mResBundle.getString("Filter_Type_Custom"))) {
                    mEditPrefsControl.setDicomQueryFilterType(
                        QUERY_FILTER_CUSTOM);
                    enable = true;
                } else if (text.equalsIgnoreCase(
                    mResBundle.getString("Filter_Type_Full"))) {
                    mEditPrefsControl.setDicomQueryFilterType(
                        QUERY_FILTER_FULL);
                    
                    // If the message has not already been shown, warn the
                    // user of full set implications.
                    if (!mShownMessage) {
                        OVDialogFactory.showMessage(getParentDialog(),
                            mResBundle.getString("Using_full_query_set"),
                            OVDialogType.WARNING);
                        
                        // The flag lives as long as this panel. Switching away from Full and back
                        // does not warn again.
                        mShownMessage = true;
                    }
                } else {
                    // Should always be basic.
                    mEditPrefsControl.setDicomQueryFilterType(
                        QUERY_FILTER_BASIC);
                }

                // Set the filter selection button to be correct.
                mQueryList.setEnabled(enable);
            }
        });
        
        // Add the filter list and add to the panel.
        filterPanel.add(comboField);
        filterPanel.add(Box.createHorizontalStrut(10));
        filterPanel.add(mQueryList);
        
        // Add to the dialog.
        addItem(mResBundle.getString("Query_Filter_Fields"), filterPanel, true);
    }

    /**
     * This method initializes the list containing the names of all connections
     * available to be queried from.
     */
    private void initConnectionList() {
        // The initial list and selection come from OVPreferences, while later updates through
        // connectionsChanged use the connections held by mEditPrefsControl.
        PreferencePanel filterPanel = new PreferencePanel();
                
        // Go through and determine the list of connections to be queried.
        setupQueryConnectListing(OVPreferences.getDicomConnections());
        
        // Set the tooltip.
        mQueryConnection.setToolTipText(
            mResBundle.getString("Query_Connection_Tooltip"));
        
        // Set the current query connection.
        OVDicomConnection queryConnect = 
            OVPreferences.getDicomQueryConnection();
        // The no-connection value is compared by identity. When it matches, the combo stays on its
        // first entry, which is the no-connection name. A saved name that is not in the list also
        // leaves that entry selected.
        if (queryConnect != OVDicomConnection.NO_CONNECTION) {
            mQueryConnection.setSelectedItem(queryConnect.getName());
        }

        // The listener is attached after the initial selection, so opening the panel does not
        // write the query connection back.
        mQueryConnection.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evnt) {
                JComboBox cb = (JComboBox)evnt.getSource();
                mEditPrefsControl.setDicomQueryConnection(
                    (String)cb.getSelectedItem());
            }
        });
        
        // Add the filter list and add to the panel.
        filterPanel.add(mQueryConnection);
        
        // Add to the dialog.
        addItem(mResBundle.getString("Query_Connection_Fields"), filterPanel, 
            true);
    }
    
    /**
     * This method is called to handle any DICOM connection value changes and
     * their effects on the queryable items.
     *
     * @param action Value signifying what action happened.
     * @param connections List of all connections.
     * @param connect The particular connection changed that set off the
     * method.
     */
    private void queryConnectionsChanged(int action, 
        OVDicomConnectionList connections, OVDicomConnection connect) {
        // The name and item count are captured first, because setupQueryConnectListing clears the
        // combo and leaves the first entry selected. The count includes the no-connection entry,
        // so 1 means no queriable connection was listed before.
        String currentName = (String)mQueryConnection.getSelectedItem();
        int numPreviousQueryConnections = mQueryConnection.getItemCount();
        // Rebuilding the items changes the selection, which can fire the action listener added in
        // initConnectionList. The explicit set at the end of this method leaves the stored
        // connection matching the final selection.
        setupQueryConnectListing(connections);
        
        // Was the current connection removed? If so then set the connection
        // to be nothing. Otherwise just set the item value.
        if (!connections.hasConnection(currentName)) {
            switch (action) {
                // If it was deleted (DELETE_ACTION), default back to nothing.
                case DELETE_ACTION: {
                    mQueryConnection.setSelectedItem(
                        OVDicomConnection.NO_CONNECTION.getName());
                    break;
                } 

                // Any action other than DELETE_ACTION lands here. A connection that cannot be queried selects
                // nothing. So does a queriable one when nothing was selected and other queriable
                // entries already existed. Example: with only the no-connection entry listed
                // (count 1), adding a queriable connection selects it. With count 3, the selection
                // stays at nothing.
                default: {
                    // If we were just added in an empty connection set, if we
                    // aren't queriable we default to nothing.
                    if (!connect.getType().canBeQueried() || 
                        (currentName.equals(
                        OVDicomConnection.NO_CONNECTION.getName()) && 
                        numPreviousQueryConnections != 1)) {
                        // This connection is set back to default on edit
                        // since it is no longer queriable and the old one
                        // wasn't the only one available.
                        mQueryConnection.setSelectedItem(
                            OVDicomConnection.NO_CONNECTION.getName());
                    } else {
                        // When the previous selection was a real connection that is now missing by
                        // name, this follows the changed connection to its new name.
                        mQueryConnection.setSelectedItem(connect.getName());
                    }
                }
            }
        } else {
            // The name must be reselected after the rebuild. If that connection is no longer
            // queriable it is not in the list, and the non-editable combo keeps the no-connection
            // entry.
            mQueryConnection.setSelectedItem(currentName);
        }
        
        // Now set the actual value.  This is valid as it is only called when
        // the value is valid.
        mEditPrefsControl.setDicomQueryConnection((String)mQueryConnection.
            getSelectedItem());
    }
    
    /**
     * This method puts all valid connections in the combo box.
     *
     * @param connections Set of all available connections.
     */
    private void setupQueryConnectListing(OVDicomConnectionList connections) {
        // The no-connection entry is always added first, so it is the selection whenever a rebuild
        // or an unmatched setSelectedItem leaves nothing else chosen.
        mQueryConnection.removeAllItems();
        mQueryConnection.addItem(OVDicomConnection.NO_CONNECTION.getName());
        Iterator<OVDicomConnection> connectIterator = 
            connections.getConnections().iterator();
        
        // Go through all of the connections and add valid ones.
        while (connectIterator.hasNext()) {
            OVDicomConnection connect = connectIterator.next();
            // Only queriable types are listed. A connection that exists but cannot be queried is
            // absent from the combo yet still found by hasConnection.
            if (connect.getType().canBeQueried()) {
                mQueryConnection.addItem(connect.getName());
            }
        }
    }

    /**
     * This method initializes the components used for determining the query's
     * returned results.
     */
    private void initQueryModel() {
        JComboBox comboField = new JComboBox();
        comboField.addItem(mResBundle.getString("Query_Model_Patient"));
        comboField.addItem(mResBundle.getString("Query_Model_Study"));
        comboField.setToolTipText(mResBundle.getString("Query_Model_Tooltip"));
        // Model 1 is the patient model, 2 the study model.
        int model = mEditPrefsControl.getDicomQueryModel();
        // Any stored model other than 1 is shown as the study model. The listener only ever writes
        // 1 or 2.
        if (model == OVPreferences.QUERY_MODEL_PATIENT_ROOT) {
            comboField.setSelectedItem(
                mResBundle.getString("Query_Model_Patient"));
        } else {
            comboField.setSelectedItem(
                mResBundle.getString("Query_Model_Study"));
        }
        
        comboField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evnt) {
                JComboBox cb = (JComboBox)evnt.getSource();
                String text = (String)cb.getSelectedItem();
                if (text.equalsIgnoreCase(
                    mResBundle.getString("Query_Model_Patient"))) {
                    mEditPrefsControl.setDicomQueryModel(OVPreferences.QUERY_MODEL_PATIENT_ROOT);
                } else {
                    mEditPrefsControl.setDicomQueryModel(OVPreferences.QUERY_MODEL_STUDY_ROOT);
                }
            }
        });
        
        // Finally add the component to the dialog.
        addItem(mResBundle.getString("Query_Model"), comboField, true); 
    }
    
    /**
     * This method initializes the components used for the wildcarding of
     * names used in a query.
     */
    private void initNameWildcarding() {
        // The stored code is the item index minus one. None at index 0 is -1, Ends at index 1 is
        // 0, and Except_Start at index 7 is 6. Adding or reordering items must keep the switch and
        // the listener in step.
        JComboBox comboField = new JComboBox();
        comboField.addItem(mResBundle.getString("Query_Wildcard_None"));
        comboField.addItem(mResBundle.getString("Query_Wildcard_Ends"));
        comboField.addItem(mResBundle.getString("Query_Wildcard_All"));
        comboField.addItem(
            mResBundle.getString("Query_Wildcard_All_And_Carat"));
        comboField.addItem(
            mResBundle.getString("Query_Wildcard_All_And_Carat_All"));
        comboField.addItem(
            mResBundle.getString("Query_Wildcard_Surname_End_And_Carat"));
        comboField.addItem(
            mResBundle.getString("Query_Wildcard_End_And_Carat"));
        comboField.addItem(
            mResBundle.getString("Query_Wildcard_Except_Start"));
        comboField.setToolTipText(
            mResBundle.getString("Query_Wildcard_Tooltip"));
            
        // Set the currently selected item. -1 is no wildcarding, 0 the ends,
        // 1 to 6 the remaining modes in list order.
        switch (mEditPrefsControl.getDicomQueryNameWildcarding()) {
            // Code 0 and any unknown code fall to the default and show Ends. The listener stores 0
            // for Ends, so an unknown code is only replaced once the user changes the selection.
            case OVPreferences.QUERY_NAME_WILDCARD_ALL: {
                comboField.setSelectedItem(
                    mResBundle.getString("Query_Wildcard_All"));
                break;
            } case OVPreferences.QUERY_NAME_WILDCARD_ALL_AND_CARAT: {
                comboField.setSelectedItem(
                    mResBundle.getString("Query_Wildcard_All_And_Carat"));
                break;
            } case OVPreferences.QUERY_NAME_WILDCARD_ALL_AND_CARAT_ALL: {
                comboField.setSelectedItem(
                    mResBundle.getString("Query_Wildcard_All_And_Carat_All"));
                break;
            } case OVPreferences.QUERY_NAME_WILDCARD_SURNAME_END_AND_CARAT: {
                comboField.setSelectedItem(
                    mResBundle.getString("Query_Wildcard_Surname_End_And_Carat"));
                break;
            } case OVPreferences.QUERY_NAME_WILDCARD_END_AND_CARAT: {
                comboField.setSelectedItem(
                    mResBundle.getString("Query_Wildcard_End_And_Carat"));
                break;
            } case OVPreferences.QUERY_NAME_WILDCARD_EXCEPT_START: {
                comboField.setSelectedItem(
                    mResBundle.getString("Query_Wildcard_Except_Start"));
                break;
            } case OVPreferences.QUERY_NAME_WILDCARD_NONE: {
                comboField.setSelectedItem(
                    mResBundle.getString("Query_Wildcard_None"));
                break;
            } default: {
                // This is the default case.
                comboField.setSelectedItem(
                mResBundle.getString("Query_Wildcard_Ends"));
            }
        } 
                
        comboField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evnt) {
                JComboBox cb = (JComboBox)evnt.getSource();
                String text = (String)cb.getSelectedItem();
                if (text.equalsIgnoreCase(
                    mResBundle.getString("Query_Wildcard_None"))) {
                    mEditPrefsControl.setDicomQueryNameWildcarding(OVPreferences.QUERY_NAME_WILDCARD_NONE);
                } else if (text.equalsIgnoreCase(
                    mResBundle.getString("Query_Wildcard_All"))) {
                    mEditPrefsControl.setDicomQueryNameWildcarding(OVPreferences.QUERY_NAME_WILDCARD_ALL);
                } else if (text.equalsIgnoreCase(
                    mResBundle.getString("Query_Wildcard_All_And_Carat"))) {
                    mEditPrefsControl.setDicomQueryNameWildcarding(OVPreferences.QUERY_NAME_WILDCARD_ALL_AND_CARAT);
                } else if (text.equalsIgnoreCase(
                    mResBundle.getString("Query_Wildcard_All_And_Carat_All"))) {
                    mEditPrefsControl.setDicomQueryNameWildcarding(OVPreferences.QUERY_NAME_WILDCARD_ALL_AND_CARAT_ALL);
                } else if (text.equalsIgnoreCase(
                    mResBundle.getString(
                    "Query_Wildcard_Surname_End_And_Carat"))) {
                    mEditPrefsControl.setDicomQueryNameWildcarding(OVPreferences.QUERY_NAME_WILDCARD_SURNAME_END_AND_CARAT);
                } else if (text.equalsIgnoreCase(
                    mResBundle.getString("Query_Wildcard_End_And_Carat"))) {
                    mEditPrefsControl.setDicomQueryNameWildcarding(OVPreferences.QUERY_NAME_WILDCARD_END_AND_CARAT);
                } else if (text.equalsIgnoreCase(
                    mResBundle.getString("Query_Wildcard_Except_Start"))) {
                    mEditPrefsControl.setDicomQueryNameWildcarding(OVPreferences.QUERY_NAME_WILDCARD_EXCEPT_START);
                } else {
                    // Should always be the end by default.
                    mEditPrefsControl.setDicomQueryNameWildcarding(OVPreferences.QUERY_NAME_WILDCARD_ENDS);
                }
            }
        });
        
        // Finally add the component to the dialog.
        addItem(mResBundle.getString("Query_Name_Wildcarding"), 
            comboField, true);
    }
    
    /**
     * Class Name: QueryPrefUpdater<p>
     * This class is used to communicate the select fields in the query
     * panel with their related variables.
     */
    private static class QueryPrefUpdater implements FieldUpdater {
        
        // We must keep a copy of the parent setting panel.
        private DicomQuerySettingsPanel mParentSettingsPanel;
        
        /**
         * This default constructor just sets the parent panel.
         *
         * @param parentSettingsPanel The parent settings panel.
         */
        private QueryPrefUpdater(DicomQuerySettingsPanel parentSettingsPanel) {
            // The class is static, so it reaches mEditPrefsControl through this reference to the
            // owning panel.
            mParentSettingsPanel = parentSettingsPanel;
        }
        
        /**
         * This method changes the preference which corresponds to the
         * given field.
         *
         * @param id The id of the field.
         * @param newVal The new value specified by the user.
         */
        public void updateField(int id, String newVal) {
            // Only the AE title, port and timeout ids are handled here. Any other id throws
            // IllegalArgumentException.
            switch(id) {
                case QUERY_OVAETITLE_FIELD: {
                    // The OV AE should simply be updated.
                    OVDicomConnection connect = mParentSettingsPanel.
                        mEditPrefsControl.getDicomQueryLocalConnection();
                    // The connection is changed and then handed back through the setter, so the
                    // control is told of the change whatever the getter returned.
                    connect.setAETitle(newVal);
                    mParentSettingsPanel.mEditPrefsControl.
                        setDicomQueryLocalConnection(connect);
                    break;
                } case QUERY_OVPORT_FIELD: {
                    try {
                        // Simply change the value to be an integer.
                        OVDicomConnection connect = mParentSettingsPanel.
                            mEditPrefsControl.getDicomQueryLocalConnection();
                        // If the text does not parse, for example while the field is empty during
                        // typing, the exception is swallowed and the stored port keeps its
                        // previous value.
                        connect.setPort(NumberParser.parseInteger(newVal));
                        mParentSettingsPanel.mEditPrefsControl.
                            setDicomQueryLocalConnection(connect);
                    } catch (Exception ex) {
                        // If the change that an exception was thrown, ignore
                        // this entry.
                    }
                    break;
                } case QUERY_TIMEOUT_FIELD: {
                    // As with the port, text that fails to parse leaves the stored timeout
                    // unchanged.
                    try {
                        // Simply change the value to be an integer.
                        mParentSettingsPanel.mEditPrefsControl.
                            setDicomQueryTimeout(
                            NumberParser.parseInteger(newVal));
                    } catch (Exception ex) {
                        // If the change that an exception was thrown, ignore
                        // this entry.
                    }
                    break;
                } default: {
                    // Make bullet proof and throw an exception as well if
                    // it is, in fact, supposed to be bullet proof.
                    throw new IllegalArgumentException
                    ("Unexpected field id: " + 
                        id + " with value: " + newVal);
                }
            }
        }
    }
}
