package com.dranora.ortho.remoteservices.file.nfs;

import com.dranora.ortho.remoteservices.RSServiceType;

/**
 * NFS File service implementation for Error log.
 */
public class ServiceErrorLogNFS extends ServiceLogNFS {
    public String getFileName() {
        String fileName = getLogNamePrefix() + "err.txt";
        return fileName;
    }

	/**
	 * Returns the type of this service.
	 * @return the type of this service.
	 */
	public RSServiceType getServiceType() {
	    return RSServiceType.LOGGING;
	}
}
