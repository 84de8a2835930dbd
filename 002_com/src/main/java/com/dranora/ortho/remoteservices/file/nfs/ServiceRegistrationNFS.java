package com.dranora.ortho.remoteservices.file.nfs;

/**
 * NFS file implementation for the registration data, stored to "Reg.prf".
 *
 */
public class ServiceRegistrationNFS extends ServiceStreamNFSOld {
	/**
	 * Get the file name associated with this service
	 * implementation.
	 * @return a <code>String</code> value regarding the file name
	 */
	public String getFileName() {
		return "Reg.prf";
	}
}
