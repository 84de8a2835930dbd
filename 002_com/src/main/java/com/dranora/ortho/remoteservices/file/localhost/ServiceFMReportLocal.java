package com.dranora.ortho.remoteservices.file.localhost;

import com.dranora.ortho.remoteservices.RSServiceType;

/** 
 * This service logs the file manager report file to a comma separated text file. 
 */
public class ServiceFMReportLocal extends ServiceLogLocal {

	public String getFileName() {
		// Comma separated file named with the log prefix plus "fm_report.csv".
		return getLogNamePrefix() + "fm_report.csv";
	}

	public RSServiceType getServiceType() {
		return RSServiceType.LOGGING;
	}

}
