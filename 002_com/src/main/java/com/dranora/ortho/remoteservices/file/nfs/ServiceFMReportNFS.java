package com.dranora.ortho.remoteservices.file.nfs;

import com.dranora.ortho.remoteservices.RSServiceType;

/**
 * NFS File service implementation for the FM report.
 */
public class ServiceFMReportNFS extends ServiceLogNFS {
    public String getFileName() {
    	return getLogNamePrefix() + "fm_report.csv";
    }

	/**
	 * Returns the type of this service.
	 * @return the type of this service.
	 */
    public RSServiceType  getServiceType() {
        return RSServiceType.LOGGING;
    }
}
