package com.dranora.ortho.remoteservices.srvl;

import com.dranora.ortho.remoteservices.RSServiceType;

public class ServiceWarningsLogSrvl extends ServiceLogSrvl
{
	/**
	 * Gets the log name.
	 */
	public String getFileName()
	{
		return(getLogNamePrefix() + "Warnings.log:as");
	}

	/**
	 * Gets the service type.
	 */
	public RSServiceType getServiceType()
	{
		return(RSServiceType.LOGGING);
	}
}
