package com.dranora.ortho.remoteservices.srvl;

import com.dranora.ortho.remoteservices.RSServiceType;

public class ServiceVerInfoLogSrvl extends ServiceLogSrvl
{
	/**
	 * Gets the log name.
	 */
	public String getFileName()
	{
		return(getLogNamePrefix() + "ver_info.csv:as");
	}

	/**
	 * Gets the service type.
	 */
	public RSServiceType getServiceType()
	{
		return(RSServiceType.LOGGING);
	}
}
