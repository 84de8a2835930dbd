/*
 * Stream-backed preferences file System.XML under the PREFERENCES service type, placed inside the
 * base class's build folder.
 */
package com.dranora.ortho.remoteservices.srvl;

import com.dranora.ortho.remoteservices.RSServiceType;

public class ServicePreferencesSystemSrvl extends ServiceStreamSrvl
{
	public String getFileName()
	{
		return("System.XML");
	}

	public RSServiceType getServiceType()
	{
		return(RSServiceType.PREFERENCES);
	}
}
