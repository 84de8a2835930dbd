package com.dranora.ortho.remoteservices.srvl;

import com.dranora.ortho.remoteservices.RSServiceType;

public class ServiceUsageLogSrvl extends ServiceLogSrvl
{
	/**
	 * Gets the log name.
	 */
	public String getFileName()
	{
		return(getLogNamePrefix() + "log.txt:as");
	}

	/**
	 * Gets the service type.
	 */
	public RSServiceType getServiceType()
	{
		return(RSServiceType.LOGGING);
	}
}
