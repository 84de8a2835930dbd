/*
 * Names the usage log file by adding log.txt to the shared log name prefix, under the LOGGING
 * service type.
 */
package com.dranora.ortho.remoteservices.file.nfs;

import com.dranora.ortho.remoteservices.RSServiceType;

public class ServiceUsageLogNFS extends ServiceLogNFS {

	public String getFileName() {
        return getLogNamePrefix() + "log.txt";
    }
    
	/**
	 * This class implements the LOGGING service.
	 */
	public RSServiceType getServiceType() {
		return RSServiceType.LOGGING;
	}
}
