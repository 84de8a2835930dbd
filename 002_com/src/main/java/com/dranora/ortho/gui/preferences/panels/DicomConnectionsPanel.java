package com.dranora.ortho.gui.preferences.panels;

import com.dranora.dicomservices.DicomConnectionType;
import com.dranora.dicomservices.OVDicomConnection;
import com.dranora.dicomservices.OVDicomConnectionList;
import com.dranora.dicomservices.OVDicomPing;
import com.dranora.dicomservices.OVDicomServiceUtils;
import com.dranora.env.SystemMonitor;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.preferences.DicomConnectionDetailsDialog;
import com.dranora.ortho.gui.preferences.PreferencesTab;
import com.dranora.ortho.gui.preferences.panels.DicomConnectionsTable.DicomConnectionsTableEntry;
import com.dranora.ortho.preferences.EditPrefsControl;
import com.dranora.resources.OVHolderLoaderType;
import com.dranora.resources.OVIconHolder;
import com.dranora.resources.ResourceLoaderJAR;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DicomConnectionsPanel extends InternalPrefsPanel
{
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.preferences.panels.ResBundle");
    private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle("com.dranora.ortho.gui.preferences.panels.ResImages");

    private DicomConnectionsTable mConnectionTable;
    private JButton mNewConnectionButton;
    private JButton mEditConnectionButton;
    private JButton mDeleteConnectionButton;
    private JButton mTestConnectionButton;
    /**
     * Holds every connection that isRightType rejected while loading; these are never shown or
     * edited here and are only appended back when the full list is rebuilt in notifyChanges.
     */
    private OVDicomConnectionList mUnlistedConnections =
                                                     OVDicomServiceUtils.getOVDicomServices().createOVDicomConnectionList();
    private boolean mLocked;
    private boolean mIncludeLocalConnections;


    private static final OVIconHolder mLocalIcon =
                             ResourceLoaderJAR.getResourceAsIconHolder(mImgBundle.getString("icons_allow_local"),
                                                                       OVHolderLoaderType.ON_DEMAND);
    private static final OVIconHolder mQueryIcon =
                             ResourceLoaderJAR.getResourceAsIconHolder(mImgBundle.getString("icons_allow_query"),
                                                                       OVHolderLoaderType.ON_DEMAND);
    private static final OVIconHolder mStoreIcon =
                             ResourceLoaderJAR.getResourceAsIconHolder(mImgBundle.getString("icons_allow_store"),
                                                                       OVHolderLoaderType.ON_DEMAND);
    private static final OVIconHolder mNoneIcon =
                             ResourceLoaderJAR.getResourceAsIconHolder(mImgBundle.getString("icons_allownone"),
                                                                       OVHolderLoaderType.ON_DEMAND);

    private List<ChangedConnectionListListener> mChangedConnectionListListeners = new ArrayList<>();


    public DicomConnectionsPanel(PreferencesTab parent,
                                 EditPrefsControl editPrefsControl,
                                 boolean includeLocalConnections)
    {
        super(parent, mResBundle.getString("Connection_Editor"),
              mResBundle.getString("DicomConnection_Information_Tooltip"), editPrefsControl);

        mIncludeLocalConnections = includeLocalConnections;
        // Must run after mIncludeLocalConnections is set, since the table, the filter in
        // setupConnections and the legend all read it.
        initComponents();
    }
    //--------------------------------------------------------------------------------------------------------


    /**
     * Register ChangedConnectionListListener's to listen for changes to connection
     * information.
     */
    public void registerConnectionsChangedListener(ChangedConnectionListListener listener)
    {
        // Each listener is held at most once, judged by equals, so registering it again does
        // nothing.
        if(mChangedConnectionListListeners.contains(listener) == false)
        {
            mChangedConnectionListListeners.add(listener);
        }
    }
    //--------------------------------------------------------------------------------------------------------


    /**
     * Remove the specified ChangedConnectionListListener so that it no longer listens for
     * connection information changes.
     */
    public void removeConnectionsChangedListener(ChangedConnectionListListener listener)
    {
        // Removing a listener that was never registered leaves the list unchanged.
        mChangedConnectionListListeners.remove(listener);
    }
    //--------------------------------------------------------------------------------------------------------


    /**
     * Initialize the components on this <code>DicomConnectionsPanel</code>.
     */
    private void initComponents()
    {
        // Only do any initialization if we need this panel...
        if(OVFeatureManager.doDicomNetworkImports() || OVFeatureManager.doDicomNetworkExports() ||
           OVFeatureManager.doQueryRetrieve())
        {
            // The table, buttons and layout exist only when this branch runs; with none of the
            // three features on, the panel stays empty and those fields stay null.
            mEnablePanel = true;

            // Create the table of connection entries to display
            mConnectionTable = new DicomConnectionsTable(mIncludeLocalConnections,
                                                         OVFeatureManager.doQueryRetrieve(),
                                                         OVFeatureManager.doDicomNetworkExports());
            mConnectionTable.addMouseListener(new ConnectionTableMouseAdapter(this));
            // The table asks for enough room to show five entries.
            mConnectionTable.setPreferredVisibleEntries(5);


            // Populate the connection list
            setupConnections();


            setLayout(new BorderLayout());


            // Creation the information panel at the bottom
            JPanel infoPane = new JPanel();
            infoPane.setLayout(new BoxLayout(infoPane, BoxLayout.X_AXIS));
            // The legend shows only the roles this panel can list, matching the conditions in
            // isRightType.
            if(mIncludeLocalConnections)
            {
                infoPane.add(new JLabel(mLocalIcon.getIcon()));
                infoPane.add(new JLabel(mResBundle.getString("Local_Connection")));
                infoPane.add(Box.createHorizontalStrut(5));
            }

            if(OVFeatureManager.doQueryRetrieve())
            {
                infoPane.add(new JLabel(mQueryIcon.getIcon()));
                infoPane.add(new JLabel(mResBundle.getString("Query_Connection")));
                infoPane.add(Box.createHorizontalStrut(5));
            }

            if(OVFeatureManager.doDicomNetworkExports())
            {
                infoPane.add(new JLabel(mStoreIcon.getIcon()));
                infoPane.add(new JLabel(mResBundle.getString("Store_Connection")));
            }
            // No strut follows the store item because it is always last; the glue keeps the legend
            // packed to the left.
            infoPane.add(Box.createHorizontalGlue());


            // Add the connection table and the information panel together
            JPanel tablePane = new JPanel();
            tablePane.setLayout(new BorderLayout());
            tablePane.add(mConnectionTable, BorderLayout.CENTER);
            tablePane.add(infoPane, BorderLayout.SOUTH);


            // Add in the spacer between the table and the top item list
            JPanel connectionEditorPanel = new JPanel();
            connectionEditorPanel.setLayout(new BoxLayout(connectionEditorPanel, BoxLayout.Y_AXIS));
            connectionEditorPanel.add(Box.createVerticalStrut(HDimension.size(10)));
            connectionEditorPanel.add(tablePane);
            connectionEditorPanel.add(Box.createVerticalStrut(HDimension.size(10)));


            // Create the buttons for creating/editing/etc the connection list
            JPanel connectionButtonsPanel = new JPanel();
            mNewConnectionButton = new JButton(mResBundle.getString("New_Connection"));
            mNewConnectionButton.addActionListener(new NewConnectionAction(this));
            // All four buttons share these bounds: width between 100 and 175 and height fixed at
            // 30, in HDimension units.
            mNewConnectionButton.setMaximumSize(new HDimension(175, 30));
            mNewConnectionButton.setMinimumSize(new HDimension(100, 30));
            mNewConnectionButton.setPreferredSize(new HDimension(100, 30));

            mEditConnectionButton = new JButton(mResBundle.getString("Edit_Connection"));
            mEditConnectionButton.addActionListener(new EditConnectionAction(this));
            mEditConnectionButton.setMaximumSize(new HDimension(175, 30));
            mEditConnectionButton.setMinimumSize(new HDimension(100, 30));
            mEditConnectionButton.setPreferredSize(new HDimension(100, 30));

            mDeleteConnectionButton = new JButton(mResBundle.getString("Delete_Conn"));
            mDeleteConnectionButton.addActionListener(new DeleteConnectionAction(this));
            mDeleteConnectionButton.setMaximumSize(new HDimension(175, 30));
            mDeleteConnectionButton.setMinimumSize(new HDimension(100, 30));
            mDeleteConnectionButton.setPreferredSize(new HDimension(100, 30));

            mTestConnectionButton = new JButton(mResBundle.getString("Test_Connection"));
            mTestConnectionButton.addActionListener(new TestConnectionAction(this));
            mTestConnectionButton.setMaximumSize(new HDimension(175, 30));
            mTestConnectionButton.setMinimumSize(new HDimension(100, 30));
            mTestConnectionButton.setPreferredSize(new HDimension(100, 30));

            // Add the buttons to the right of the connection table.
            connectionButtonsPanel.setLayout(new BoxLayout(connectionButtonsPanel, BoxLayout.Y_AXIS));
            // Small gaps of 2 separate New, Edit and Delete, while the larger gap of 15 sets Test
            // apart from the editing buttons.
            connectionButtonsPanel.add(Box.createVerticalStrut(10));
            connectionButtonsPanel.add(mNewConnectionButton);
            connectionButtonsPanel.add(Box.createVerticalStrut(2));
            connectionButtonsPanel.add(mEditConnectionButton);
            connectionButtonsPanel.add(Box.createVerticalStrut(2));
            connectionButtonsPanel.add(mDeleteConnectionButton);
            connectionButtonsPanel.add(Box.createVerticalStrut(15));
            connectionButtonsPanel.add(mTestConnectionButton);


            // Layout the table and the buttons...
            JPanel connectionPanel = new JPanel();
            connectionPanel.setLayout(new BorderLayout());
            connectionPanel.add(tablePane, BorderLayout.CENTER);
            connectionPanel.add(connectionButtonsPanel, BorderLayout.EAST);


            // All that's left is to add the items to the panel
            addItem(connectionPanel, true);
        }
    }
    //--------------------------------------------------------------------------------------------------------


    /**
     * Notify the edit control, and any other listeners to
     * any connection list changes.
     */
    private void notifyChanges(int action, OVDicomConnection connect)
    {
        // The saved list is rebuilt from the table's entries followed by the connections this
        // panel filtered out, so connections of roles not shown here survive every new, edit and
        // delete.
        OVDicomConnectionList newList = OVDicomServiceUtils.getOVDicomServices().createOVDicomConnectionList();
        newList.addList(getListedConnectionsList());
        newList.addList(mUnlistedConnections);

        // Update the preferences object
        mEditPrefsControl.setDicomConnections(newList);

        // Notify any other listeners of the new connections
        for(ChangedConnectionListListener ccl : mChangedConnectionListListeners)
        {
            // Listeners run in registration order, after the edit control already holds the
            // rebuilt list, and each gets the action code and the one connection affected.
            ccl.connectionsChanged(action, connect);
        }

        // Update any button enablements
        updateButtonEnablement();
    }
    //--------------------------------------------------------------------------------------------------------


    /**
     * Examine the retrieved list of connections for the applicable ones
     * for this panel.  Those connections which are applicable to this
     * panel are added to the panel.  All other connections are
     * preserved for re-insertion when the final list of connections
     * is generated.  This essentially allows the panel to filter the
     * connections based on the type of the panel.
     */
    private void setupConnections()
    {
        // Get the connections and sort out the ones we recognize (and are
        // looking for.

        OVDicomConnectionList connections =
                OVDicomServiceUtils.getOVDicomServices().createOVDicomConnectionList(getEditPrefsControl().getDicomConnections());

        // Entries enter the table in the order the preferences hold them.
        for(OVDicomConnection connect : connections.getConnections())
        {
            // Each connection lands in exactly one place, either the table or
            // mUnlistedConnections, never both.
            if(isRightType(connect))
            {
                mConnectionTable.addConnection(new DicomConnectionsTableEntry(connect));
            }
            else
            {
                mUnlistedConnections.addConnection(connect);
            }
        }
    }
    //--------------------------------------------------------------------------------------------------------


    /**
     * Check the type of the specified connection and answer whether or
     * not this panel is the right place to display this type.
     *
     * @return true if this panel is where connection info should be
     * displayed, otherwise false.
     */
    private boolean isRightType(OVDicomConnection connect)
    {
        boolean rightType = false;

        DicomConnectionType type = connect.getType();
        // A connection is listed when any role that is switched on matches. For example, a
        // store-only type is listed only when network exports are on, and otherwise it stays in
        // mUnlistedConnections.
        if((mIncludeLocalConnections && type.canDoLocal()) ||
           (OVFeatureManager.doQueryRetrieve() && type.canBeQueried()) ||
           (OVFeatureManager.doDicomNetworkExports() && type.canDoStore()))
        {
            rightType = true;
        }

        return rightType;
    }
    //--------------------------------------------------------------------------------------------------------


    /**
     * Not really used
     */
    @Override
    public void becomingVisible()
    { }
    //--------------------------------------------------------------------------------------------------------


    /**
     * Not really used
     */
    @Override
    public void becomingInvisible()
    { }
    //--------------------------------------------------------------------------------------------------------


    @Override
    public boolean hasAdminFields()
    {
        // This panel always reports administrative fields; locking only disables buttons, as
        // lockAdminFields shows.
        return true;
    }
    //--------------------------------------------------------------------------------------------------------


    /**
     * Lock this panel's administrative fields.  The connection buttons
     * are just disabled.  The contents of the table are not editable
     * ever.  Given that, we don't need to worry about that one way or
     * the other.
     */
    @Override
    public void lockAdminFields(boolean enabled)
    {
        // True means locked, since the argument is stored as mLocked unchanged.
        mLocked = enabled;
        updateButtonEnablement();
    }
    //--------------------------------------------------------------------------------------------------------


    /**
     * Get the <code>EditPrefsControl</code> managing this panel.
     */
     private EditPrefsControl getEditPrefsControl()
    {
        return mEditPrefsControl;
    }
    //--------------------------------------------------------------------------------------------------------


    private OVDicomConnectionList getListedConnectionsList()
    {
        return mConnectionTable.getConnectionsList();
    }
    //--------------------------------------------------------------------------------------------------------


    /**
     * Update the button enablements based on the current lock state
     * and also whether an entry is selected in the table.
     */
    private void updateButtonEnablement()
    {
        boolean selected = mConnectionTable.hasSelectedEntry();
        // New needs only an unlocked panel. Edit and Delete need an unlocked panel and a
        // selection. Test needs only a selection, so it still works when locked.
        mNewConnectionButton.setEnabled(!mLocked);
        mEditConnectionButton.setEnabled(!mLocked && selected);
        mDeleteConnectionButton.setEnabled(!mLocked && selected);
        mTestConnectionButton.setEnabled(selected);
    }
    //--------------------------------------------------------------------------------------------------------


    /**
     * Create a new connection entry in the table.  When pressed,
     * this action will display a connection detail display and
     * allow the user to enter all specifics about the new
     * Dicom connection.
     */
    private static class NewConnectionAction implements ActionListener
    {
        private DicomConnectionsPanel mParentConnectionsTablePanel;

        //------------------------------------------------------------------

        private NewConnectionAction(DicomConnectionsPanel connectionsTablePanel)
        {
            mParentConnectionsTablePanel = connectionsTablePanel;
        }
        //------------------------------------------------------------------

        public void actionPerformed(ActionEvent e)
        {
            SystemMonitor.systemChanged(SystemMonitor.TIMEOUT);

            // Use the DicomConnectionDetailsDialog to get the new DICOM info from
            // the user.

            DicomConnectionDetailsDialog rDialog =
                    new DicomConnectionDetailsDialog(mParentConnectionsTablePanel.getParentDialog(),
                                                     OVDicomConnection.NO_CONNECTION,
                                                     mParentConnectionsTablePanel.getListedConnectionsList(),
                                                     false);

            // detailsOK is read only after the dialog is no longer visible; this polls every
            // millisecond, and an interrupt does not end the wait.
            while(rDialog.isVisible())
            {
                try
                {
                    Thread.sleep(1);
                }
                catch(InterruptedException e1)
                { }
            }

            // The user influenced dialog is done.
            if(rDialog.detailsOK())
            {
                // Click all the way -- create a new connection entry for the connections table and
                // fill it in based on the results of the new DICOM connection info dialog.

                DicomConnectionsTableEntry connectionEntry = new DicomConnectionsTableEntry(rDialog.getConnection());
                // The entry goes into the table before notifyChanges because the rebuilt list is
                // read from the table; swapping these two steps would save the list without the
                // new connection.
                mParentConnectionsTablePanel.mConnectionTable.addConnection(connectionEntry);
                mParentConnectionsTablePanel.notifyChanges(ChangedConnectionListListener.NEW_ACTION,
                                                           connectionEntry.getConnection());
            }
        }
    }
    //--------------------------------------------------------------------------------------------------------


    /**
     * Provides the ability to edit a connection entry in the table.  When pressed,
     * this action will display a connection detail display and
     * allow the user to edit all specifics about the selected
     * Dicom connection.
     */
    private static class EditConnectionAction implements ActionListener
    {
        private DicomConnectionsPanel mParentConnectionsTablePanel;

        //------------------------------------------------------------------

        private EditConnectionAction(DicomConnectionsPanel connectionsTablePanel)
        {
            mParentConnectionsTablePanel = connectionsTablePanel;
        }
        //------------------------------------------------------------------

        public void actionPerformed(ActionEvent e)
        {
            SystemMonitor.systemChanged(SystemMonitor.TIMEOUT);

            DicomConnectionsTableEntry connectionEntry = mParentConnectionsTablePanel.mConnectionTable.getSelectedConnection();

            // Use the DicomConnectionDetailsDialog to allow the user to edit info about
            // the connection selected in the connection table.
            if(connectionEntry != null)
            {
                // The dialog gets the selected connection; the entry is replaced only when the
                // user confirms the details.
                DicomConnectionDetailsDialog rDialog =
                        new DicomConnectionDetailsDialog(mParentConnectionsTablePanel.getParentDialog(),
                                                         connectionEntry.getConnection(),
                                                         mParentConnectionsTablePanel.getListedConnectionsList(),
                                                         false);

                // The user edited the selected connection.
                if(rDialog.detailsOK())
                {
                    // The user didn't cancel at any point, so 'they changed stuff'.  Change the
                    // connection table entry based on what they changed about the connection.
                    connectionEntry.setConnection(rDialog.getConnection());
                    // The entry was changed in place, so the table is redrawn before the list is
                    // rebuilt from it and the listeners are told.
                    mParentConnectionsTablePanel.mConnectionTable.refreshTable();
                    mParentConnectionsTablePanel.notifyChanges(ChangedConnectionListListener.EDIT_ACTION,
                                                               connectionEntry.getConnection());
                }
            }
        }
    }
    //--------------------------------------------------------------------------------------------------------


    /**
     * Provides the ability to delete a connection entry in the table.  When pressed,
     * this action will delete the specified DicomConnection.
     */
    private static class DeleteConnectionAction implements ActionListener
    {
        private DicomConnectionsPanel mParentConnectionsTablePanel;

        //------------------------------------------------------------------

        private DeleteConnectionAction(DicomConnectionsPanel connectionsTablePanel)
        {
            mParentConnectionsTablePanel = connectionsTablePanel;
        }
        //------------------------------------------------------------------

        public void actionPerformed(ActionEvent e)
        {
            SystemMonitor.systemChanged(SystemMonitor.TIMEOUT);

            DicomConnectionsTableEntry connectionEntry = mParentConnectionsTablePanel.mConnectionTable.getSelectedConnection();

            if(connectionEntry != null)
            {
                int n = JOptionPane.showConfirmDialog(mParentConnectionsTablePanel.getParentDialog(),
                                                      mResBundle.getString("confirm_delete_connection",
                                                                           I18NString.getI18NString(connectionEntry.getName())),
                                                      mResBundle.getString("Delete_Connection"),
                                                      JOptionPane.YES_NO_OPTION);

                // Only an explicit Yes deletes; No or closing the dialog leaves the connection in
                // place.
                if(n == JOptionPane.YES_OPTION)
                {
                    // Removed from the table first so the rebuilt list no longer holds it; the
                    // local reference still lets listeners receive the deleted connection.
                    mParentConnectionsTablePanel.mConnectionTable.deleteConnection(connectionEntry);
                    mParentConnectionsTablePanel.notifyChanges(ChangedConnectionListListener.DELETE_ACTION,
                                                               connectionEntry.getConnection());
                }
            }
        }
    }
    //--------------------------------------------------------------------------------------------------------


    /**
     * Provides the ability to test network connectivity to a given
     * connection in the table.
     */
    private static class TestConnectionAction implements ActionListener
    {
        private DicomConnectionsPanel mParentConnectionsTablePanel;

        //------------------------------------------------------------------

        private TestConnectionAction(DicomConnectionsPanel connectionsTablePanel)
        {
            mParentConnectionsTablePanel = connectionsTablePanel;
        }
        //------------------------------------------------------------------

        public void actionPerformed(ActionEvent e)
        {
            DicomConnectionsTableEntry connectionEntry = mParentConnectionsTablePanel.mConnectionTable.getSelectedConnection();
            // With no selection nothing happens and no message is shown.
            if (connectionEntry != null)
            {
                OVDicomConnection connection = connectionEntry.getConnection();

                // The ping result only chooses between an information message and an error
                // message.
                if (OVDicomPing.pingDialog(connection))
                {
                    OVDialogFactory.showMessage(mParentConnectionsTablePanel.getParentDialog(),
                                                          mResBundle.getString("pingOK"),
                                                          OVDialogType.INFORMATION);
                }
                else
                {
                    OVDialogFactory.showMessage(mParentConnectionsTablePanel.getParentDialog(),
                                                 mResBundle.getString("pingFailed"),
                                                 OVDialogType.ERROR);
                }
            }
        }
        //------------------------------------------------------------------

        /**
         * Use the EditPrefsControl to find the local DICOM connection
         * matching the given connection: the query one for queryable
         * connections or when no outgoing one is set, else the outgoing one.
         */
        private OVDicomConnection getLocalConnection(OVDicomConnection connect)
        {
            OVDicomConnection dicomConnection = mParentConnectionsTablePanel.mEditPrefsControl.getDicomOutgoingLocalConnection();
            // Compared by reference, so only the NO_CONNECTION instance itself counts as having no
            // outgoing connection.
            if (dicomConnection == OVDicomConnection.NO_CONNECTION ||
                connect.getType().canBeQueried())
                dicomConnection = mParentConnectionsTablePanel.mEditPrefsControl.getDicomQueryLocalConnection();
            return dicomConnection;
        }
    }
    //--------------------------------------------------------------------------------------------------------


    private static class ConnectionTableMouseAdapter extends MouseAdapter
    {
        private DicomConnectionsPanel mParentConnectionsTablePanel;

        //------------------------------------------------------------------

        public ConnectionTableMouseAdapter(DicomConnectionsPanel connectionsTablePanel)
        {
            mParentConnectionsTablePanel = connectionsTablePanel;
        }
        //------------------------------------------------------------------

        @Override
        public void mousePressed(MouseEvent e)
        {
            SystemMonitor.systemChanged(SystemMonitor.TIMEOUT);
        }
        //------------------------------------------------------------------

        @Override
        public void mouseClicked(MouseEvent e)
        {
            SystemMonitor.systemChanged(SystemMonitor.TIMEOUT);

            // Check for table selection or double-click on an entry.  In selection, just
            // save the selection.  If it was a double-click, take action as if the
            // user pressed on the Edit button.

            mParentConnectionsTablePanel.updateButtonEnablement();

            // Button enablement was refreshed just before this, since the click may have changed
            // the selection.
            DicomConnectionsTableEntry entry = mParentConnectionsTablePanel.mConnectionTable.getSelectedConnection();
            // Uses the same conditions as the Edit button's enablement, so a double-click cannot
            // edit while the panel is locked or nothing is selected.
            if((entry != null) && (!mParentConnectionsTablePanel.mLocked) &&
               (e.getClickCount() == 2))
            {
                // Presses the Edit button for one millisecond so the edit goes through
                // EditConnectionAction exactly as a real press would.
                mParentConnectionsTablePanel.mEditConnectionButton.doClick(1);
            }
        }
        //------------------------------------------------------------------
    }
    //--------------------------------------------------------------------------------------------------------


    public interface ChangedConnectionListListener
    {
        /**
         * Action codes passed to connectionsChanged tell whether the connection was added, edited
         * or deleted.
         */
        public static final int NEW_ACTION = 1;
        public static final int EDIT_ACTION = 2;
        public static final int DELETE_ACTION = 3;


        /**
         * Called by the DicomConnectionsPanel when there are changes to the
         * list of DicomConnections.
         */
        public void connectionsChanged(int action, OVDicomConnection connect);
    }
}
