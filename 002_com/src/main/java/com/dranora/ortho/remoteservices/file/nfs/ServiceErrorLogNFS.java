package com.dranora.ortho.remoteservices.file.nfs;

import com.dranora.ortho.remoteservices.RSServiceType;

/**
 * NFS File service implementation for Error log.
 */
public class ServiceErrorLogNFS extends ServiceLogNFS {
    public String getFileName() {
        return getLogNamePrefix() + "err.txt";
    }

	/**
	 * Returns the type of this service.
	 * @return the type of this service.
	 */
	public RSServiceType getServiceType() {
	    return RSServiceType.LOGGING;
	}
}
