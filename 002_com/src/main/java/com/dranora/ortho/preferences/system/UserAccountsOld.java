package com.dranora.ortho.preferences.system;

import com.dranora.env.typelists.UserGroups;
import com.dranora.ortho.env.security.User;
import com.dranora.ortho.env.security.UserTransferDetails;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.util.Crypt;

import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Provider of preferences for accounts and licencing.
 * Includes an encryption key for OV username/password pairs.
 * <b>If this key is changed OV logins will be reset!</b>
 * 
 */
@SuppressWarnings("unchecked")
public class UserAccountsOld {
	
	// ------------------------------------------------------------------------
	// PREFERENCE KEYS
	private static final String PREF_USER_NAME =        "user_name";
	private static final String PREF_USER_FULLNAME =    "user_fullname";
	private static final String PREF_USER_LICENCE =     "user_licence";
	private static final String PREF_USER_AGREED =	"user_agreed";
	private static final String PREF_USER_GROUP =	"user_group";
	private static final String PREF_USER_PASSWORD =    "user_password"; 
	
	// ------------------------------------------------------------------------
	// UTILITY VARIABLES
	private Preferences 		mAccountsPrefs;
	
	// ************************************************************************
	// PREFERENCE ACCESS METHODS
	// ************************************************************************
	
	// **************************************
	// INITIALISATION
	// **************************************
	
	
	public UserAccountsOld(Preferences root) {
		mAccountsPrefs = root.node("accounts");
	}
	
	// **************************************
	// ACCESS METHODS
	// **************************************
	/** 
	 * Get the requested user
	 * @param name Name of user to find
	 * @return User with specified user name, null if not found
	 */
	public final User getUser(String name) {
		User user = null;
		try {
			name = OVPreferences.cleanString(name);
			if (mAccountsPrefs.nodeExists(name)) {
				Preferences thisNode = mAccountsPrefs.node(name);
				String userName = thisNode.get(PREF_USER_NAME, "");
				String fullName = thisNode.get(PREF_USER_FULLNAME, "");
				String licence = thisNode.get(PREF_USER_LICENCE, ""); 
				boolean agreed	= thisNode.getBoolean(PREF_USER_AGREED, false);
				String group = thisNode.get(PREF_USER_GROUP, UserGroups.USER.getI18NString());
				UserGroups userGroup = UserGroups.getUserGroup(group);
				String password = decryptPassword(thisNode.get(PREF_USER_PASSWORD, ""));
				user = new User(userName, fullName, licence, agreed, userGroup, password, UserTransferDetails.NO_TRANSFER_DETAILS);
			}
		}
		catch (BackingStoreException ex) {
		}
		return user;
	}
	
	/**
	 * Get the number of OV users
	 * @return Number of OV users
	 */
	public final int getNumberOfUsers() {
		int users = 0;
		try {
			String[] userNames = mAccountsPrefs.childrenNames();
			users = userNames.length;
		}
		catch (BackingStoreException ex) {
		}
		return users;
	}
	
	/**
	 * Gets a list of userNames
	 *  
	 * @return Vector of usernames
	 */
	public final Vector getUserNames()
	{
		Vector users = new Vector();
		try {
		    Preferences userNode = null;
		    String[] userNames = mAccountsPrefs.childrenNames();
		    int length = userNames.length;
		    for (int user = 0; user < length; user++) {
		    	userNode = mAccountsPrefs.node(userNames[user]);
		    	users.add(userNode.get(PREF_USER_NAME, ""));
		    }
		
		} catch (BackingStoreException ex) {
		}
		return users;
	}
	
	/**
	 * Get all the users fom the backing store.
	 * @return Vector of users
	 */
	public final Vector getUsers() {
		Vector users = new Vector();
		try {
			User user = null;
		    Preferences userNode = null;
		    String userName = null;
		    String fullName = null;
		    String licence = null;
		    boolean agree = false;
		    UserGroups userGroup = null;
		    String group;
		    String password;
		    String[] userNames = mAccountsPrefs.childrenNames();
		    int length = userNames.length;
		    for (int i = 0; i < length; i++) {
		        userNode = mAccountsPrefs.node(userNames[i]);
		        user = null;
		        userName = userNode.get(PREF_USER_NAME, "");
		        fullName = userNode.get(PREF_USER_FULLNAME, "");
		        licence = userNode.get(PREF_USER_LICENCE, "");
		        agree = userNode.getBoolean(PREF_USER_AGREED, false);
		        group = userNode.get(PREF_USER_GROUP, UserGroups.USER.getI18NString());
		        userGroup = UserGroups.getUserGroup(group);
		        password = decryptPassword(userNode.get(PREF_USER_PASSWORD, ""));
		        user = new User(userName, fullName, licence, agree, userGroup, password, UserTransferDetails.NO_TRANSFER_DETAILS);
		        users.add(user);
		    }
		}
	    catch (BackingStoreException ex) {
	    }
	    return users;
	}
	
	/**
	 * Set the user details
	 * @param user User with details to set/update, full details must be included i.e. not just the key details incase that key has been changed.
	 */
	public final void setUser(User user) {
		// Extract data
		String userName = user.getUserName();
		String fullName = user.getFullName();
		String licence = user.getLicenceCode();
		boolean agreed = user.getAgreed();
		UserGroups group = user.getGroup();
		if (group == null) {
			group = UserGroups.USER;
		}
		String password = encryptPassword(user.getPassword());
		
		Preferences thisNode = mAccountsPrefs.node(OVPreferences.cleanString(userName));
		thisNode.put(PREF_USER_NAME, userName);
		thisNode.put(PREF_USER_FULLNAME, fullName);
		thisNode.put(PREF_USER_LICENCE, licence);
		thisNode.putBoolean(PREF_USER_AGREED, agreed);
		thisNode.put(PREF_USER_GROUP, group.getI18NString());
		if (password == null) {
			password = "";
		}
		thisNode.put(PREF_USER_PASSWORD, password);
	}
	
	/**
	 * Remove all the exisiting users
	 */
	public final void clearUsers() {
		try {
			// Go through array removing each user node.
		    Preferences userNode = null;
		    String[] userNames = mAccountsPrefs.childrenNames();
		    for (int user = 0, length = userNames.length; user < length; user++) {
		    	userNode = mAccountsPrefs.node(userNames[user]);
		    	userNode.removeNode();
		    }
		}
		catch (BackingStoreException ex) {
		}
	}
	
	// ************************************************************************
	// UTILITY METHODS
	// ************************************************************************
	
	public void initialiseFromOldSettings() {
	}
	
	/**
	 * Encrypt a password for storage
	 * @param string the plain password
	 * @return the encrypted password
	 */
	private String encryptPassword(String string) {
		Crypt crypt = new Crypt(getAlpha(), getBeta());
		return crypt.encryptString(string);
	}

	/**
	 * Decrypt a stored password
	 * @param string the encrypted password
	 * @return the plain password
	 */
	private String decryptPassword(String string) {
		Crypt crypt = new Crypt(getAlpha(), getBeta());
		return crypt.decryptString(string);
	}
	
	/**
	 * @return the alpha key bytes, derived from a long; the first byte stays zero
	 */
	private static final byte[] getAlpha() {
		long key = 7394373094740373L;
		byte[] bytes = new byte[8];
		for (int i = 1; i < 8; i++) {
			bytes[i] = (byte)(key & 0xFF);
			key >>= 8;
		}
		return bytes;
	}
	
	/**
	 * @return the beta key bytes, derived from a long; the first byte stays zero
	 */
	private static final byte[] getBeta() {
		long key = 8362746293L;
		byte[] bytes = new byte[8];
		for (int i = 1; i < 8; i++) {
			bytes[i] = (byte)(key & 0xFF);
			key >>= 8;
		}
		return bytes;
	}
}
