package com.dranora.ortho.remoteservices.file.nfs;

import com.dranora.ortho.env.Environment;

/**
 * NFS file implementation for managing per-user warning preference data.
 *
 */
public class ServicePrefsWarningsNFS extends ServiceStreamNFSOld {
	/**
	 * Get the file name associated with this service
	 * implementation.
	 * @return a <code>String</code> value regarding the file name
	 */
	public String getFileName() {
		return "Warnings" + "_" + Environment.getCurrentUserName() + ".prf";
	}
}
