/*
 * Holds the application-wide settings in one java.util.prefs node, shared with helpers for user
 * accounts, DICOM connections and server addresses, and moves that node to and from a remote store
 * through RemoteServices. Every read and write of the remote store is done while holding the
 * RemoteServices system-preferences lock, and is skipped when the lock cannot be taken. Setters
 * first compare the new value with what the getter currently returns and feed the result into a
 * sticky dirty flag, and exportPrefs writes only when that flag is set and the last import
 * succeeded. Import also turns legacy single-connection DICOM keys into connection entries when no
 * connections exist yet.
 */
package com.dranora.ortho.preferences.system;

import com.dranora.dicomservices.DicomConnectionType;
import com.dranora.dicomservices.OVDicomConnection;
import com.dranora.dicomservices.OVDicomConnectionList;
import com.dranora.dicomservices.OVDicomServiceUtils;
import com.dranora.env.typelists.Species;
import com.dranora.examstorage.dicom.DicomElementTag;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.security.User;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.preferences.server.ServerPreferences;
import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RSServiceType;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.util.Crypt;
import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

public class SystemPreferences {

    /* The marker size for a trial version */
    private final static int DEMO_MARKER_SIZE = 25;

    /* The number of times to try reading the prefs */
    private static final int READ_RETRYS = 5;

    /* Application Version Preference name */
    private final static String PREF_APP_VERSION = "app_version";

    /* Registration Name Preference name */
    private final static String PREF_REG_NAME = "reg_name";

    /* Registration Number Preference name */
    private final static String PREF_REG_NUMBER = "reg_number";

    /* Marker Size Preference name */
    private final static String PREF_MARKER_SIZE = "marker_size";

    /* Permitted Users Preference name */
    private final static String PREF_PERMITTED_USERS = "permitted_users";

    /* Over size Preference names */
    private final static String PREF_HIP_AP_OVERSIZE = "hip_ap_oversize";
    private final static String PREF_HIP_ML_OVERSIZE = "hip_ml_oversize";
    private final static String PREF_KNEE_OVERSIZE = "knee_oversize";
    private final static String PREF_SHOULDER_OVERSIZE = "shldr_oversize";
    private final static String PREF_UNSPEC_OVERSIZE = "unspec_oversize";

    /* Email Preference names */
    private final static String PREF_SMTP_SERVER = "smtp_server";
    private final static String PREF_TO_ADDRESS = "to_addr";
    private final static String PREF_CC_ADDRESS = "cc_addr";
    private final static String PREF_FROM_ADDRESS = "from_addr";

    /* Encryption Key Preference names */
    private final static String PREF_ENC_USERKEY = "enc_user_key";

    /* Admin Panel Password Preference name */
    private final static String PREF_ADMIN_PWD = "admin_pwd";
    private final static String PREF_ADMIN_ENCRYPTED_PWD = "admin_password";

    /* Admin Panel WebPACS Address Preference name */
    private final static String PREF_WEBPACS_ADDRESS = "webpacs_addr";

    /* Current Logged On User Preference name */
    private final static String PREF_CURRENT_USER = "current_user";

    /* DICOM Preference names */
    private final static String PREF_DICOM_PREFS_SYSTEM = "dicom_prefs_system";
    private final static String PREF_DICOM_QUERY_FILTER_TYPE = "dicom_query_filter_type";
    private final static String PREF_DICOM_QUERY_CUSTOM_FILTER = "dicom_query_custom_filter";
    private final static String PREF_DICOM_QUERY_MODEL = "dicom_query_model";
    private final static String PREF_DICOM_QUERY_NAME_WILDCARDING = "dicom_query_name_wildcarding";
    private final static String PREF_DICOM_QUERY_USE_C_MOVE = "dicom_query_usecmove";
    private final static String PREF_DICOM_QUERY_TIMEOUT = "dicom_query_timeout";

    private final static String PREF_DICOM_OUTGOING_SAVE_LOCAL = "dicom_outgoing_save_local";
    private final static String PREF_DICOM_OUTGOING_COMMIT_LOCAL = "dicom_outgoing_commit_local";
    private final static String PREF_DICOM_OUTGOING_COMPRESS = "dicom_outgoing_compress";

    private final static String PREF_DICOM_QUERY_CONNECTION = "dicom_query_connection";
    private final static String PREF_DICOM_OUTGOING_CONNECTION = "dicom_outgoing_connection";

    /**
     * Legacy per-connection keys, read only by createConnectionsFromOldSettings and removed once
     * converted; the two keys above then hold just the connection name.
     */
    private final static String PREF_DICOM_QUERY_REMOTE_AETITLE = "dicom_query_remote_aetitle";
    private final static String PREF_DICOM_QUERY_REMOTE_IP = "dicom_query_remote_ip";
    private final static String PREF_DICOM_QUERY_REMOTE_PORT = "dicom_query_remote_port";

    private final static String PREF_DICOM_OUTGOING_REMOTE_AETITLE = "dicom_outgoing_remote_aetitle";
    private final static String PREF_DICOM_OUTGOING_REMOTE_IP = "dicom_outgoing_remote_ip";
    private final static String PREF_DICOM_OUTGOING_REMOTE_PORT = "dicom_outgoing_remote_port";

    /**
     * Node shared with the three helper objects below, so their data is exported and imported as
     * part of this node's subtree.
     */
    private Preferences mSystemPrefs;

    private UserAccountsOld mUserAccounts;
    private DicomConnectionPrefs mConnectionPrefs;
    private ServerPreferences mServerPrefs;

    /**
     * Set only when import finishes a pass without an exception; exportPrefs refuses to write
     * while it is false, so a failed read can never overwrite the remote copy.
     */
    private boolean mImported = false;
    /**
     * Dirty flag that only ever turns on through setHasChanged; it is cleared after a successful
     * import or export, and set outright by resetPrefs.
     */
    private boolean mHasChanged = false;


    /**
     * Reads from the package-based user node and then imports right away, so the object is ready
     * to use once built.
     */
    public SystemPreferences() {
        mSystemPrefs = Preferences.userNodeForPackage(this.getClass());
        mUserAccounts = new UserAccountsOld(mSystemPrefs);
        mConnectionPrefs = new DicomConnectionPrefs(mSystemPrefs);
        mServerPrefs = new ServerPreferences(mSystemPrefs);
        importPrefs();
    }

    /**
     * Removes the existing "system" child and creates it again, so the object starts with an empty
     * node; importPrefs is not called, mImported stays false, and exportPrefs will not write from
     * this instance.
     */
    public SystemPreferences(Preferences prefsRoot) {
        try {
            mSystemPrefs = prefsRoot.node("system");
            mSystemPrefs.removeNode();
            mSystemPrefs = prefsRoot.node("system");
            mUserAccounts = new UserAccountsOld(mSystemPrefs);
            mConnectionPrefs = new DicomConnectionPrefs(mSystemPrefs);
            mServerPrefs = new ServerPreferences(mSystemPrefs);
        } catch (BackingStoreException ex) {
        }
    }

    /* Import the system preferences from backing store */
    public void importPrefs() {
        InputStream in = null;
        mImported = false;

        // When the lock is not granted, no read is attempted, in stays null and mImported stays
        // false.
        if (RemoteServices.lockSystemPreferences()) {
            // Up to five attempts, each failure followed by a 10 ms sleep, so a run of failures
            // costs about 50 ms of sleeping; the loop ends at the first pass that throws nothing.
            for (int i = 0; i < READ_RETRYS && !mImported; i++) {
                try {
                    in = RemoteServices.inSystemPreferences();
                    if (in != null) {
                        // The static import writes into the user or system preference tree named
                        // in the document, which is how the values reach mSystemPrefs without
                        // being read from the stream here.
                        Preferences.importPreferences(in);
                    }

                    // Reached even when the remote service returned no stream, so a missing remote
                    // copy still counts as a successful import.
                    mImported = true;
                }
                catch (InvalidPreferencesFormatException ex) {
                    // Errors are logged only on the last attempt (i == 4), so retries that later
                    // succeed leave no trace in the error log.
                    if (i == READ_RETRYS - 1) Log.getErrorLog().println("Invalid System Preferences format: ", ex);
    
                    // Sleep for 10ms before trying again
                    try { Thread.sleep(10); }
                    catch (InterruptedException ex1) { }
                }
                catch (Exception ex) {
                    if (i == READ_RETRYS - 1) Log.getErrorLog().println("Cannot read from System Preferences: ", ex);
    
                    // Sleep for 10ms before trying again
                    try { Thread.sleep(10); }
                    catch (InterruptedException ex1) { }
                }
                finally {
                    if (in != null) {
                        try { in.close(); }
                        catch (IOException ex) { }
                    }
                }
            }

            // Released only inside the lock branch, so an unlock is never made without a matching
            // lock.
            RemoteServices.unlockSystemPreferences();
        }

        // The Preferences file or database did not exist so initialise the preferences
        if (in == null) {
            initialise();
        }

        // Check for old connection Preferences to import
        if (mConnectionPrefs.getNumberOfConnections() == 0) {
            createConnectionsFromOldSettings(PREF_DICOM_QUERY_CONNECTION, PREF_DICOM_QUERY_REMOTE_AETITLE,
                            PREF_DICOM_QUERY_REMOTE_IP, PREF_DICOM_QUERY_REMOTE_PORT, true);
            createConnectionsFromOldSettings(PREF_DICOM_OUTGOING_CONNECTION, PREF_DICOM_OUTGOING_REMOTE_AETITLE,
                            PREF_DICOM_OUTGOING_REMOTE_IP, PREF_DICOM_OUTGOING_REMOTE_PORT, false);
        }

        // Cleared after the conversion above, so the keys that conversion writes do not by
        // themselves make the next exportPrefs write.
        mHasChanged = false;
    }

    /* Export the system preferences to backing store */
    public boolean exportPrefs() {
        // Starts as true, so the result is false only when the lock was taken and then no stream
        // came back or writing threw; a refused lock or an unchanged node both return true.
        boolean exported = true;

        if (mImported) {
            if (mHasChanged) {
                if (RemoteServices.lockSystemPreferences()) {
                    OutputStream out = null;
                    exported = false;
    
                    try {
                        out = RemoteServices.outSystemPreferences();
                        if (out != null) {
                            mSystemPrefs.exportSubtree(out);
                            exported = true;
                            // The dirty flag is cleared only after exportSubtree returns, so a
                            // failed write leaves it set and a later export tries again.
                            mHasChanged = false;
                        }
                    }
                    catch (BackingStoreException ex) {
                        Log.getErrorLog().println("Cannot write System Preferences to backing store: ", ex);
                    }
                    catch (IOException ex) {
                        Log.getErrorLog().println("Cannot write to System Preferences: ", ex);
                    }
                    finally {
                        if (out != null) {
                            try { out.close(); }
                            catch (IOException ex) {
                            }
                        }

                        RemoteServices.unlockSystemPreferences();
                    }
                }
            }
        }
        else {
            Log.getErrorLog().println("Did not write System Preferences to backing store since were never loaded correctly ");
        }

        return exported;
    }

    /* Application Version Methods ***************************************************************/

    public final String getApplicationVersion() {
        return mSystemPrefs.get(PREF_APP_VERSION, "not_set");
    }

    public final void setApplicationVersion(String vers) {

        // The comparison runs before the write; a null version leaves the stored value in place
        // but still counts as a change when one was stored.
        setHasChanged(getApplicationVersion(), vers);
        if (vers != null) {
            mSystemPrefs.put(PREF_APP_VERSION, vers);
        }
    }

    /**
     * Compare two objects for equality
     */
    private void setHasChanged(Object oldValue, Object newValue) {
        // Null-tolerant comparison: null to null is no change, null to a value is a change, and
        // otherwise equals() decides.
        if (oldValue != null)
            setHasChanged(!oldValue.equals(newValue));
        else if (newValue != null)
            setHasChanged(true);
    }

    /**
     * Same null rules as the Object version, but content is compared byte by byte, because arrays
     * from getByteArray are new objects each time.
     */
    private void setHasChanged(byte[] oldArray, byte[] newArray) {
        if (oldArray != null)
            setHasChanged(!contentEquals(oldArray, newArray));
        else if (newArray != null)
            setHasChanged(true);
    }


    /**
     * Both null counts as equal. A length mismatch sets equals to false before the loop, so the
     * loop never indexes past the end of array2.
     */
    private static final boolean contentEquals(byte[] array1, byte[] array2) {
        boolean equals = true;
  
        if (array1 == null) {
            if (array2 != null) {
                equals = false;
            }
        } else if (array2 == null) {
            equals = false;
        } else {
            equals = (array1.length == array2.length);
  
            for (int i = 0; i < array1.length && equals; i++) {
                if (array1[i] != array2[i]) {
                    equals = false;
                }
            }
        }
        return equals;
    }

    /**
     * Compare two doubles for equality
     */
    private void setHasChanged(double oldValue, double newValue) {
        setHasChanged(oldValue != newValue);
    }

    /**
     * Compare two int for equality
     */
    private void setHasChanged(int oldValue, int newValue) {
        setHasChanged(oldValue != newValue);
    }

    /**
     * Compare two booleans for equality
     */
    private void setHasChanged(boolean oldValue, boolean newValue) {
        setHasChanged(oldValue != newValue);
    }

    /**
     * Mark the preferences as changed if the given flag is set
     */
    private void setHasChanged(boolean newBoolean) {
        // Sticky OR: a later false can never clear a change already recorded, only an import, an
        // export or resetPrefs can.
        mHasChanged = mHasChanged || newBoolean;
    }

    /* Registration Name Methods *****************************************************************/

    public final String getRegistrationName() {
        return mSystemPrefs.get(PREF_REG_NAME, null);
    }

    public final String getRegistrationNumber() {
        return mSystemPrefs.get(PREF_REG_NUMBER, null);
    }

    public final User getUser(String name) {
        return mUserAccounts.getUser(name);
    }

    public final int getNumberOfUsers() {
        return mUserAccounts.getNumberOfUsers();
    }

    public final Vector getUserNames() {
        return mUserAccounts.getUserNames();
    }

    public final Vector getUsers() {
        return mUserAccounts.getUsers();
    }

    /**
     * Negative stored counts become 0 and are not raised; other values are raised to the feature
     * manager's default. With a default of 5, stored 2 gives 5, stored 8 gives 8 and stored -1
     * gives 0.
     */
    public final int getPermittedUsers() {
        int users = mSystemPrefs.getInt(PREF_PERMITTED_USERS, 0);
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

    public final void setRegistrationName(String name) {
        setHasChanged(getRegistrationName(), name);
        if (name != null) {
            mSystemPrefs.put(PREF_REG_NAME, name);
        }
    }

    public final void setRegistrationNumber(String key) {
        setHasChanged(getRegistrationNumber(), key);
        if (key != null) {
            mSystemPrefs.put(PREF_REG_NUMBER, key);
        }
    }

    public final void setPermittedUsers(int users) {
        // Compared with the clamped value, so storing 3 when the getter shows 5 counts as a change
        // even if 3 was already stored.
        setHasChanged(getPermittedUsers(), users);
        mSystemPrefs.putInt(PREF_PERMITTED_USERS, users);
    }

    public final void clearUsers() {
        mUserAccounts.clearUsers();
    }


    /* Default Marker Size Methods ***************************************************************/

    public final double getDefaultMarkerSize() {
        // With no stored value, a demo build gets 25 and any other build 0.0.
        double defaultMarker = OVFeatureManager.isDemo() ? DEMO_MARKER_SIZE : 0.0D;
        return mSystemPrefs.getDouble(PREF_MARKER_SIZE, defaultMarker);
    }

    public final double getDefaultHipAPOversize() {
        return mSystemPrefs.getDouble(PREF_HIP_AP_OVERSIZE, 115.0);
    }

    public final double getDefaultHipMLOversize() {
        return mSystemPrefs.getDouble(PREF_HIP_ML_OVERSIZE, 115.0);
    }

    public final double getDefaultKneeOversize() {
        return mSystemPrefs.getDouble(PREF_KNEE_OVERSIZE, 105.0);
    }

    public final double getDefaultShoulderOversize() {
        return mSystemPrefs.getDouble(PREF_SHOULDER_OVERSIZE, 110.0);
    }

    public final double getDefaultUnspecifiedOversize() {
        // The int default is widened to double, so an unset value reads as 102.0 for animal
        // products and 115.0 otherwise.
        int defaultValue = (OVFeatureManager.getProductSpecies() == Species.ANIMAL ? 102 : 115);
        return mSystemPrefs.getDouble(PREF_UNSPEC_OVERSIZE, defaultValue);
    }

    public final void setDefaultMarkerSize(double size) {
        setHasChanged(getDefaultMarkerSize(), size);
        mSystemPrefs.putDouble(PREF_MARKER_SIZE, size);
    }

    public final void setDefaultHipAPOversize(double over) {
        setHasChanged(getDefaultHipAPOversize(), over);
        mSystemPrefs.putDouble(PREF_HIP_AP_OVERSIZE, over);
    }

    public final void setDefaultHipMLOversize(double over) {
        setHasChanged(getDefaultHipMLOversize(), over);
        mSystemPrefs.putDouble(PREF_HIP_ML_OVERSIZE, over);
    }

    public final void setDefaultKneeOversize(double over) {
        setHasChanged(getDefaultKneeOversize(), over);
        mSystemPrefs.putDouble(PREF_KNEE_OVERSIZE, over);
    }

    public final void setDefaultShoulderOversize(double over) {
        setHasChanged(getDefaultShoulderOversize(), over);
        mSystemPrefs.putDouble(PREF_SHOULDER_OVERSIZE, over);
    }

    public final void setDefaultUnspecifiedOversize(double over) {
        setHasChanged(getDefaultUnspecifiedOversize(), over);
        mSystemPrefs.putDouble(PREF_UNSPEC_OVERSIZE, over);
    }

    /* Remote Server Preference Methods **********************************************************/

    public final String getServerAddress(RSServiceType serviceType, RSServerType serverType) {
        return mServerPrefs.getServerAddress(serviceType, serverType);
    }

    public final void setServerAddress(RSServiceType serviceType, RSServerType serverType,
                                       String serverAddress) {
        // Compared with the address the server helper returns now, before that helper stores the
        // new one.
        setHasChanged(getServerAddress(serviceType, serverType), serverAddress);
        mServerPrefs.setServerAddress(serviceType, serverType, serverAddress);
    }

    /* Email Preference Methods ******************************************************************/

    public final String getSmtpServer() {
        return mSystemPrefs.get(PREF_SMTP_SERVER, null);
    }

    public final String getToAddress() {
        return mSystemPrefs.get(PREF_TO_ADDRESS, null);
    }

    public final String getCcAddress() {
        return mSystemPrefs.get(PREF_CC_ADDRESS, null);
    }

    public final String getFromAddress() {
        return mSystemPrefs.get(PREF_FROM_ADDRESS, null);
    }

    public final void setSmtpServer(String server) {
        setHasChanged(getSmtpServer(), server);
        if (server != null) {
            mSystemPrefs.put(PREF_SMTP_SERVER, server);
        }
    }

    public final void setToAddress(String addr) {
        setHasChanged(getToAddress(), addr);
        if (addr != null) {
            mSystemPrefs.put(PREF_TO_ADDRESS, addr);
        }
    }

    public final void setCcAddress(String addr) {
        setHasChanged(getCcAddress(), addr);
        if (addr != null) {
            mSystemPrefs.put(PREF_CC_ADDRESS, addr);
        }
    }

    public final void setFromAddress(String addr) {
        setHasChanged(getFromAddress(), addr);
        if (addr != null) {
            mSystemPrefs.put(PREF_FROM_ADDRESS, addr);
        }
    }

    /* Admin Panel WebPACS Methods ***************************************************************/

    public final String getWebPACSAddress() {
        return mSystemPrefs.get(PREF_WEBPACS_ADDRESS, null);
    }

    public final void setWebPACSAddress(String address) {
        setHasChanged(getWebPACSAddress(), address);
        // A null or empty address removes the key, so the getter then returns null instead of an
        // empty string.
        if (address != null && !address.equals("")) {
            mSystemPrefs.put(PREF_WEBPACS_ADDRESS, address);
        } else {
            mSystemPrefs.remove(PREF_WEBPACS_ADDRESS);
        }
    }

    /* Encryption Methods ************************************************************************/

    public final byte[] getOVDefaultEncryptionKey() {
        // Packs the constant into indices 1 to 7, lowest byte first; index 0 stays zero and the
        // constant's top byte is dropped.
        long key = 4807593760492192L;
        byte[] bytes = new byte[8];

        for (int i = 1; i < bytes.length; i++) {
            bytes[i] = (byte)(key & 0xFF);
            key >>= 8;
        }

        return bytes;
    }

    public final byte[] getUserDefaultEncryptionKey() {
        // Same packing as getOVDefaultEncryptionKey: seven low bytes into indices 1 to 7, index 0
        // left zero.
        long key = 6938162094L;
        byte[] bytes = new byte[8];

        for (int i = 1; i < bytes.length; i++) {
            bytes[i] = (byte)(key & 0xFF);
            key >>= 8;
        }

        return bytes;
    }

    public final byte[] getUserEncryptionKey() {
        // Falls back to the built-in user default when no key is stored, so this never returns
        // null.
        return mSystemPrefs.getByteArray(PREF_ENC_USERKEY, getUserDefaultEncryptionKey());
    }

    public final void setUserEncryptionKey(String key) {
        // getBytes uses the platform default charset, and a null key throws here before anything
        // is stored. An empty string stores the default key, so the getter then matches
        // usesDefaultEncryption.
        setHasChanged(getUserEncryptionKey(), key.getBytes());
        if (!key.equals("")) {
            mSystemPrefs.putByteArray(PREF_ENC_USERKEY, key.getBytes());
        } else {
            mSystemPrefs.putByteArray(PREF_ENC_USERKEY, getUserDefaultEncryptionKey());
        }
    }

    public final void setUserEncryptionKey(byte[] key) {
        setHasChanged(getUserEncryptionKey(), key);
        // Null or empty arrays store the default key, so the stored key is never empty.
        if (key != null && key.length != 0) {
            mSystemPrefs.putByteArray(PREF_ENC_USERKEY, key);
        } else {
            mSystemPrefs.putByteArray(PREF_ENC_USERKEY, getUserDefaultEncryptionKey());
        }
    }

    public final boolean usesDefaultEncryption() {
        // Both arrays are turned into Strings with the platform charset before comparing, so the
        // result depends on how that charset decodes the bytes.
        return (new String(getUserEncryptionKey()).equals(new String(getUserDefaultEncryptionKey())));
    }

    /* Admin Password Methods ********************************************************************/

    public final String getAdminPanelPwd() {
        String password = mSystemPrefs.get(PREF_ADMIN_PWD, null);

        // If there was an old style plain password, remove it by encrypting it in the new style
        if (password != null) {
            mSystemPrefs.remove(PREF_ADMIN_PWD);
            setAdminPanelPwd(password);
        } else {
            // An absent encrypted key is passed to decryption as an empty string, so what comes
            // back in that case depends on Crypt.
            password = decryptPassword(mSystemPrefs.get(PREF_ADMIN_ENCRYPTED_PWD, ""));
        }

        return password;
    }

    public final boolean usesAdminPanelPwd() {
        // Goes through the getter, so calling this can also convert a legacy plain password into
        // encrypted form.
        String password = getAdminPanelPwd();

        return (password != null && !password.equals(""));
    }

    public final void setAdminPanelPwd(String pwd) {
        setHasChanged(getAdminPanelPwd(), pwd);
        // A null or empty password removes the encrypted key rather than storing an encrypted
        // empty string.
        if (pwd != null && !pwd.equals("")) {
            mSystemPrefs.put(PREF_ADMIN_ENCRYPTED_PWD, encryptPassword(pwd));
        } else {
            mSystemPrefs.remove(PREF_ADMIN_ENCRYPTED_PWD);
        }
    }

    /* Current Logged On User Methods ************************************************************/

    public final String getCurrentUser() {
        return mSystemPrefs.get(PREF_CURRENT_USER, "");
    }

    /* DICOM Preference Methods ******************************************************************/

    public final boolean getDicomPrefsSystem() {
        return mSystemPrefs.getBoolean(PREF_DICOM_PREFS_SYSTEM, false);
    }

    public final String getDicomQueryFilterType() {
        return mSystemPrefs.get(PREF_DICOM_QUERY_FILTER_TYPE, "Filter_Type_Basic");
    }

    public final Set<DicomElementTag> getDicomQueryCustomFilter() {
        // The stored value is a string that DicomElementTag turns into a tag set; with nothing
        // stored, the feature manager's exclude list is parsed instead.
        return DicomElementTag.processStringArray(mSystemPrefs.get(PREF_DICOM_QUERY_CUSTOM_FILTER,
                                                    OVFeatureManager.getQueryExcludeList()));
    }

    public final int getDicomQueryModel() {
        return mSystemPrefs.getInt(PREF_DICOM_QUERY_MODEL, 2);
    }

    public final int getDicomQueryNameWildcarding() {
        return mSystemPrefs.getInt(PREF_DICOM_QUERY_NAME_WILDCARDING, 0);
    }

    public final boolean getDicomQueryUseCMove() {
        return mSystemPrefs.getBoolean(PREF_DICOM_QUERY_USE_C_MOVE, true);
    }

    public final int getDicomQueryTimeout() {
        return mSystemPrefs.getInt(PREF_DICOM_QUERY_TIMEOUT, OVFeatureManager.getDicomTimeout());
    }

    public final boolean getDicomOutgoingSaveLocal() {
        return mSystemPrefs.getBoolean(PREF_DICOM_OUTGOING_SAVE_LOCAL, OVFeatureManager.isDefaultSendTypeLocal("save_send_type_enum"));
    }

    public final boolean getDicomOutgoingCommitLocal() {
        return mSystemPrefs.getBoolean(PREF_DICOM_OUTGOING_COMMIT_LOCAL, OVFeatureManager.isDefaultSendTypeLocal("commit_send_type_enum"));
    }

    public final boolean getDicomOutgoingCompress() {
        return mSystemPrefs.getBoolean(PREF_DICOM_OUTGOING_COMPRESS, false);
    }

    public final OVDicomConnectionList getDicomConnections() {
        return mConnectionPrefs.getDicomConnections();
    }

    public final void addDicomConnection(OVDicomConnection connect) {
        mConnectionPrefs.addDicomConnection(connect);
    }

    public final void deleteDicomConnection(OVDicomConnection connect) {
        mConnectionPrefs.deleteDicomConnection(connect);
    }

    public final OVDicomConnection getDicomQueryConnection() {
        // An empty stored name gives NO_CONNECTION without asking the connection helper; otherwise
        // the helper's lookup result is returned as is.
        OVDicomConnection connect = OVDicomConnection.NO_CONNECTION;
        String connectTag = mSystemPrefs.get(PREF_DICOM_QUERY_CONNECTION, "");

        if (connectTag.length() > 0) {
            connect = mConnectionPrefs.getNamedDicomConnection(connectTag);
        }

        return connect;
    }

    public final OVDicomConnection getDefaultDicomOutgoingConnection() {
        OVDicomConnection connect = OVDicomConnection.NO_CONNECTION;
        String connectName = mSystemPrefs.get(PREF_DICOM_OUTGOING_CONNECTION, "");

        if (connectName.length() > 0) {
            connect = mConnectionPrefs.getNamedDicomConnection(connectName);
        }

        return connect;
    }

    public final OVDicomConnection getNamedDicomConnection(String name) {
        return mConnectionPrefs.getNamedDicomConnection(name);
    }

    public final void setDicomPrefsSystem(boolean system) {
        setHasChanged(getDicomPrefsSystem(), system);
        mSystemPrefs.putBoolean(PREF_DICOM_PREFS_SYSTEM, system);
    }

    public final void setDicomQueryFilterType(String type) {
        setHasChanged(getDicomQueryFilterType(), type);
        // A null type is stored as an empty string, so after this the getter returns "" rather
        // than the default "Filter_Type_Basic".
        mSystemPrefs.put(PREF_DICOM_QUERY_FILTER_TYPE, (type == null ? "" : type));
    }

    public final void setDicomQueryCustomFilter(Set<DicomElementTag> filter) {
        // Sets are compared with equals, so only a different membership counts as a change, not a
        // different order. A null filter is stored as an empty string.
        setHasChanged(getDicomQueryCustomFilter(), filter);
        mSystemPrefs.put(PREF_DICOM_QUERY_CUSTOM_FILTER, (filter == null ? "" :
                   DicomElementTag.processArrayList(filter)));
    }

    public final void setDicomQueryModel(int model) {
        setHasChanged(getDicomQueryModel(), model);
        mSystemPrefs.putInt(PREF_DICOM_QUERY_MODEL, model);
    }

    public final void setDicomQueryNameWildcarding(int type) {
        setHasChanged(getDicomQueryNameWildcarding(), type);
        mSystemPrefs.putInt(PREF_DICOM_QUERY_NAME_WILDCARDING, type);
    }

    public final void setDicomQueryUseCMove(boolean use) {
        setHasChanged(getDicomQueryUseCMove(), use);
        mSystemPrefs.putBoolean(PREF_DICOM_QUERY_USE_C_MOVE, use);
    }

    public final void setDicomQueryTimeout(int timeout) {
        setHasChanged(getDicomQueryTimeout(), timeout);
        mSystemPrefs.putInt(PREF_DICOM_QUERY_TIMEOUT, timeout);
    }

    public final void setDicomQueryConnection(String name) {
        // Compared against the name of the resolved connection; Preferences.put throws on a null
        // name, so callers must pass a non-null string, with "" meaning no connection.
        setHasChanged(getDicomQueryConnection().getName(), name);
        mSystemPrefs.put(PREF_DICOM_QUERY_CONNECTION, name);
    }

    public final void setDicomOutgoingSaveLocal(boolean local) {
        setHasChanged(getDicomOutgoingSaveLocal(), local);
        mSystemPrefs.putBoolean(PREF_DICOM_OUTGOING_SAVE_LOCAL, local);
    }

    public final void setDicomOutgoingCommitLocal(boolean local) {
        setHasChanged(getDicomOutgoingCommitLocal(), local);
        mSystemPrefs.putBoolean(PREF_DICOM_OUTGOING_COMMIT_LOCAL, local);
    }

    public final void setDicomOutgoingCompress(boolean compress) {
        setHasChanged(getDicomOutgoingCompress(), compress);
        mSystemPrefs.putBoolean(PREF_DICOM_OUTGOING_COMPRESS, compress);
    }

    public final void setDefaultDicomOutgoingConnection(String name) {
        // Same rules as setDicomQueryConnection: compared against the resolved connection's name,
        // and the name must not be null.
        setHasChanged(getDefaultDicomOutgoingConnection().getName(), name);
        mSystemPrefs.put(PREF_DICOM_OUTGOING_CONNECTION, name);
    }

    public final void setDicomConnections(OVDicomConnectionList connections) {
        // The connection helper reports whether the list differed, and that boolean feeds the
        // dirty flag directly.
        setHasChanged(mConnectionPrefs.setDicomConnections(connections));
    }

    /**
     * Syncs only the local Preferences backing store, without the RemoteServices lock; failures go
     * to debug output only.
     */
    public void sync() {
        try {
            mSystemPrefs.sync();
        }
        catch (BackingStoreException ex) {
            DebugUtils.println(DranoRaDebugControl.PREFERENCES, "Sync Backing store exception");
        }
    }

    public void flush() {
        // Flushes and then syncs under the remote lock; when the lock is refused nothing is done
        // and nothing is reported.
        if (RemoteServices.lockSystemPreferences()) {
            try {
                mSystemPrefs.flush();
                mSystemPrefs.sync();
            }
            catch (BackingStoreException ex) {
                DebugUtils.println(DranoRaDebugControl.PREFERENCES, "Flush Backing store exception");
            }
            finally {
                RemoteServices.unlockSystemPreferences();
           }
        }
    }

    /**
     * Removes only the listed keys; the application version, registration name and number,
     * permitted users, the encrypted admin password key and the current user are kept.
     */
    public void resetPrefs() {
        mSystemPrefs.remove(PREF_MARKER_SIZE);
        mSystemPrefs.remove(PREF_HIP_AP_OVERSIZE);
        mSystemPrefs.remove(PREF_HIP_ML_OVERSIZE);
        mSystemPrefs.remove(PREF_KNEE_OVERSIZE);
        mSystemPrefs.remove(PREF_SHOULDER_OVERSIZE);
        mSystemPrefs.remove(PREF_UNSPEC_OVERSIZE);
        mSystemPrefs.remove(PREF_SMTP_SERVER);
        mSystemPrefs.remove(PREF_TO_ADDRESS);
        mSystemPrefs.remove(PREF_CC_ADDRESS);
        mSystemPrefs.remove(PREF_FROM_ADDRESS);
        mSystemPrefs.remove(PREF_ENC_USERKEY);
        mSystemPrefs.remove(PREF_ADMIN_PWD);
        mSystemPrefs.remove(PREF_WEBPACS_ADDRESS);
        mSystemPrefs.remove(PREF_DICOM_PREFS_SYSTEM);
        mSystemPrefs.remove(PREF_DICOM_QUERY_FILTER_TYPE);
        mSystemPrefs.remove(PREF_DICOM_QUERY_CUSTOM_FILTER);
        mSystemPrefs.remove(PREF_DICOM_QUERY_MODEL);
        mSystemPrefs.remove(PREF_DICOM_QUERY_NAME_WILDCARDING);
        mSystemPrefs.remove(PREF_DICOM_QUERY_USE_C_MOVE);
        mSystemPrefs.remove(PREF_DICOM_QUERY_TIMEOUT);
        mSystemPrefs.remove(PREF_DICOM_QUERY_CONNECTION);
        mSystemPrefs.remove(PREF_DICOM_OUTGOING_SAVE_LOCAL);
        mSystemPrefs.remove(PREF_DICOM_OUTGOING_COMMIT_LOCAL);
        mSystemPrefs.remove(PREF_DICOM_OUTGOING_COMPRESS);
        mSystemPrefs.remove(PREF_DICOM_OUTGOING_CONNECTION);

        mConnectionPrefs.resetPrefs();

        initialise();

        // Forces the next exportPrefs to write even if every removed key was already absent.
        mHasChanged = true;
    }

    private void initialise() {
    }

    private void initialiseFromOldSettings() {
    }


    private String encryptPassword(String plain) {
        // A new Crypt is built from the same two byte tables on every call, and encryption and
        // decryption must use the same pair for stored passwords to round-trip.
        Crypt crypt = new Crypt(getAlpha(), getBeta());

        return crypt.encryptString(plain);
    }

    private String decryptPassword(String cipher) {
        Crypt crypt = new Crypt(getAlpha(), getBeta());

        return crypt.decryptString(cipher);
    }

    private static final byte[] getAlpha() {
        // Same packing as the encryption-key getters: indices 1 to 7 filled lowest byte first,
        // index 0 zero.
        long key = 8376402630425372L;
        byte[] bytes = new byte[8];

        for (int i = 1; i < bytes.length; i++) {
            bytes[i] = (byte)(key & 0xFF);
            key >>= 8;
        }
        return bytes;
    }

    private static final byte[] getBeta() {
        // Same seven-byte packing as getAlpha.
        long key = 2093730373L;
        byte[] bytes = new byte[8];

        for (int i = 1; i < bytes.length; i++) {
            bytes[i] = (byte)(key & 0xFF);
            key >>= 8;
        }
        return bytes;
    }

    private void createConnectionsFromOldSettings(String connection, String titleTag, String ipTag,
                                                  String portTag, boolean isQuery) {
        String title = mSystemPrefs.get(titleTag, "");
        String ipAddress = mSystemPrefs.get(ipTag, "");
        int port = mSystemPrefs.getInt(portTag, 0);

        // Runs only when a legacy title is stored; ip and port fall back to "" and 0 when missing.
        if (title.length() > 0) {
            // The title is looked up first so that a connection made by the query pass keeps its
            // query flag when the outgoing pass finds the same title: the query pass forces
            // queryable and keeps store from the earlier entry, and the outgoing pass forces store
            // and keeps query, so one title used for both ends up queryable and storable.
            OVDicomConnection previousConnect = mConnectionPrefs.getNamedDicomConnection(title);

            DicomConnectionType type = new DicomConnectionType(false,
                                               (isQuery || previousConnect.getType().canBeQueried()),
                                               (!isQuery || previousConnect.getType().canDoStore()));

            OVDicomConnection connect = OVDicomServiceUtils.getOVDicomServices().createOVDicomConnection(
                                           title, ipAddress, port, title, type);

            mConnectionPrefs.addDicomConnection(connect);
            // The title doubles as the connection name, and the legacy keys are removed only after
            // the entry is added and referenced, so a second import finds nothing left to convert.
            mSystemPrefs.put(connection, title);

            mSystemPrefs.remove(titleTag);
            mSystemPrefs.remove(ipTag);
            mSystemPrefs.remove(portTag);
        }
    }

}
