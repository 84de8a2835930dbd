package com.dranora.ortho.remoteservices.file.localhost;

import com.dranora.ortho.remoteservices.RSServiceType;

/**
 * Service implementation for local usage log
 *
 */
public class ServiceUsageLogLocal extends ServiceLogLocal {

    /**
     * Get the file name associated with this service
     * implementation.
     * @return a <code>String</code> value regarding the file name
     */
    public String getFileName() {
        return getLogNamePrefix() + "log.txt";
    }

	/**
	 * Returns the type of this service.
	 * @return the type of this service.
	 */
	public RSServiceType getServiceType() {
	    return RSServiceType.LOGGING;
	}
}
