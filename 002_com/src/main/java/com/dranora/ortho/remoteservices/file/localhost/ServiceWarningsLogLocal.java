package com.dranora.ortho.remoteservices.file.localhost;

import com.dranora.ortho.remoteservices.RSServiceType;

/**
 * Locally-hosted implementation of system warnings service
 *
 */
public class ServiceWarningsLogLocal extends ServiceLogLocal {

    /**
     * Get the file name associated with this service
     * implementation.
     * @return a <code>String</code> value regarding the file name
     */
    public String getFileName() {
        return getLogNamePrefix() + "Warnings.log";
    }

	/**
	 * Returns the type of this service.
	 * @return the type of this service.
	 */
	public RSServiceType getServiceType() {
	    return RSServiceType.LOGGING;
	}
}
