package com.dranora.ortho.remoteservices.file.nfs;

/**
 * NFS file implementation for the old common user preference data,
 * the same "User.prf" for every user (unlike ServicePrefsCurrentUserNFS).
 *
 */
public class ServicePrefsUserNFS extends ServiceStreamNFSOld {
	/**
	 * Get the file name associated with this service
	 * implementation.
	 * @return a <code>String</code> value regarding the file name
	 */
	public String getFileName() {
		return "User.prf";
	}
}
