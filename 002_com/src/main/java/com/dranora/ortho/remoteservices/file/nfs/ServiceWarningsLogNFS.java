package com.dranora.ortho.remoteservices.file.nfs;

import com.dranora.ortho.remoteservices.RSServiceType;

/**
 * This class logs warning messages to a log file.
 *
 * @see ServiceLogNFS
 */
public class ServiceWarningsLogNFS extends ServiceLogNFS {
    
	/**
	 * Returns the warning log file name.
	 */
	public String getFileName() {
		return getLogNamePrefix() + "Warnings.log";
	}

	/**
	 * This class implements the LOGGING service.
	 */
	public RSServiceType getServiceType() {
		// Uses the same LOGGING service type as the usage and version information logs.
		return RSServiceType.LOGGING;
	}
}
