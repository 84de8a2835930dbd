/*
 * Keeps user accounts as child nodes of one Preferences node, one node per user named by the
 * cleaned user name, and moves that tree to and from the remote service as preferences XML. The
 * no-argument constructor loads the tree through importPrefs, which may first migrate accounts
 * from the older store when no remote data exists. Callers then read and change users with
 * getUser, setUser and clearUsers, and persist them through flush or exportPrefs. setUser encrypts
 * both passwords before storing them. The mLoaded flag, set by a successful import, is shared
 * state that exportPrefs requires before it will write anything.
 */
package com.dranora.ortho.preferences.useraccounts;

import com.dranora.env.typelists.UserGroups;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.security.User;
import com.dranora.ortho.env.security.UserTransferDetails;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.util.Crypt;
import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

public class UserAccountsPrefs {

    /**
     * Number of import attempts before importPrefs gives up; errors are logged only on the last
     * one.
     */
    private static final int READ_RETRYS = 5;

    /**
     * These strings are the stored key names, so renaming one makes existing accounts read back
     * with that field's default.
     */
    private static final String PREF_USER_NAME = "user_name";
    private static final String PREF_USER_FULLNAME = "user_fullname";
    private static final String PREF_USER_LICENCE = "user_licence";
    private static final String PREF_USER_EMAIL_ADDRESS = "user_email_address";
    private static final String PREF_USER_AGREED = "user_agreed";
    private static final String PREF_USER_GROUP = "user_group";
    private static final String PREF_USER_PASSWORD = "user_password";
    private static final String PREF_USER_ALLOW_TRANSFERS = "user_allow transfers";
    private static final String PREF_USER_TRANSFER_PASSWORD = "user_transfer_password";

    /**
     * Sorts display names case-insensitively with nulls first; getUserNames uses it.
     */
    private static final Comparator USER_NAME_COMPARATOR = new UserNameComparator();

     // The preferences to run the system against - will be initialised on construction
    private Preferences mAccountsPrefs;
    /**
     * True once an import attempt finished without exception. While it is false, exportPrefs
     * writes nothing, so an account tree that never loaded is not written out.
     */
    private boolean mLoaded;

    public UserAccountsPrefs() {

        // The node sits in the per-user preferences tree at the path given by this class's
        // package.
        mAccountsPrefs = Preferences.userNodeForPackage(this.getClass());

        importPrefs();
    }

    /**
     * Starts from an empty "accounts" node under the given root. No import runs, so mLoaded stays
     * false and exportPrefs refuses to write until importPrefs succeeds.
     */
    public UserAccountsPrefs(Preferences root)  {

        try {
            mAccountsPrefs = root.node("accounts");
            // removeNode also drops every user child, and the removed node object can no longer be
            // used, so the node is fetched again to get a fresh, empty one.
            mAccountsPrefs.removeNode();
            mAccountsPrefs = root.node("accounts");
        }
        catch(BackingStoreException ex) {
        }
    }

    /**
     * Each attempt opens the remote stream; if there is none, accounts from the older store are
     * migrated and exported, then the stream is requested again. Preferences.importPreferences
     * writes into the nodes named inside the XML, not into a node passed in. mLoaded becomes true
     * even if no stream was ever obtained, since nothing failed. A format or I/O error retries
     * after a 10 ms pause. Example: two IOExceptions and then a success make three attempts, log
     * nothing, and leave mLoaded true.
     */
    public void importPrefs() {
        mLoaded = false;
        InputStream in = null;
        for (int i = 0; i < READ_RETRYS && ! mLoaded; i++) {
            try {
                in = RemoteServices.inUserAccountsPreferences();
                if (in == null) {
                    initialiseFromSystemPrefs();
                    in = RemoteServices.inUserAccountsPreferences();
                }
                if (in != null) {
                    Preferences.importPreferences(in);
                }
                mLoaded = true;
            } catch (InvalidPreferencesFormatException ex) {
                if (i == READ_RETRYS - 1) {
                    Log.getErrorLog().println("Invalid User Accounts Preferences format: ", ex);
                }
                try {
                    Thread.currentThread().sleep(10);
                } catch (InterruptedException ex1) {}
            } catch (IOException ex) {
                if (i == READ_RETRYS - 1) {
                    Log.getErrorLog().println("Cannot read from User Accounts Preferences: ", ex);
                }
                try {
                    Thread.currentThread().sleep(10);
                } catch (InterruptedException ex1) {}
            } finally {
                if (in != null) {
                    try { in.close(); } catch (IOException ex) {}
                }
            }
        }
        // Checks the stream reference left by the last attempt; null means no remote data was
        // found even after migration.
        if (in == null) {
            initialise();
        }
    }

    /**
     * Writes the whole accounts subtree to the remote stream. Returns true only when a stream was
     * available and exportSubtree completed; failures are logged and give false. It needs mLoaded,
     * so call it only after a successful importPrefs.
     */
    public boolean exportPrefs() {
        boolean exported = false;
        if (mLoaded) {
            OutputStream out = null;
            try {
                out = RemoteServices.outUserAccountsPreferences();
                if (out != null) {
                    mAccountsPrefs.exportSubtree(out);
                    exported = true;
                }
            } catch (BackingStoreException ex) {
                Log.getErrorLog().println("Cannot write User Accounts Preferences to backing store: ", ex);
            } catch (IOException ex) {
                Log.getErrorLog().println("Cannot write to User Accounts Preferences: ", ex);
            } finally {
                if (out != null) {
                    try { out.close(); } catch (IOException ex) {}
                }
            }
        } else {
            Log.getErrorLog().println("Did not write User account Preferences to backing store since were never loaded correctly ");
        }
        return exported;
    }


    /**
     * Compares the cleaned name with the child node names, ignoring case, and builds a User from
     * the first match. Returns null when nothing matches or the backing store fails. Missing keys
     * read as empty strings, false, or the USER group key, and both stored passwords pass through
     * decryptPassword.
     */
    public final User getUser(String name) {
        User user = null;
        try {
            name = OVPreferences.cleanString(name);
            String users[] = mAccountsPrefs.childrenNames();
            for (int i = 0; i < users.length; i++) {
                if (users[i].equalsIgnoreCase(name)) {
                    UserTransferDetails userTransfer = new UserTransferDetails(false);
                    Preferences thisNode = mAccountsPrefs.node(users[i]);
                    String userName = thisNode.get(PREF_USER_NAME, "");
                    String fullName = thisNode.get(PREF_USER_FULLNAME, "");
                    String licence = thisNode.get(PREF_USER_LICENCE, "");
                    boolean agreed = thisNode.getBoolean(PREF_USER_AGREED, false);
                    String group = thisNode.get(PREF_USER_GROUP, UserGroups.USER.getKey());
                    UserGroups userGroup = UserGroups.getUserGroup(group);
                    String password = decryptPassword(thisNode.get(PREF_USER_PASSWORD, ""));

                    userTransfer.setAllowTransfers(thisNode.getBoolean(PREF_USER_ALLOW_TRANSFERS, false));
                    userTransfer.setEmailAddress(thisNode.get(PREF_USER_EMAIL_ADDRESS, ""));
                    userTransfer.setTransferPassword(decryptPassword(thisNode.get(PREF_USER_TRANSFER_PASSWORD, "")));

                    user = new User(userName, fullName, licence, agreed, userGroup, password, userTransfer);
                    break;
                }
            }
        } catch (BackingStoreException ex) {}
        return user;
    }

    /**
     * Each child node is one account; returns 0 if the backing store fails.
     */
    public final int getNumberOfUsers() {
        int users = 0;
        try {
            String userNames[] = mAccountsPrefs.childrenNames();
            users = userNames.length;
        } catch (BackingStoreException ex) {}
        return users;
    }

    /**
     * Returns the stored display names, not the node names, sorted by USER_NAME_COMPARATOR. A node
     * without the name key adds an empty string, and a backing-store failure gives an empty list.
     */
    public final List<String> getUserNames() {
        List<String> users = new ArrayList<String>();

        try {
            String userNames[] = mAccountsPrefs.childrenNames();
            for (String name : userNames) {
                Preferences userNode = mAccountsPrefs.node(name);
                users.add(userNode.get(PREF_USER_NAME, ""));
            }
        } catch (BackingStoreException ex) {}
        Collections.sort(users, USER_NAME_COMPARATOR);
        return users;
    }

    /**
     * Creates or overwrites the node named by the cleaned user name, so two names that clean to
     * the same string share one account. A null user is ignored and a null group is stored as
     * USER. Transfer details must be present, and Preferences.put rejects null values with
     * NullPointerException, so the name, full name, licence and email must be non-null.
     */
    public final void setUser(User user) {

        if (user != null) {
            String userName = user.getUserName();
            String fullName = user.getFullName();
            String licence = user.getLicenceCode();
            boolean agreed = user.getAgreed();
            UserGroups group = user.getGroup();
            if (group == null) {
                group = UserGroups.USER;
            }
            UserTransferDetails transfer = user.getTransferDetails();
            String password = encryptPassword(user.getPassword());
            String transferPassword = encryptPassword(transfer.getTransferPassword());
            Preferences thisNode = mAccountsPrefs.node(OVPreferences.cleanString(userName));

            thisNode.put(PREF_USER_NAME, userName);
            thisNode.put(PREF_USER_FULLNAME, fullName);
            thisNode.put(PREF_USER_LICENCE, licence);
            thisNode.putBoolean(PREF_USER_AGREED, agreed);
            thisNode.put(PREF_USER_GROUP, group.getKey());
            thisNode.put(PREF_USER_PASSWORD, password);
            thisNode.putBoolean(PREF_USER_ALLOW_TRANSFERS, transfer.allowTransfers());
            thisNode.put(PREF_USER_EMAIL_ADDRESS, transfer.getEmailAddress());
            thisNode.put(PREF_USER_TRANSFER_PASSWORD, transferPassword);
        }
    }

    /**
     * Removes every account node; if the backing store fails, the nodes already removed stay
     * removed.
     */
    public final void clearUsers() {
        try {
            String users[] = mAccountsPrefs.childrenNames();
            for (String name : users) {
                Preferences userNode = mAccountsPrefs.node(name);
                userNode.removeNode();
            }
        } catch (BackingStoreException ex) {}
    }

    /**
     * Failures are only reported to debug output, so callers cannot tell whether the sync worked.
     */
    public void sync() {
        try {
            mAccountsPrefs.sync();
        } catch (java.util.prefs.BackingStoreException ex) {
            DebugUtils.println(DranoRaDebugControl.PREFERENCES, "Sync Backing store exception");
        }
    }

    /**
     * Writes pending changes first, then syncs to pick up changes from the store; an exception in
     * flush skips the sync.
     */
    public void flush() {
        try {
            mAccountsPrefs.flush();
            mAccountsPrefs.sync();
        } catch (java.util.prefs.BackingStoreException ex) {
            DebugUtils.println(DranoRaDebugControl.PREFERENCES, "Flush Backing store exception");
        }
    }

    private void initialise() {
    }

    /**
     * Migrates accounts from the older store if it has any: each is written with setUser, the tree
     * is exported, and then the old users are cleared. mLoaded is forced true only around
     * exportPrefs, which checks it, and is then put back to false so importPrefs still sets it
     * from its own outcome.
     */
    private void initialiseFromSystemPrefs() {
        List users = OVPreferences.oldGetUsers();
        if (users != null && users.size() > 0) {
            Iterator i = users.iterator();
            while (i.hasNext()) {
                User user = (User)i.next();
                setUser(user);
            }
            try {
                mLoaded = true;
                exportPrefs();
            } finally {
                mLoaded = false;
            }
            OVPreferences.oldClearUsers();
        }
    }

    private void initialiseFromOldSettings() {
    }

    /**
     * Each call builds a new Crypt from the same two key arrays, so encryption and decryption
     * always use identical key material.
     */
    private String encryptPassword(String string) {
        Crypt crypt = new Crypt(getAlpha(), getBeta());
        return crypt.encryptString(string);
    }

    private String decryptPassword(String string) {
        Crypt crypt = new Crypt(getAlpha(), getBeta());
        return crypt.decryptString(string);
    }

    /**
     * Fills bytes 1 to 7 from the constant, lowest byte first, and leaves byte 0 zero. Stored
     * passwords were written with these bytes, so changing either constant changes what
     * decryptPassword returns for them.
     */
    private final static byte[] getAlpha()  {
        long key = 7394373094740373L;
        byte[] bytes = new byte[8];
        for (int i = 1; i < bytes.length; i++) {
            bytes[i] = (byte)(key & 0xFF);
            key >>= 8;
        }
        return bytes;
    }
    private final static byte[] getBeta()  {
        long key = 8362746293L;
        byte[] bytes = new byte[8];
        for (int i = 1; i < bytes.length; i++) {
            bytes[i] = (byte)(key & 0xFF);
            key >>= 8;
        }
        return bytes;
    }




    private static final class UserNameComparator implements Comparator<String> {

        /**
         * A null sorts before any string; otherwise case is ignored, so "bob" sorts after "Alice"
         * and "alice" equals "Alice".
         */
        public int compare(String o1, String o2) {
            if (o1 == null && o2 != null) {
                return -1;
            } else {
                if (o1 != null && o2 == null) {
                    return 1;
                } else {
                    if (o1 == null && o2 == null) {
                        return 0;
                    } else {
                        return o1.compareToIgnoreCase(o2);
                    }
                }
            }
        }
    }
}
