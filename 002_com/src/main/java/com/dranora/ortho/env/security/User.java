package com.dranora.ortho.env.security;

import com.dranora.env.typelists.UserGroups;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.preferences.OVPreferences;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Information on a single user.
 */
public class User implements Serializable {

	static final long serialVersionUID = 5886811039079693829L;

	private String mUserName; // The user's user name
	private String mFullName; // The user's full name
	private String mPassword; // The user's password
	private String mGroup;
	private String mLicenceCode; // The licence code the user was assigned at their creation

	private transient UserTransferDetails mUserTransferDetails = new UserTransferDetails(false);
	private transient UserGroups mUserGroup; // The group they are a part of (Admin, User, GUEST)
	private transient boolean mAgreed;

	/**
	 * Creates a user who has not agreed.
	 */
	public User(String userName, String fullName, String licenceCode) {
		this(userName, fullName, licenceCode, false);
	}

	/**
	 * mUserGroup = UserGroups.User mPassword = ""
	 */
	public User(String userName, String fullName, String licenceCode, boolean agreed) {
		this(userName, fullName, licenceCode, agreed, UserGroups.USER, "", UserTransferDetails.NO_TRANSFER_DETAILS);
	}

	public User(String userName, String fullName, String licenceCode, boolean agreed, UserGroups group, String password, UserTransferDetails userTransferDetails) {
		if (fullName == null)
			fullName = userName;

		mUserName = userName;
		mFullName = fullName;
		mPassword = password;
		mUserGroup = group;
		mLicenceCode = licenceCode;
		mAgreed = agreed;

		if (mUserGroup == null)
			mUserGroup = UserGroups.USER;

		mUserTransferDetails = userTransferDetails;
	}

	public User() {
		this("", "", " ", false, UserGroups.USER, "", UserTransferDetails.NO_TRANSFER_DETAILS);
	}

	public User(User u) {
		mUserName = u.mUserName;
		mFullName = u.mFullName;
		mPassword = u.mPassword;
		mUserGroup = u.mUserGroup;
		mLicenceCode = u.mLicenceCode;
		mAgreed = u.mAgreed;

		if (u.mUserTransferDetails == null)
			mUserTransferDetails = UserTransferDetails.NO_TRANSFER_DETAILS;
		else
			mUserTransferDetails = u.mUserTransferDetails;
	}

	/**
	 * Compares all user details, optionally ignoring case in the string fields. Hash codes are not supported.
	 */
	public boolean equals(Object o, boolean caseSensitive) {
		boolean equals = false;

		if (o != null && o instanceof User) {
			User u = (User) o;
			if ((!caseSensitive) && (mUserName.equalsIgnoreCase(u.mUserName) && mFullName.equalsIgnoreCase(u.mFullName) && mLicenceCode.equalsIgnoreCase(u.mLicenceCode)
					&& mPassword.equalsIgnoreCase(u.mPassword) && mUserGroup.equals(u.mUserGroup) && mUserTransferDetails.equals(u.mUserTransferDetails) && mAgreed == u.mAgreed)) {
				equals = true;
			}

			if ((caseSensitive) && (mUserName.equals(u.mUserName) && mFullName.equals(u.mFullName) && mLicenceCode.equals(u.mLicenceCode) && mPassword.equals(u.mPassword)
					&& mUserGroup.equals(u.mUserGroup) && mUserTransferDetails.equals(u.mUserTransferDetails) && mAgreed == u.mAgreed)) {
				equals = true;
			}
		}

		return equals;
	}

	@Override
	public boolean equals(Object o) {
		return equals(o, false);
	}

	@Override
	public int hashCode() {
		throw new UnsupportedOperationException("User does not support hash codes");
	}

	@Override
	public String toString() {
		return getClass().getName() + ":" + getUserName();
	}

	public void save() {
	}

	public String getUserName() {
		return mUserName;
	}

	/*
	 * As user provides the full name, getFullName may return what the user actually entered rather than a sanitised version
	 */
	public String getFullName() {
		return mFullName;
	}

	/**
	 * Set the full name.
	 * 
	 * @param fullname
	 */
	public void setFullName(String fullname) {
		mFullName = fullname;
	}

	/**
	 * Access the Users license code
	 * 
	 * @return The licence code
	 */
	public String getLicenceCode() {
		return mLicenceCode;
	}

	public boolean getAgreed() {
		return mAgreed;
	}

	public void setAgreed(boolean agreed) {
		mAgreed = agreed;
	}

	public UserGroups getGroup() {
		return mUserGroup;
	}

	public void setGroup(UserGroups group) {
		mUserGroup = group;
	}

	public String getPassword() {
		return mPassword;
	}

	public boolean hasValidPassword() {
		return (mPassword != null && mPassword.length() > 0);
	}

	/**
	 * Set the password
	 * 
	 * @param password
	 */
	public void setPassword(String password) {
		mPassword = password;
	}

	public boolean hasPassword() {
		return (mPassword != null && mPassword.length() > 0);
	}

	public UserTransferDetails getTransferDetails() {
		return mUserTransferDetails;
	}

	public boolean isCurrentUser() {
		return Environment.getAPI().isCurrentUser(mUserName);
	}

	/**
	 * Return true if this is the registered default user. Never true when the licence system is in use.
	 */
	public boolean isDefaultUser() {
		if (OVFeatureManager.useLicenseSystem()) {
			return false;
		}

		if (!OVFeatureManager.checkUsers()) {
			return (mUserName.equals(OVPreferences.getRegistrationName()));
		}

		return (mLicenceCode != null && mLicenceCode.equals(OVPreferences.getRegistrationNumber()));
	}

	public boolean canView() {
		return (mUserGroup == UserGroups.GUEST || mUserGroup == UserGroups.USER || mUserGroup == UserGroups.ADMIN);
	}

	public boolean canEdit() {
		return (mUserGroup == UserGroups.USER || mUserGroup == UserGroups.ADMIN);
	}

	public boolean canAdminister() {
		return (mUserGroup == UserGroups.ADMIN);
	}

	public void logout() {
	}

	// Serialisation
	private void readObject(ObjectInputStream stream) throws IOException {
		try {
			mUserGroup = UserGroups.USER;// for objects that are already loaded
			mUserTransferDetails = UserTransferDetails.NO_TRANSFER_DETAILS;
			stream.defaultReadObject();
			stream.readInt();
			mUserName = (String) stream.readObject();
			mFullName = (String) stream.readObject();
			mPassword = (String) stream.readObject();
			mGroup = (String) stream.readObject();
			if (mGroup != null && mGroup.length() > 0)
				mUserGroup = UserGroups.getUserGroup(mGroup);

			try {
				mLicenceCode = (String) stream.readObject(); // new in v1
			} catch (Exception e) { // Upgrading to v1
				mLicenceCode = "";
			}
			if (mLicenceCode == null)
				mLicenceCode = "";
		} catch (ClassNotFoundException e) {
			Log.reportException("Class not found when de-serializing User", e);
		}
	}

	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();
		stream.writeInt(1);
		stream.writeObject(mUserName);
		stream.writeObject(mFullName);
		stream.writeObject(mPassword);
		mGroup = mUserGroup.getI18NString();
		stream.writeObject(mGroup);
		stream.writeObject(mLicenceCode);
	}

}
