package com.dranora.ortho.env.security;

import com.dranora.ortho.env.Log;
import com.dranora.ortho.remoteservices.RemoteServices;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Information on the user accounts
 */
public class UserAccounts implements Serializable {

	private static final int FILE_VERSION_NUMBER = 1;

	private Map<String, User> mAccounts;
	private String mRegKey; // The registration key
	private String mCurrUser; // The name of the current user

	public UserAccounts() {
		readAccountsFile();
	}

	/**
	 * @return the current user's name. If no one is logged in, returns an empty string
	 */
	public String getUserName() {
		if (mCurrUser == null) {
			return "";
		} else
			return mCurrUser;
	}

	/**
	 * @return the names of all known users
	 */
	public Collection<String> getUserNames() {
		if (mAccounts == null) {
			return new ArrayList<String>();
		}
		return mAccounts.keySet();
	}

	/**
	 * @param userName
	 * @return the named user, or null if not known
	 */
	public User getUser(String userName) {
		if (mAccounts == null) {
			return null;
		} else {
			return (mAccounts.get(userName));
		}
	}

	@Override
	public String toString() {
		StringBuilder rtnSB = new StringBuilder("{users: ");

		if (mAccounts == null) {
			rtnSB.append("NONE");
		} else {
			for (String userName : mAccounts.keySet()) {
				rtnSB.append('<');
				rtnSB.append(userName);
				rtnSB.append("> ");
			}
		}
		rtnSB.append("curr=");
		rtnSB.append(mCurrUser);
		rtnSB.append('}');
		return rtnSB.toString();
	}

	/**
	 * Read in the serialized map of users.
	 */
	private boolean readAccountsFile() {
		boolean accountsOK = true;

		try {
			ObjectInputStream stream = RemoteServices.inUserPrefs();

			if (stream != null) {
				try {
					int version = stream.readInt();

					if (version == FILE_VERSION_NUMBER) {
						mRegKey = (String) stream.readObject();
						mCurrUser = (String) stream.readObject();

						if (mRegKey != null) {
							mAccounts = (Map<String, User>) stream.readObject();
						}
					} else {
						accountsOK = false;
						Log.reportError("UserAccounts.readAccountsFile() user preferences file contains an unknown version number = " + version);
					}
				} catch (ClassNotFoundException e) {
					accountsOK = false;
					Log.reportException("UserAccounts: Can't find class", e);
				} catch (InvalidClassException e) {
					accountsOK = false;
					Log.reportException("UserAccounts:" + e.classname + " failed to read.", e);
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException e1) {
						}
					}
				}
			}
		} catch (FileNotFoundException e) {
			// A missing accounts file is not treated as an error.
		} catch (NullPointerException e) {
			// Ignored; the accounts are left unread.
		} catch (IOException e) {
			accountsOK = false;
			Log.reportError("Failed to read user accounts file because" + e);
		}

		return accountsOK;
	}
}
