package com.dranora.ortho.remoteservices.file.nfs;

import com.dranora.ortho.remoteservices.RSServiceType;

/**
 * NFS file implementation for managing user account data.
 *
 */
public class ServicePreferencesUserAccountsNFS extends ServiceStreamNFS {
	/**
	 * Get the file name associated with this service
	 * implementation.
	 * @return a <code>String</code> value regarding the file name
	 */
	public String getFileName() {
		return "UserAccounts.XML";
	}

	/**
	 * The type of this service.
	 * @return the type of this service.
	 */
	public RSServiceType getServiceType() {
		return RSServiceType.PREFERENCES;
	}

}
