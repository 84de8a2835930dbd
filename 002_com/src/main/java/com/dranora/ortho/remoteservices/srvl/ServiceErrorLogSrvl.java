package com.dranora.ortho.remoteservices.srvl;

import com.dranora.ortho.remoteservices.RSServiceType;

public class ServiceErrorLogSrvl extends ServiceLogSrvl
{
	/**
	 * Gets the log name.
	 */
	public String getFileName()
	{
		return(getLogNamePrefix() + "err.txt:as");
	}

	/**
	 * Gets the service type.
	 */
	public RSServiceType getServiceType()
	{
		return(RSServiceType.LOGGING);
	}
}
