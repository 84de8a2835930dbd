package com.dranora.ortho.remoteservices.srvl;

import com.dranora.ortho.remoteservices.RSServiceType;

public class ServiceFMReportSrvl extends ServiceLogSrvl
{
	/**
	 * Gets the log name.
	 */
	public String getFileName()
	{
		return(getLogNamePrefix() + "fm_report.csv:as");
	}

	/**
	 * Gets the service type.
	 */
	public RSServiceType getServiceType()
	{
		return(RSServiceType.LOGGING);
	}
}
