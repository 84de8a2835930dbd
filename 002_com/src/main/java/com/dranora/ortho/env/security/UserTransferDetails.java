package com.dranora.ortho.env.security;

/**
 * Information on a user's permission to transfer cases.
 */
public class UserTransferDetails {

	public static final UserTransferDetails NO_TRANSFER_DETAILS = new UserTransferDetails(false);

	/**
	 * Has the user allowed case transfers to a remote service.
	 */
	private boolean mAllowTransfers = false;

	private String mEmailAddress = "";
	private String mTransferPassword = "";

	public UserTransferDetails(boolean allow) {
		mAllowTransfers = allow;
	}

	public void setAllowTransfers(boolean allow) {
		mAllowTransfers = allow;
	}

	/**
	 * @return true if a user has allowed transfers of case information
	 */
	public boolean allowTransfers() {
		return mAllowTransfers;
	}

	public void setEmailAddress(String emailAddress) {
		mEmailAddress = emailAddress;
	}

	public String getEmailAddress() {
		return mEmailAddress;
	}

	public void setTransferPassword(String password) {
		mTransferPassword = password;
	}

	public String getTransferPassword() {
		return mTransferPassword;
	}

	@Override
	public boolean equals(Object o) {
		boolean equals = false;

		if (o != null && o instanceof UserTransferDetails) {
			UserTransferDetails u = (UserTransferDetails) o;

			if (mTransferPassword.equals(u.mTransferPassword) && mAllowTransfers == u.mAllowTransfers && mEmailAddress.equals(u.mEmailAddress))
				equals = true;
		}

		return equals;
	}
}
