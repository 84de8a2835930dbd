package com.dranora.ortho.preferences.workstation;

import com.dranora.dicomservices.DicomConnectionType;
import com.dranora.dicomservices.OVDicomConnection;
import com.dranora.dicomservices.OVDicomConnectionList;
import com.dranora.dicomservices.OVDicomServiceUtils;
import com.dranora.examstorage.dicom.DicomElementTag;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.Monitors;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.security.User;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.preferences.system.DicomConnectionPrefs;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.util.DebugUtils;
import com.dranora.util.WorkstationInformation;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.TreeSet;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

/**
 * The Workstation Preferences.
 */
public class WorkstationPreferences {

    /**
     * These key names are what the server file stores. Renaming a constant leaves values saved
     * under the old name unread.
     */
    private static final String PREF_APP_VERSION = "app_version";
    private static final String PREF_WORKSTATION = "workstation";
    
    private static final String PREF_REG_NAME = "reg_name";
    private static final String PREF_REG_NUMBER = "reg_number";
    private static final String PREF_PERMITTED_USERS = "permitted_users";
    
    private static final String PREF_MAIN_MONITOR = "main_monitor_id";
    private static final String PREF_HELP_MONITOR = "help_monitor_id";

    private static final String PREF_INHIBIT_COMMIT = "inhibit_commit";

    private static final String PREF_MAINWIN_X = "main_win_x";
    private static final String PREF_MAINWIN_Y = "main_win_y";
    private static final String PREF_MAINWIN_W = "main_win_w";
    private static final String PREF_MAINWIN_H = "main_win_h";
    
    private static final String PREF_HELPWIN_X = "help_win_x";
    private static final String PREF_HELPWIN_Y = "help_win_y";
    private static final String PREF_HELPWIN_W = "help_win_w";
    private static final String PREF_HELPWIN_H = "help_win_h";

    private static final String PREF_QUERYWIN_X = "query_win_x";
    private static final String PREF_QUERYWIN_Y = "query_win_y";
    private static final String PREF_QUERYWIN_W = "query_win_w";
    private static final String PREF_QUERYWIN_H = "query_win_h";
    private static final String PREF_QUERYCDWIN_X = "querycd_win_x";
    private static final String PREF_QUERYCDWIN_Y = "querycd_win_y";
    private static final String PREF_QUERYCDWIN_W = "querycd_win_w";
    private static final String PREF_QUERYCDWIN_H = "querycd_win_h";
    private static final String PREF_QUERYFLDWIN_X = "queryfld_win_x";
    private static final String PREF_QUERYFLDWIN_Y = "queryfld_win_y";
    private static final String PREF_QUERYFLDWIN_W = "queryfld_win_w";
    private static final String PREF_QUERYFLDWIN_H = "queryfld_win_h";

    /**
     * The local title, port and connection keys are read by createConnectionsFromOldSettings,
     * which turns them into named connections and removes the title and port keys.
     */
    private static final String PREF_DICOM_INCOMING_ACCEPT = "dicom_incoming_accept";
    private static final String PREF_DICOM_INCOMING_LOCAL_AETITLE = "dicom_incoming_local_aetitle";
    private static final String PREF_DICOM_INCOMING_LOCAL_PORT = "dicom_incoming_local_port";
    private static final String PREF_DICOM_INCOMING_LOCAL_CONNECTION = "dicom_incoming_local_connection";

    private static final String PREF_DICOM_QUERY_FILTER_TYPE = "dicom_query_filter_type";
    private static final String PREF_DICOM_QUERY_CUSTOM_FILTER = "dicom_query_custom_filter";
    private static final String PREF_DICOM_QUERY_MODEL = "dicom_query_model";
    private static final String PREF_DICOM_QUERY_NAME_WILDCARDING = "dicom_query_name_wildcarding";
    private static final String PREF_DICOM_QUERY_LOCAL_AETITLE = "dicom_query_local_aetitle";
    private static final String PREF_DICOM_QUERY_LOCAL_PORT = "dicom_query_local_port";
    private static final String PREF_DICOM_QUERY_LOCAL_CONNECTION = "dicom_query_local_connection";
    private static final String PREF_DICOM_QUERY_USE_C_MOVE = "dicom_query_usecmove";
    private static final String PREF_DICOM_QUERY_REMOTE_AETITLE = "dicom_query_remote_aetitle";
    private static final String PREF_DICOM_QUERY_REMOTE_IP = "dicom_query_remote_ip";
    private static final String PREF_DICOM_QUERY_REMOTE_PORT = "dicom_query_remote_port";

    private static final String PREF_DICOM_OUTGOING_SAVE_LOCAL = "dicom_outgoing_save_local";
    private static final String PREF_DICOM_OUTGOING_COMMIT_LOCAL = "dicom_outgoing_commit_local";
    private static final String PREF_DICOM_OUTGOING_COMPRESS = "dicom_outgoing_compress";
    private static final String PREF_DICOM_OUTGOING_LOCAL_AETITLE = "dicom_outgoing_local_aetitle";
    private static final String PREF_DICOM_OUTGOING_LOCAL_CONNECTION = "dicom_outgoing_local_connection";
    private static final String PREF_DICOM_OUTGOING_REMOTE_AETITLE = "dicom_outgoing_remote_aetitle";
    private static final String PREF_DICOM_OUTGOING_REMOTE_IP = "dicom_outgoing_remote_ip";
    private static final String PREF_DICOM_OUTGOING_REMOTE_PORT = "dicom_outgoing_remote_port";

    private static final String PREF_DICOM_DRIVE = "dicom_drive";

    private static final String PREF_CURRENT_USER = "current_user";
    
    /**
     * This minimum is passed to Monitors.validateBounds for every window, including the help and
     * query windows.
     */
    private static final int WIN_MIN_WIDTH = 1000;
    private static final int WIN_MIN_HEIGHT = 740;
    
    /**
     * DICOM limits an Application Entity title to 16 characters.
     */
    private static final int MAX_AETITLE_LENGTH = 16;
    
    /**
     * This is the total number of attempts, including the first.
     */
    private static final int READ_RETRYS = 5;
    
    private Preferences mWorkstationPrefs;
    private DicomConnectionPrefs mConnectionPrefs;
    
    /**
     * This becomes true once an import attempt completes, including one where the server offered
     * no stream.
     */
    private boolean mImported = false;
    
    /**
     * Field initialisers run in textual order before the constructor body, so this field must stay
     * above the window defaults that read it. Those defaults reflect the monitor layout at the
     * moment of construction.
     */
    Rectangle monitorBounds = Monitors.getDranoRaMonitorBounds().getBounds();
    
    private double mMainWinX = monitorBounds.x;
    private double mMainWinY = monitorBounds.y;
    private double mMainWinW = monitorBounds.width;
    private double mMainWinH = monitorBounds.height;
    
    private double mHelpWinX = mMainWinX;
    private double mHelpWinY = mMainWinY;
    private double mHelpWinW = mMainWinW;
    private double mHelpWinH = mMainWinH;
    
    /**
     * The query windows default to the monitor inset by 50 on every side. For example, a 1920x1080
     * monitor at 0,0 gives 50,50 with a size of 1820x980.
     */
    private double mQueryWinX = mMainWinX+50;
    private double mQueryWinY = mMainWinY+50;
    private double mQueryWinW = mMainWinW-100;
    private double mQueryWinH = mMainWinH-100;
    private double mQueryCDWinX = mQueryWinX;
    private double mQueryCDWinY = mQueryWinY;
    private double mQueryCDWinW = mQueryWinW;
    private double mQueryCDWinH = mQueryWinH;
    private double mQueryFldWinX = mQueryWinX;
    private double mQueryFldWinY = mQueryWinY;
    private double mQueryFldWinW = mQueryWinW;
    private double mQueryFldWinH = mQueryWinH;

    /**
     * Creates a new WorkstationPreferences.
     */
    public WorkstationPreferences() {
        // This is the per-user node for this class's package. importPrefs then fills it from the
        // server copy straight away.
        mWorkstationPrefs = Preferences.userNodeForPackage(getClass());
        mConnectionPrefs = new DicomConnectionPrefs(mWorkstationPrefs);
        importPrefs();
    }
    
    /**
     * Creates a new, empty WorkstationPreferences below the given root node.
     * @param prefsRoot the root node
     */
    public WorkstationPreferences(Preferences prefsRoot) {
        // The existing child node is removed and recreated so this instance starts with no keys.
        // Unlike the no-argument constructor, nothing is imported from the server and no migration
        // runs.
        try {
            mWorkstationPrefs = prefsRoot.node(PREF_WORKSTATION);
            mWorkstationPrefs.removeNode();
            mWorkstationPrefs = prefsRoot.node(PREF_WORKSTATION);
            mConnectionPrefs = new DicomConnectionPrefs(mWorkstationPrefs);
        } catch (BackingStoreException ex) {
            Log.getErrorLog().println("Cannot remove Workstation Preferences node: ", ex);
            mConnectionPrefs = new DicomConnectionPrefs(mWorkstationPrefs);
        }
    }
    
    /**
     * Reads the Workstation Preferences from the workstation preference file on the server.
     */
    public void importPrefs() {
        InputStream in = null;
        mImported = false;
        if (RemoteServices.lockWorkstationPreferences()) {
            // Up to READ_RETRYS (5) attempts are made while the server lock is held. The loop
            // stops at the first attempt that completes, including one where the server offers no
            // stream. A format or I/O error is only logged and leads to the next attempt, so after
            // five failures mImported stays false and nothing has been imported.
            for (int i=0; i<READ_RETRYS && !mImported; i++) {
                try {
                    in = RemoteServices.inWorkstationPreferences();
                    if (in != null) {
                        // Preferences.importPreferences is static and writes into whichever nodes
                        // the XML document names, not into mWorkstationPrefs itself. Values land
                        // in this node only if the server file describes this node.
                        Preferences.importPreferences(in);
                    }
                    mImported = true;
                } catch (InvalidPreferencesFormatException ex) {
                    Log.getErrorLog().println("Invalid Workstation Preferences format: ", ex);
                } catch (IOException ex) {
                    Log.getErrorLog().println("Cannot read to Workstation Preferences: ", ex);
                } finally {
                    if (in != null) { 
                        try {
                            in.close();
                        } catch (IOException ex) { }
                    }
                }
            }
    		RemoteServices.unlockWorkstationPreferences();
        }
        // The stream reference stays null only when the lock was not obtained or the server
        // offered no stream, so initialise runs only for a workstation without a server copy.
        // After a stream was read it has been closed, but the reference is still non-null, so this
        // branch is skipped.
        if (in == null) {
            initialise();
        }
        // The three migrations run after the import so that title and port keys read from the
        // server file are folded into named connections. Each is a no-op once a connection of that
        // name exists.
        createConnectionsFromOldSettings("OVIncoming_Local", 
                PREF_DICOM_INCOMING_LOCAL_CONNECTION, 
                PREF_DICOM_INCOMING_LOCAL_AETITLE, 
                "", 
                PREF_DICOM_INCOMING_LOCAL_PORT);
        createConnectionsFromOldSettings("OVQuery_Local", 
                PREF_DICOM_QUERY_LOCAL_CONNECTION, 
                PREF_DICOM_QUERY_LOCAL_AETITLE, 
                "", 
                PREF_DICOM_QUERY_LOCAL_PORT);
        createConnectionsFromOldSettings("OVOutgoing_Local",
                PREF_DICOM_OUTGOING_LOCAL_CONNECTION, 
                PREF_DICOM_OUTGOING_LOCAL_AETITLE, 
                "", 
                "");
    }
    
    /**
     * Exports the current Workstation Preferences to the workstation preference file on the server.
     * @return true if the preferences are successfully exported.
     */
    public boolean exportPrefs() {
        boolean exported = false;
        OutputStream out = null;
        // Export takes the same server lock as import and flush. When the lock cannot be obtained,
        // the method returns false without trying.
        if (RemoteServices.lockWorkstationPreferences()) {
            try {
                out = RemoteServices.outWorkstationPreferences();
                if (out != null) {
                    // exportSubtree writes this node together with all of its child nodes.
                    mWorkstationPrefs.exportSubtree(out);
                    // This is set only once a stream was obtained and the whole subtree was
                    // written; a null stream leaves the result false.
                    exported = true;
                }
            } catch (BackingStoreException ex) {
                Log.getErrorLog().println("Cannot read Workstation Preferences from backing store: ", ex);
            } catch (IOException ex) {
                Log.getErrorLog().println("Cannot write to Workstation Preferences: ", ex);
            } finally {
                if (out != null) { 
                    try {
                        out.close();
                    } catch (IOException ex) { }
                }
    		    // Unlocking sits in finally so it follows every attempt, but only on the path
    		    // where the lock was obtained.
    		    RemoteServices.unlockWorkstationPreferences();
            }
        }
        return exported;
    }
    
    /**
     * Returns the version of the current preferences set.
     * @return the current version
     */
    public final String getApplicationVersion() {
        // "not_set" is returned when no version has ever been stored.
        return mWorkstationPrefs.get(PREF_APP_VERSION, "not_set");
    }
    
    /**
     * Sets the version of the saved preferences.
     * @param vers the current version
     */
    public final void setApplicationVersion(String vers) {
        // A null version leaves the stored value unchanged, as in the registration and
        // current-user setters. The monitor ID and DICOM string setters instead store "" for null.
        if (vers != null) {
            mWorkstationPrefs.put(PREF_APP_VERSION, vers);
        }
    }

    /**
     * Returns the name that the current installation is registered to.
     * @return the name
     */
    public final String getRegistrationName() {
        return mWorkstationPrefs.get(PREF_REG_NAME, null);
    }
    
    /**
     * Returns the number that the current installation is registered to.
     * @return the number
     */
    public final String getRegistrationNumber() {
        return mWorkstationPrefs.get(PREF_REG_NUMBER, null);
    }
    
    /**
     * Returns the number of users that are permitted by the current
     * installation registration.
     * @return the permitted users
     */
    public final int getPermittedUsers() {
        // A missing key reads as 0. A negative value is clamped to 0 and skips the minimum. Any
        // other value is raised to at least OVFeatureManager.getDefaultUserCount(). With a default
        // count of 2, a stored 0 or 1 returns 2, while a stored -1 returns 0.
        int users = mWorkstationPrefs.getInt(PREF_PERMITTED_USERS, 0);
        if (users < 0) {
            users = 0;
        } else {
            int minUsers = OVFeatureManager.getDefaultUserCount();
            if (users < minUsers) {
                users = minUsers;
            }
        }
        return users;
    }
    
    /**
     * Sets the name to be saved as the registered name.
     * @param name the name
     */
    public final void setRegistrationName(String name) {
        if (name != null) {
            mWorkstationPrefs.put(PREF_REG_NAME, name);
        }
    }

    /**
     * Sets the key to be saved as the registration number.
     * @param key the key
     */
    public final void setRegistrationNumber(String key) {
        if (key != null) {
            mWorkstationPrefs.put(PREF_REG_NUMBER, key);
        }
    }
    
    /**
     * Sets the number of users that is permitted by the current installation.
     * @param users the number of users
     */
    public final void setPermittedUsers(int users) {
        mWorkstationPrefs.putInt(PREF_PERMITTED_USERS, users);
    }
    
    /**
     * Returns the ID of the monitor used for the main window.
     * @return the main monitor ID
     */
    public final String getMainMonitorID() {
        return mWorkstationPrefs.get(PREF_MAIN_MONITOR, "");
    }

    /**
     * Returns the ID of the monitor used for the help window.
     * @return the help monitor ID
     */
    public final String getHelpMonitorID() {
        return mWorkstationPrefs.get(PREF_HELP_MONITOR, "");
    }

    /**
     * Returns the flag to indicate whether all commit actions are to be inhibited.
     * @return the commit disable flag
     */
    public final boolean getInhibitCommit() {
        return mWorkstationPrefs.getBoolean(PREF_INHIBIT_COMMIT, false);
    }
    
    /**
     * Returns the position and size of the main window in terms of
     * monitor pixels.
     * @return the main window dimensions
     */
    public final Rectangle getMainWindow() {
        double x = mWorkstationPrefs.getDouble(PREF_MAINWIN_X, mMainWinX);
        double y = mWorkstationPrefs.getDouble(PREF_MAINWIN_Y, mMainWinY);
        double w = mWorkstationPrefs.getDouble(PREF_MAINWIN_W, mMainWinW);
        double h = mWorkstationPrefs.getDouble(PREF_MAINWIN_H, mMainWinH);
        // A stored size below 130x30 is treated as unusable and replaced by the full monitor size,
        // while the stored position is kept. Any size that remains is still raised to at least
        // WIN_MIN_WIDTH by WIN_MIN_HEIGHT in validateWindow.
        if (w < 130 || h < 30) {
            w = mMainWinW;
            h = mMainWinH;
        }
        Rectangle mainWindow = new Rectangle();
        // Rectangle.setRect with doubles stores the smallest integer rectangle enclosing the
        // values, so fractional stored coordinates are widened.
        mainWindow.setRect(x, y, w, h);
        return validateWindow(mainWindow);
    }
    
    /**
     * Returns the position and size of the help window in terms of
     * monitor pixels.
     * @return the help window dimensions
     */
    public final Rectangle getHelpWindow() {
        double x = mWorkstationPrefs.getDouble(PREF_HELPWIN_X, mHelpWinX);
        double y = mWorkstationPrefs.getDouble(PREF_HELPWIN_Y, mHelpWinY);
        double w = mWorkstationPrefs.getDouble(PREF_HELPWIN_W, mHelpWinW);
        double h = mWorkstationPrefs.getDouble(PREF_HELPWIN_H, mHelpWinH);
        // An unusable help size falls back to the main window default size.
        if (w < 130 || h < 30) {
            w = mMainWinW;
            h = mMainWinH;
        }
        Rectangle helpWindow = new Rectangle();
        helpWindow.setRect(x, y, w, h);
        return validateWindow(helpWindow);
    }
    
    /**
     * Returns the position and size of the query window in terms of
     * monitor pixels.
     * @return the query window dimensions
     */
    public final Rectangle getQueryWindow() {
        double x = mWorkstationPrefs.getDouble(PREF_QUERYWIN_X, mQueryWinX);
        double y = mWorkstationPrefs.getDouble(PREF_QUERYWIN_Y, mQueryWinY);
        double w = mWorkstationPrefs.getDouble(PREF_QUERYWIN_W, mQueryWinW);
        double h = mWorkstationPrefs.getDouble(PREF_QUERYWIN_H, mQueryWinH);
        // Query windows accept sizes down to 113x27. A smaller stored size falls back to the main
        // window default size, not to the inset query default.
        if (w < 113 || h < 27) {
            w = mMainWinW;
            h = mMainWinH;
        }
        Rectangle queryWindow = new Rectangle();
        queryWindow.setRect(x, y, w, h);
        return validateWindow(queryWindow);
    }
    
    /**
     * Returns the position and size of the query CD window in terms of
     * monitor pixels.
     * @return the query CD window dimensions
     */
    public final Rectangle getQueryCDWindow() {
        double x = mWorkstationPrefs.getDouble(PREF_QUERYCDWIN_X, mQueryCDWinX);
        double y = mWorkstationPrefs.getDouble(PREF_QUERYCDWIN_Y, mQueryCDWinY);
        double w = mWorkstationPrefs.getDouble(PREF_QUERYCDWIN_W, mQueryCDWinW);
        double h = mWorkstationPrefs.getDouble(PREF_QUERYCDWIN_H, mQueryCDWinH);
        // Same thresholds and fallback as getQueryWindow.
        if (w < 113 || h < 27) {
            w = mMainWinW;
            h = mMainWinH;
        }
        Rectangle queryWindow = new Rectangle();
        queryWindow.setRect(x, y, w, h);
        return validateWindow(queryWindow);
    }
    
    /**
     * Returns the position and size of the query folder window in terms of
     * monitor pixels.
     * @return the query folder window dimensions
     */
    public final Rectangle getQueryFolderWindow() {
        double x = mWorkstationPrefs.getDouble(PREF_QUERYFLDWIN_X, mQueryFldWinX);
        double y = mWorkstationPrefs.getDouble(PREF_QUERYFLDWIN_Y, mQueryFldWinY);
        double w = mWorkstationPrefs.getDouble(PREF_QUERYFLDWIN_W, mQueryFldWinW);
        double h = mWorkstationPrefs.getDouble(PREF_QUERYFLDWIN_H, mQueryFldWinH);
        // Same thresholds and fallback as getQueryWindow.
        if (w < 113 || h < 27) {
            w = mMainWinW;
            h = mMainWinH;
        }
        Rectangle queryWindow = new Rectangle();
        queryWindow.setRect(x, y, w, h);
        return validateWindow(queryWindow);
    }
    
    /**
     * Sets the ID of the monitor to be used when creating the main window.
     * @param monitorID the monitor ID
     */
    public final void setMainMonitorID(String monitorID) {
        // Null is stored as "", which is the same value the getter returns when nothing is set.
        mWorkstationPrefs.put(PREF_MAIN_MONITOR, monitorID==null?"":monitorID);
    }

    /**
     * Sets the ID of the monitor to be used when creating the help window.
     * @param monitorID the monitor ID
     */
    public final void setHelpMonitorID(String monitorID) {
        mWorkstationPrefs.put(PREF_HELP_MONITOR, monitorID==null?"":monitorID);
    }

    /**
     * Sets the flag whether to inhibit all commit actions.
     * @param inhibit the indicator
     */
    public final void setInhibitCommit(boolean inhibit) {
        mWorkstationPrefs.putBoolean(PREF_INHIBIT_COMMIT, inhibit);
    }
    
    /**
     * Sets the dimensions of the main window in terms of monitor pixels.
     * @param window the window dimensions
     */
    public final void setMainWindow(Rectangle window) {
        // The window must not be null. Its values are stored as doubles and read back through
        // getMainWindow, which reapplies the size checks.
        mWorkstationPrefs.putDouble(PREF_MAINWIN_X, window.getX());
        mWorkstationPrefs.putDouble(PREF_MAINWIN_Y, window.getY());
        mWorkstationPrefs.putDouble(PREF_MAINWIN_W, window.getWidth());
        mWorkstationPrefs.putDouble(PREF_MAINWIN_H, window.getHeight());
    }
    
    /**
     * Sets the dimensions of the help window in terms of monitor pixels.
     * @param window the window dimensions
     */
    public final void setHelpWindow(Rectangle window) {
        mWorkstationPrefs.putDouble(PREF_HELPWIN_X, window.getX());
        mWorkstationPrefs.putDouble(PREF_HELPWIN_Y, window.getY());
        mWorkstationPrefs.putDouble(PREF_HELPWIN_W, window.getWidth());
        mWorkstationPrefs.putDouble(PREF_HELPWIN_H, window.getHeight());
    }
    
    /**
     * Sets the dimensions of the query window in terms of monitor pixels.
     * @param window the window dimensions
     */
    public final void setQueryWindow(Rectangle window) {
        mWorkstationPrefs.putDouble(PREF_QUERYWIN_X, window.getX());
        mWorkstationPrefs.putDouble(PREF_QUERYWIN_Y, window.getY());
        mWorkstationPrefs.putDouble(PREF_QUERYWIN_W, window.getWidth());
        mWorkstationPrefs.putDouble(PREF_QUERYWIN_H, window.getHeight());
    }
    
    /**
     * Sets the dimensions of the query CD window in terms of monitor pixels.
     * @param window the window dimensions
     */
    public final void setQueryCDWindow(Rectangle window) {
        mWorkstationPrefs.putDouble(PREF_QUERYCDWIN_X, window.getX());
        mWorkstationPrefs.putDouble(PREF_QUERYCDWIN_Y, window.getY());
        mWorkstationPrefs.putDouble(PREF_QUERYCDWIN_W, window.getWidth());
        mWorkstationPrefs.putDouble(PREF_QUERYCDWIN_H, window.getHeight());
    }
    
    /**
     * Sets the dimensions of the query folder window in terms of monitor pixels.
     * @param window the window dimensions
     */
    public final void setQueryFolderWindow(Rectangle window) {
        mWorkstationPrefs.putDouble(PREF_QUERYFLDWIN_X, window.getX());
        mWorkstationPrefs.putDouble(PREF_QUERYFLDWIN_Y, window.getY());
        mWorkstationPrefs.putDouble(PREF_QUERYFLDWIN_W, window.getWidth());
        mWorkstationPrefs.putDouble(PREF_QUERYFLDWIN_H, window.getHeight());
    }
    
    /**
     * Returns the name of the default storage drive.
     * @return the default storage drive.
     */
    public final String getDicomDefaultDrive() {
        return mWorkstationPrefs.get(PREF_DICOM_DRIVE, "PROMPT");
    }
    
    /**
     * Returns the indicator of whether the import is to occur automatically or with prompting.
     * @return the acceptance indicator
     */
    public final boolean getDicomIncomingAccept() {
        return mWorkstationPrefs.getBoolean(PREF_DICOM_INCOMING_ACCEPT, false);
    }
    
    /**
     * Returns the type of the current local query filter.
     * @return the filter type.
     */
    public final String getDicomQueryFilterType() {
        return mWorkstationPrefs.get(PREF_DICOM_QUERY_FILTER_TYPE, "Filter_Type_Basic");
    }

    /**
     * Returns the set of tags to be used for the custom local query filter.
     * @return the custom filter.
     */
    public final Set<DicomElementTag> getDicomQueryCustomFilter() {
        // The OVFeatureManager exclude list is used only when the key is absent. A filter saved
        // from null is stored as "" and is passed on as it is, not replaced by the default.
        return DicomElementTag.processStringArray(mWorkstationPrefs.get(
                PREF_DICOM_QUERY_CUSTOM_FILTER, OVFeatureManager.getQueryExcludeList()));
    }
    
    /**
     * Returns the type of the current query model.
     * @return the query model.
     */
    public final int getDicomQueryModel() {
        return mWorkstationPrefs.getInt(PREF_DICOM_QUERY_MODEL, OVPreferences.QUERY_MODEL_STUDY_ROOT);
    }

    /**
     * Returns the type of the name wildcarding to be employed on queries.
     * @return the wildcard type.
     */
    public final int getDicomQueryNameWildcarding() {
        return mWorkstationPrefs.getInt(PREF_DICOM_QUERY_NAME_WILDCARDING, OVPreferences.QUERY_NAME_WILDCARD_ENDS);
    }
    
    /**
     * Returns whether the query should be a C-Move (as opposed to a C-Get).
     * @return the selection indicator.
     */
    public final boolean getDicomQueryUseCMove() {
        return mWorkstationPrefs.getBoolean(PREF_DICOM_QUERY_USE_C_MOVE, true);
    }
    
    /**
     * Returns the AE Title to be used when requesting a remote query.
     * @return the AE Title.
     */
    public final String getDicomQueryRemoteAETitle() {
        return mWorkstationPrefs.get(PREF_DICOM_QUERY_REMOTE_AETITLE, "");
    }
    
    /**
     * Returns the IP address to be used when requesting a remote query.
     * @return the IP address.
     */
    public final String getDicomQueryRemoteIP() {
        return mWorkstationPrefs.get(PREF_DICOM_QUERY_REMOTE_IP, "");
    }
    
    /**
     * Returns the Port to be used when requesting a remote query.
     * @return the Port.
     */
    public final int getDicomQueryRemotePort() {
        return mWorkstationPrefs.getInt(PREF_DICOM_QUERY_REMOTE_PORT, 0);
    }
    
    /**
     * Returns the indicator of whether the when sending to the local database the image should be
     * stored.
     * @return the save indicator which is true by default.
     */
    public final boolean getDicomOutgoingSaveLocal() {
        return mWorkstationPrefs.getBoolean(PREF_DICOM_OUTGOING_SAVE_LOCAL, true);
    }
    
    /**
     * Returns the indicator of whether the when sending to the local database the image should be
     * made available in the local database.
     * @return the commit indicator which is true by default.
     */
    public final boolean getDicomOutgoingCommitLocal() {
        return mWorkstationPrefs.getBoolean(PREF_DICOM_OUTGOING_COMMIT_LOCAL, true);
    }
    
    /**
     * Returns the compression state to be used on outgoing transfers.
     * @return the compression state
     */
    public final boolean getDicomOutgoingCompress() {
        return mWorkstationPrefs.getBoolean(PREF_DICOM_OUTGOING_COMPRESS, false);
    }
    
    /**
     * Returns the AE Title to be used when sending to the remote system.
     * @return the AE Title.
     */
    public final String getDicomOutgoingRemoteAETitle() {
        return mWorkstationPrefs.get(PREF_DICOM_OUTGOING_REMOTE_AETITLE, "");
    }
    
    /**
     * Returns the IP address to be used when sending to the remote system.
     * @return the IP address.
     */
    public final String getDicomOutgoingRemoteIP() {
        return mWorkstationPrefs.get(PREF_DICOM_OUTGOING_REMOTE_IP, "");
    }
    
    /**
     * Returns the Port to be used when sending to the remote system.
     * @return the Port.
     */
    public final int getDicomOutgoingRemotePort() {
        return mWorkstationPrefs.getInt(PREF_DICOM_OUTGOING_REMOTE_PORT, 0);
    }
    
    /**
     * Sets the name of the current default storage drive.
     * @param drive the default storage drive.
     */
    public final void setDicomDefaultDrive(String drive) {
        // Preferences.put rejects a null value with NullPointerException. Unlike the other string
        // setters, this one does not map a null drive to "".
        mWorkstationPrefs.put(PREF_DICOM_DRIVE, drive);
    }
    
    /**
     * Sets the indicator of whether the import is to occur automatically or with prompting.
     * @param accept the acceptance indicator
     */
    public final void setDicomIncomingAccept(boolean accept) {
        mWorkstationPrefs.putBoolean(PREF_DICOM_INCOMING_ACCEPT, accept);
    }
    
    /**
     * Sets the type of the current local query filter.
     * @param type the filter type.
     */
    public final void setDicomQueryFilterType(String type) {
        mWorkstationPrefs.put(PREF_DICOM_QUERY_FILTER_TYPE, type==null?"":type);
    }

    /**
     * Sets the set of tags to be used for the custom local query filter.
     * @param filter the custom filter.
     */
    public final void setDicomQueryCustomFilter(TreeSet filter) {
        mWorkstationPrefs.put(PREF_DICOM_QUERY_CUSTOM_FILTER, filter==null?"":DicomElementTag.processArrayList(filter));
    }
    
    /**
     * Sets the type of the current query model.
     * @param model the query model.
     */
    public final void setDicomQueryModel(int model) {
        mWorkstationPrefs.putInt(PREF_DICOM_QUERY_MODEL, model);
    }
    
    /**
     * Sets the type of the current name wildcarding type.
     * @param type the wildcard type.
     */
    public final void setDicomQueryNameWildcarding(int type) {
        mWorkstationPrefs.putInt(PREF_DICOM_QUERY_NAME_WILDCARDING, type);
    }
    
    /**
     * Sets whether the query should be a C-Move (as opposed to a C-Get).
     * @param use the selection indicator.
     */
    public final void setDicomQueryUseCMove(boolean use) {
        mWorkstationPrefs.putBoolean(PREF_DICOM_QUERY_USE_C_MOVE, use);
    }
    
    /**
     * Sets the AE Title to be used when requesting a remote query.
     * @param aetitle the AE Title.
     */
    public final void setDicomQueryRemoteAETitle(String aetitle) {
        mWorkstationPrefs.put(PREF_DICOM_QUERY_REMOTE_AETITLE, aetitle==null?"":aetitle);
    }
    
    /**
     * Sets the IP address be used when requesting a remote query.
     * @param ip the IP address.
     */
    public final void setDicomQueryRemoteIP(String ip) {
        mWorkstationPrefs.put(PREF_DICOM_QUERY_REMOTE_IP, ip==null?"":ip);;
    }
    
    /**
     * Sets the Port to be used when requesting a remote query.
     * @param port the Port.
     */
    public final void setDicomQueryRemotePort(int port) {
        mWorkstationPrefs.putInt(PREF_DICOM_QUERY_REMOTE_PORT, port);;
    }
    
    /**
     * Sets the indicator of whether the when sending to the local database the image should be
     * stored.
     * @param local the save indicator
     */
    public final void setDicomOutgoingSaveLocal(boolean local) {
        mWorkstationPrefs.putBoolean(PREF_DICOM_OUTGOING_SAVE_LOCAL, local);
    }
    
    /**
     * Sets the indicator of whether the when sending to the local database the image should be
     * made available in the local database.
     * @param local the commit indicator
     */
    public final void setDicomOutgoingCommitLocal(boolean local) {
        mWorkstationPrefs.putBoolean(PREF_DICOM_OUTGOING_COMMIT_LOCAL, local);
    }
    
    /**
     * Sets the compression state to be used on outgoing transfers.
     * @param compress the compression state
     */
    public final void setDicomOutgoingCompress(boolean compress) {
        mWorkstationPrefs.putBoolean(PREF_DICOM_OUTGOING_COMPRESS, compress);
    }
    
    /**
     * Sets the AE Title to be used when sending to the remote system.
     * @param aetitle the AE Title.
     */
    public final void setDicomOutgoingRemoteAETitle(String aetitle) {
        mWorkstationPrefs.put(PREF_DICOM_OUTGOING_REMOTE_AETITLE, aetitle==null?"":aetitle);
    }
    
    /**
     * Sets the IP address to be used when sending to the remote system.
     * @param ip the IP address.
     */
    public final void setDicomOutgoingRemoteIP(String ip) {
        mWorkstationPrefs.put(PREF_DICOM_OUTGOING_REMOTE_IP, ip==null?"":ip);;
    }
    
    /**
     * Sets the Port to be used when sending to the remote system.
     * @param port the Port.
     */
    public final void setDicomOutgoingRemotePort(int port) {
        mWorkstationPrefs.putInt(PREF_DICOM_OUTGOING_REMOTE_PORT, port);
    }
    
    /**
     * Returns the list of Dicom Connections that have been defined for
     * this workstation.
     * @return the connections
     */
    public final OVDicomConnectionList getDicomConnections() {
        return mConnectionPrefs.getDicomConnections();
    }
    
    /**
     * Adds a Dicom Connection to the saved connections.
     * @param connect the new connection
     */
    public final void addDicomConnection(OVDicomConnection connect) {
        mConnectionPrefs.addDicomConnection(connect);
    }

    /**
     * Deletes a Dicom Connection from the saved connections.
     * @param connect the connection on which the deletion is to be based
     */
    public final void deleteDicomConnection(OVDicomConnection connect) {
        mConnectionPrefs.deleteDicomConnection(connect);
    }

    /**
     * Returns the local incoming Dicom Connection.
     * @return the connection
     */
    public final OVDicomConnection getDicomIncomingLocalConnection() {
        // The three local connection setters all add to the shared connection list, this one under
        // the name "OVIncoming_Local".
        return mConnectionPrefs.getNamedDicomConnection("OVIncoming_Local");
    }

    /**
     * Sets the local incoming Dicom Connection.
     * @param connect the connection
     */
    public final void setDicomIncomingLocalConnection(OVDicomConnection connect) {
        // Stored under the incoming name, which the getter reads, whatever the connection's own name.
        mConnectionPrefs.addDicomConnection(OVDicomServiceUtils.getOVDicomServices().createOVDicomConnection(
                "OVIncoming_Local", connect.getIPAddress(), connect.getPort(), connect.getAETitle(), connect.getType()));
    }

    /**
     * Returns the local query Dicom Connection.
     * @return the connection
     */
    public final OVDicomConnection getDicomQueryLocalConnection() {
        return mConnectionPrefs.getNamedDicomConnection("OVQuery_Local");
    }

    /**
     * Sets the local query Dicom Connection.
     * @param connect the connection
     */
    public final void setDicomQueryLocalConnection(OVDicomConnection connect) {
        mConnectionPrefs.addDicomConnection(OVDicomServiceUtils.getOVDicomServices().createOVDicomConnection(
                "OVQuery_Local", connect.getIPAddress(), connect.getPort(), connect.getAETitle(), connect.getType()));
    }

    /**
     * Returns the local outgoing Dicom Connection.
     * @return the connection
     */
    public final OVDicomConnection getDicomOutgoingLocalConnection() {
        return mConnectionPrefs.getNamedDicomConnection("OVOutgoing_Local");
    }

    /**
     * Sets the local outgoing Dicom Connection.
     * @param connect the connection
     */
    public final void setDicomOutgoingLocalConnection(OVDicomConnection connect) {
        mConnectionPrefs.addDicomConnection(OVDicomServiceUtils.getOVDicomServices().createOVDicomConnection(
                "OVOutgoing_Local", connect.getIPAddress(), connect.getPort(), connect.getAETitle(), connect.getType()));
    }

    /**
     * Returns the Dicom Connection with the given name.
     * @param name the connection name
     * @return the connection
     */
    public final OVDicomConnection getNamedDicomConnection(String name) {
        return mConnectionPrefs.getNamedDicomConnection(name);
    }
    
    /**
     * Sets the list of Dicom Connections.
     * @param connections the list of connections
     */
    public final void setDicomConnections(OVDicomConnectionList connections) {
        mConnectionPrefs.setDicomConnections(connections);
    }
    
    /**
     * Gets the name of the previous user
     * @return the name or an empty string if no user had logged in before 
     */
    public final String getCurrentUser() {
        // An empty value falls back to OVPreferences.oldGetCurrentUser and writes the result here,
        // so later calls read it from this node. When the fallback also gives nothing, "" is
        // written and the fallback repeats on every call.
        String currentUser = mWorkstationPrefs.get(PREF_CURRENT_USER, "");
        if (currentUser.equals("")) {
            currentUser = OVPreferences.oldGetCurrentUser();
            if (currentUser == null) {
                currentUser = "";
            }
            setCurrentUser(currentUser);
        }
        return currentUser;
    }
    
    /**
     * Sets the name of the user as the current user.
     * @param name the user's name
     */
    public final void setCurrentUser(String name) {
        if (name != null) {
            mWorkstationPrefs.put(PREF_CURRENT_USER, name);
        }
    }
    
    /**
     * Return the full name of the current user, or an empty string if not
     * running multi-user or the user is unknown.
     * @return the full name
     */
    public String getCurrentUserFullName() {
        String fullName = "";
        if (Environment.getAPI().isMultiUser()) {
        	// The user name is read through OVPreferences, not through getCurrentUser of this
        	// instance. An empty name or an unknown user leaves the full name empty.
        	String userName = OVPreferences.getCurrentUser();
        	if (userName.length() > 0) {
	        	User user = OVPreferences.getUser(userName);
	        	if (user != null) {
	            	fullName = user.getFullName();
	        	}
        	}
        }
        return fullName;
    }
    
    /**
     * Updates the preferences from the backing store.
     */
    public void sync() {
        try {
            // Unlike flush, sync does not take the server lock. Failures are written only to the
            // debug channel.
            mWorkstationPrefs.sync();
        } catch (BackingStoreException ex) {
            DebugUtils.println(DranoRaDebugControl.PREFERENCES, "Sync Backing store exception");
        } 
    }

    /**
     * Writes the preferences to the backing store and then synchronises them.
     */
    public void flush() {
        // Flushing happens only while the server lock is held. When the lock cannot be obtained,
        // nothing is written and no error is reported. Backing store failures reach only the debug
        // channel.
        if (RemoteServices.lockWorkstationPreferences()) {
            try {
                mWorkstationPrefs.flush();
                // Calling sync after flush pulls in changes others have made to the backing store
                // since the last read.
                mWorkstationPrefs.sync();
            } catch (BackingStoreException ex) {
                DebugUtils.println(DranoRaDebugControl.PREFERENCES, "flush Backing store exception");
            } finally {
		        RemoteServices.unlockWorkstationPreferences();
            }
        }
    }
    
    /**
     * Resets the prefs.
     */
    public void resetPrefs() {
        // Registration details, application version, permitted users, the current user, the custom
        // query filter and the query window geometry are not removed here and survive a reset.
        mWorkstationPrefs.remove(PREF_MAIN_MONITOR);
        mWorkstationPrefs.remove(PREF_HELP_MONITOR);
        mWorkstationPrefs.remove(PREF_INHIBIT_COMMIT);
        mWorkstationPrefs.remove(PREF_MAINWIN_X);
        mWorkstationPrefs.remove(PREF_MAINWIN_Y);
        mWorkstationPrefs.remove(PREF_MAINWIN_W);
        mWorkstationPrefs.remove(PREF_MAINWIN_H);
        mWorkstationPrefs.remove(PREF_HELPWIN_X);
        mWorkstationPrefs.remove(PREF_HELPWIN_Y);
        mWorkstationPrefs.remove(PREF_HELPWIN_W);
        mWorkstationPrefs.remove(PREF_HELPWIN_H);
        mWorkstationPrefs.remove(PREF_DICOM_INCOMING_ACCEPT);
        mWorkstationPrefs.remove(PREF_DICOM_INCOMING_LOCAL_CONNECTION);
        mWorkstationPrefs.remove(PREF_DICOM_QUERY_FILTER_TYPE);
        mWorkstationPrefs.remove(PREF_DICOM_QUERY_MODEL);
        mWorkstationPrefs.remove(PREF_DICOM_QUERY_NAME_WILDCARDING);
        mWorkstationPrefs.remove(PREF_DICOM_QUERY_LOCAL_CONNECTION);
        mWorkstationPrefs.remove(PREF_DICOM_QUERY_USE_C_MOVE);
        mWorkstationPrefs.remove(PREF_DICOM_QUERY_REMOTE_AETITLE);
        mWorkstationPrefs.remove(PREF_DICOM_QUERY_REMOTE_IP);
        mWorkstationPrefs.remove(PREF_DICOM_QUERY_REMOTE_PORT);
        mWorkstationPrefs.remove(PREF_DICOM_OUTGOING_SAVE_LOCAL);
        mWorkstationPrefs.remove(PREF_DICOM_OUTGOING_COMMIT_LOCAL);
        mWorkstationPrefs.remove(PREF_DICOM_OUTGOING_COMPRESS);
        mWorkstationPrefs.remove(PREF_DICOM_OUTGOING_LOCAL_CONNECTION);
        mWorkstationPrefs.remove(PREF_DICOM_OUTGOING_REMOTE_AETITLE);
        mWorkstationPrefs.remove(PREF_DICOM_OUTGOING_REMOTE_IP);
        mWorkstationPrefs.remove(PREF_DICOM_OUTGOING_REMOTE_PORT);
        mWorkstationPrefs.remove(PREF_DICOM_DRIVE);
        mConnectionPrefs.resetPrefs();
        initialise();
    }
    
    // =============== PRIVATE =================
    
    /**
     * Initialisation hook; currently does nothing.
     */
    private void initialise() {
    }
    
    /**
     * Initialisation from previous settings; currently does nothing.
     */
    private void initialiseFromOldSettings() {
    }
    
    /**
     * Validates the given window bounds against the monitors.
     * @param window the window bounds
     * @return the validated bounds
     */
    private final Rectangle validateWindow(Rectangle window) {
        // All windows share this one minimum, so the smaller size checks in the getters only
        // decide when to fall back to the default size.
        return Monitors.validateBounds(window, WIN_MIN_WIDTH, WIN_MIN_HEIGHT);
    }
    
    /**
     * Makes a default AE Title from the host name
     * @return the default title
     */
    private static String getDefaultAETitle() {
        // The "OV" prefix is added before the length check, so it always survives truncation.
        String aeTitle = "OV"+WorkstationInformation.getHostname();
        if (aeTitle.length() > MAX_AETITLE_LENGTH) {
            // A title longer than MAX_AETITLE_LENGTH is cut to MAX_AETITLE_LENGTH-1 characters.
            // For example, "OV" plus a 20-character host name gives 22 characters, which are
            // trimmed to 15. Titles of 16 characters or fewer are kept whole.
            aeTitle = aeTitle.substring(0, MAX_AETITLE_LENGTH-1);
        }
        return aeTitle;
    }
    
    /**
     * Create a default Dicom Connection for the given type that would 
     * be constructed using the previous settings.
     * @param name the connection name
     * @param connection the connection setting pref name
     * @param titleTag the AE Title setting pref name
     * @param ipTag the IP setting pref name
     * @param portTag the port setting pref name
     */
    private void createConnectionsFromOldSettings(String name, String connection, 
                                String titleTag, String ipTag, String portTag) { 
        // This is an identity comparison against the NO_CONNECTION sentinel. Migration happens
        // only when no connection of this name is stored, so it runs at most once per name.
        if (mConnectionPrefs.getNamedDicomConnection(name) == 
               OVDicomConnection.NO_CONNECTION) {
            String title = mWorkstationPrefs.get(titleTag, 
                    getDefaultAETitle());
            String ipAddress = mWorkstationPrefs.get(ipTag, "");
            // The port falls back to 104 when the port key holds no value.
            int port = mWorkstationPrefs.getInt(portTag, 104);
            OVDicomConnection connect = OVDicomServiceUtils.
                getOVDicomServices().createOVDicomConnection(name, ipAddress, 
                    port, title, DicomConnectionType.TYPE_LOCAL_ONLY);
            mConnectionPrefs.addDicomConnection(connect);
            // The connection key receives the AE title, not the connection name. Removing the
            // title, IP and port keys afterwards makes later reads of them fall back to defaults.
            mWorkstationPrefs.put(connection, title);
            mWorkstationPrefs.remove(titleTag);
            mWorkstationPrefs.remove(ipTag);
            mWorkstationPrefs.remove(portTag);
        }
    }
    
}
