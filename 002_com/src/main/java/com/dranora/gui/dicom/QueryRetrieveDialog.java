/*
 * Sets up the dialog for querying and retrieving from remote DICOM archives.
 * showQueryRetrieveDialog pings every queryable connection from preferences, tells the user which
 * ones are offline, and opens the dialog on the reachable ones only. setupDataSource builds a
 * remote data source from the chosen connection, with the preferred name wildcarding and column
 * exclusions. When C-MOVE is on, enableRetrieve may force incoming DICOM connections on, saving
 * the earlier settings in three fields, and resetRetrieve puts them back. Importing and auto-close
 * are then switched off for the dialog.
 */
package com.dranora.gui.dicom;

import com.dranora.dicomservices.OVDataSource;
import com.dranora.dicomservices.OVDicomConnection;
import com.dranora.dicomservices.OVDicomConnectionList;
import com.dranora.dicomservices.OVDicomPing;
import com.dranora.dicomservices.OVDicomServiceUtils;
import com.dranora.dicomservices.pukkaj.DicomServiceUtils;
import com.dranora.examstorage.dicom.DicomElementTag;
import com.dranora.examstorage.dicom.DicomElementTagLibrary;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.preferences.OVPreferences;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import ncase.dicom.DicomInBox;
import ncase.util.NCaseUI;

public class QueryRetrieveDialog extends QueryDialog
{
    private static final OVResourceBundle mResBundle =
    OVResourceBundle.getBundle("com.dranora.gui.dicom.ResBundle");

    /**
     * Connections this dialog may query; the no-argument constructor takes all of them from
     * preferences, while showQueryRetrieveDialog passes only the reachable ones.
     */
    private OVDicomConnectionList mConnectionsList;

    /**
     * Set by enableRetrieve when it changed the incoming settings; the two fields below hold the
     * earlier values so that resetRetrieve can restore them.
     */
    private boolean mForceStarted = false;
    private OVDicomConnection mIncomingConnect = OVDicomConnection.NO_CONNECTION;
    private boolean mIncomingAccept = false;

    public QueryRetrieveDialog()
    {
        this(OVPreferences.getDicomConnections());
    }

    public QueryRetrieveDialog(OVDicomConnectionList connectionsList)
    {
        super(Help.getContextInstance(HelpContextCategoryID.INBASKET, HelpContextSectionID.QUERY_RETRIEVE));
        mConnectionsList = connectionsList;
    }

    /**
     * Returns true only when a dialog was created and made visible.
     */
    public static boolean showQueryRetrieveDialog()
    {
        boolean showing = false;
        OVDicomConnectionList validConnections = OVDicomServiceUtils.getOVDicomServices().createOVDicomConnectionList();
        OVDicomConnectionList errorConnections = OVDicomServiceUtils.getOVDicomServices().createOVDicomConnectionList();
        try {
            // When the query preferences are not set up, only an error is shown and no dialog
            // opens.
            if (DicomServiceUtils.queryPrefsSetupOK()) {
                OVDicomConnectionList list = OVPreferences.getDicomConnections();
                Collection<OVDicomConnection> connections = list.getConnections();
                for (OVDicomConnection connection : connections) {
                    // Only connections whose type can be queried are pinged; the others are
                    // neither reported nor offered.
                    if (connection.getType().canBeQueried()) {
                        if (!OVDicomPing.pingSilent(connection)) {
                            errorConnections.addConnection(connection);
                        } else {
                            validConnections.addConnection(connection);
                        }
                    }
                }
                // Example: with queryable A, B and C where only C fails the ping, the prompt lists
                // A and B as valid and C as offline. Choosing Continue, which is option 0, opens
                // the dialog on A and B.
                if (errorConnections.getNumConnections() > 0) {
                    String title = mResBundle.getString("remote_query_server_title");
                    StringBuffer offlineServers = new StringBuffer();
                    for (OVDicomConnection connection : errorConnections.getConnections()) {
                        offlineServers.append(" - " + OVDicomServiceUtils.getConnectionDisplayName(connection) + "\n");
                    }
                    if (validConnections.getNumConnections() > 0) {
                        StringBuffer validServers = new StringBuffer();
                        for (OVDicomConnection connection : validConnections.getConnections()) {
                            validServers.append(" - " + OVDicomServiceUtils.getConnectionDisplayName(connection) + "\n");
                        }
                        if (validServers.length() > 0) {
                            validServers = new StringBuffer(
                             mResBundle.getString("remote_query_server_valid",
                                                  new I18NString[]{I18NString.getI18NString(validServers.toString())}));
                        }
                        if (offlineServers.length() > 0) {
                            offlineServers = new StringBuffer(
                             mResBundle.getString("remote_query_server_offline",
                                                  new I18NString[]{I18NString.getI18NString(offlineServers.toString())}));
                        }
                        String message = mResBundle.getString("remote_query_server_prompt",
                                                              new I18NString[]{I18NString.getI18NString(validServers.toString()),
                                                                               I18NString.getI18NString(offlineServers.toString())});

                        int selection = OVDialogFactory.showConfirmationCustom(message, title,
                                                                               new String[]{mResBundle.getString("remote_query_server_continue"),
                                                                                            mResBundle.getString("remote_query_server_cancel")},
                        OVDialogType.ERROR);
                        // Any other result, including the cancel button, empties the valid list,
                        // so no dialog opens.
                        if (selection != 0) {
                            validConnections.clearConnections();
                        }
                    } else {
                        // With no server reachable, only the offline list is shown and nothing
                        // opens.
                        String message = mResBundle.getString("remote_query_server_message",
                                                              new I18NString[]{I18NString.getI18NString(offlineServers.toString())});

                        OVDialogFactory.showMessage(message, title, OVDialogType.ERROR);
                        validConnections.clearConnections();
                    }
                }
            } else {
                OVDialogFactory.showMessage(mResBundle.getString("setup_prefs"), OVDialogType.ERROR);
            }
        } catch (Exception ex) {
            // An exception while checking or prompting shows the start-server message instead.
            OVDialogFactory.showMessage(mResBundle.getString("start_server"), OVDialogType.ERROR);
        }

        if (validConnections.getNumConnections() > 0) {
            QueryRetrieveDialog dialog = new QueryRetrieveDialog(validConnections);
            dialog.setVisible(true);
            showing = true;
        }

        return showing;
    }

    public Rectangle getWindowLocation()
    {
        return OVPreferences.getQueryWindow();
    }

    public void setWindowLocation()
    {
        Rectangle helpPos = new Rectangle(getX(), getY(), getWidth(), getHeight());

        OVPreferences.setQueryWindow(helpPos);
    }

    public String getWindowTitle()
    {
        return mResBundle.getString("query_dialog_title");
    }

    public void setupDataSource(OVDicomConnection connection)
    {
        // The services build the data source from the connection; this method only adds selection,
        // wildcarding, the default query and the refresh time.
        OVDataSource ds =
        OVDicomServiceUtils.getOVDicomServices().setupQueryRetrieveDataSource(mResBundle.getString("Remote_Dicom_Archive"),
                                                                              connection);
        ds.setSelected(true);
        ds.setSearch(true);
        setWildcardScheme(ds);

        ds.setDefaultQuery(OVDataSource.QUERY_ALL);
        // The refresh time is the feature setting times ten, so a setting of 3 gives 30; the CD
        // and folder sources use -1 instead.
        ds.setRefreshTime(OVFeatureManager.getDicomQueryRefreshTime() * 10);

        // Exclusions go to the view before createQuery builds the query from the data source.
        excludeQueries();
        createQuery(ds);
    }

    public boolean useImportButton()
    {
        return false;
    }

    public boolean allowQueryParameters()
    {
        return true;
    }

    public boolean warnIfNoQueryFilters()
    {
        // Unlike the local dialogs, a query without filters draws a warning here.
        return true;
    }

    public boolean doImporting()
    {
        boolean doImporting = true;

        // Looks up the service thread on the incoming local port. When it is a DicomInBox and
        // C-MOVE is chosen, the dialog does no importing of its own.
        Thread service = NCaseUI.getService(OVPreferences.getDicomIncomingLocalConnection().getPort());
        if ((service != null) && (service instanceof DicomInBox) && (OVPreferences.getDicomQueryUseCMove())) {
            doImporting = false;
        }

        return doImporting;
    }

    public boolean allowDeleteAfterImport()
    {
        return true;
    }

    public boolean isOK()
    {
        // Both the local query connection and the remote query connection must be configured; each
        // is compared against the NO_CONNECTION constant by reference.
        boolean ok = OVPreferences.getDicomQueryLocalConnection() != OVDicomConnection.NO_CONNECTION
                     && OVPreferences.getDicomQueryConnection() != OVDicomConnection.NO_CONNECTION;
        return ok;
    }

    public synchronized boolean getAutoClose()
    {
        return OVPreferences.getAutoCloseOnRetrieve();
    }

    public String getLastQueryConnection()
    {
        OVDicomConnectionList list = getConnectionList();
        String lastConnect = OVPreferences.getLastQueryConnection();
        // When the saved name is not in this dialog's list, for instance a server left out as
        // offline, the first connection in the list's iteration order is used instead. An empty
        // list returns the saved name unchanged.
        if (list.getConnection(lastConnect) == OVDicomConnection.NO_CONNECTION) {
            Collection<OVDicomConnection> connections = list.getConnections();
            Iterator it = connections.iterator();
            if (it.hasNext()) {
                OVDicomConnection ovDicomConnection = (OVDicomConnection) it.next();
                lastConnect = ovDicomConnection.getName();
            }
        }
        return lastConnect;
    }

    public boolean doAutoClose()
    {
        // Auto-close is offered only when C-MOVE is off.
        return !OVPreferences.getDicomQueryUseCMove();
    }

    public synchronized void setAutoClose(boolean autoClose)
    {
        OVPreferences.setAutoCloseOnRetrieve(autoClose);
    }

    public void setLastQueryConnection(String connectName)
    {
        OVPreferences.setLastQueryConnection(connectName);
    }

    public void enableRetrieve()
    {
        // Acts only under C-MOVE, and only when incoming connections are refused or have no local
        // connection; otherwise the existing incoming setup is used as it is.
        if (((!OVPreferences.getDicomIncomingAccept())
             || (OVPreferences.getDicomIncomingLocalConnection() == OVDicomConnection.NO_CONNECTION)) &&
        (OVPreferences.getDicomQueryUseCMove())) {
            // The previous values are saved before being overwritten. Incoming is then switched on
            // with the query's local connection, and the network setup is rerun.
            mForceStarted = true;
            mIncomingConnect = OVPreferences.getDicomIncomingLocalConnection();
            mIncomingAccept = OVPreferences.getDicomIncomingAccept();
            OVPreferences.setDicomIncomingAccept(true);
            OVPreferences.setDicomIncomingLocalConnection(OVPreferences.getDicomQueryLocalConnection());
            Environment.setupDicomNetworkIncoming();
        }
    }

    public void resetRetrieve()
    {
        // Restores only what this instance forced; clearing the flag last makes a repeated call do
        // nothing.
        if (mForceStarted) {
            OVPreferences.setDicomIncomingAccept(mIncomingAccept);
            OVPreferences.setDicomIncomingLocalConnection(mIncomingConnect);
            Environment.setupDicomNetworkIncoming();
            mForceStarted = false;
        }
    }

    public boolean supportsMultipleSources()
    {
        return true;
    }

    public OVDicomConnectionList getConnectionList()
    {
        return mConnectionsList;
    }

    private void setWildcardScheme(OVDataSource ds)
    {
        int wildcardScheme = OVPreferences.getDicomQueryNameWildcarding();

        // Maps the preference constant to the matching data-source constant; note that the
        // except-start preference selects WILDCARD_ALL_EXCEPT_START.
        switch (wildcardScheme) {
            case OVPreferences.QUERY_NAME_WILDCARD_ALL:
                ds.setWildcardScheme(OVDataSource.WILDCARD_ALL);
                break;
            case OVPreferences.QUERY_NAME_WILDCARD_ALL_AND_CARAT:
                ds.setWildcardScheme(OVDataSource.WILDCARD_ALL_AND_CARAT);
                break;
            case OVPreferences.QUERY_NAME_WILDCARD_ALL_AND_CARAT_ALL:
                ds.setWildcardScheme(OVDataSource.WILDCARD_ALL_AND_CARAT_ALL);
                break;
            case OVPreferences.QUERY_NAME_WILDCARD_SURNAME_END_AND_CARAT:
                ds.setWildcardScheme(OVDataSource.WILDCARD_SURNAME_END_AND_CARAT);
                break;
            case OVPreferences.QUERY_NAME_WILDCARD_END_AND_CARAT:
                ds.setWildcardScheme(OVDataSource.WILDCARD_END_AND_CARAT);
                break;
            case OVPreferences.QUERY_NAME_WILDCARD_EXCEPT_START:
                ds.setWildcardScheme(OVDataSource.WILDCARD_ALL_EXCEPT_START);
                break;
            // Any unrecognised preference value falls back to WILDCARD_ENDS_ONLY.
            default:
                ds.setWildcardScheme(OVDataSource.WILDCARD_ENDS_ONLY);
                break;
        }
    }

    private void excludeQueries()
    {
        /*
* Exclude query column options that user
* preferences says should not be shown
*/
        Set<DicomElementTag> list = DicomElementTagLibrary.getQueryExcludeList();
        // The tags come from the library's query exclude list rather than the CD preference list.
        // An empty set leaves the view as it is; otherwise each tag's braces string is passed in
        // iteration order.
        if (list.size() > 0) {
            String[] stringArray = new String[list.size()];

            int count = 0;
            Iterator<DicomElementTag> i = list.iterator();
            while (i.hasNext()) {
                stringArray[count] = (i.next()).toBracesString();
                count++;
            }

            mInboxView.excludeFilterOptions(stringArray);
        }
    }
}
