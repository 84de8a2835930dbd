package com.dranora.ortho.remoteservices.file.nfs;

import com.dranora.ortho.remoteservices.RSServiceType;

public class ServiceVerInfoLogNFS extends ServiceLogNFS {
    
    /**
     * Returns the name of the version information log file.
     */
	public String getFileName() {
        // Uses the same LOGGING service type as the usage and warnings logs; only the file name
        // differs.
        return getLogNamePrefix() + "ver_info.csv";
    }
        
	/**
	 * This class implements the LOGGING service.
	 */
	public RSServiceType getServiceType() {
		return RSServiceType.LOGGING;
	}
}
