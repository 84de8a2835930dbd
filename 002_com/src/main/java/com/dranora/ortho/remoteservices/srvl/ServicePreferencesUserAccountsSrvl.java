/*
 * Stream-backed preferences file UserAccounts.XML under the PREFERENCES service type, with the
 * folder and transport supplied by the stream base.
 */
package com.dranora.ortho.remoteservices.srvl;

import com.dranora.ortho.remoteservices.RSServiceType;

public class ServicePreferencesUserAccountsSrvl  extends ServiceStreamSrvl
{
	public String getFileName()
	{
		return("UserAccounts.XML");
	}

	public RSServiceType getServiceType()
	{
		return(RSServiceType.PREFERENCES);
	}
}
