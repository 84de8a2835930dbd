/*
 * Per-user preferences stream under the PREFERENCES service type. The file name is rebuilt from
 * the current user on every call, so switching users changes which file is read or written.
 */
package com.dranora.ortho.remoteservices.srvl;

import com.dranora.ortho.env.Environment;
import com.dranora.ortho.remoteservices.RSServiceType;

public class ServicePreferencesUserSrvl extends ServiceStreamSrvl
{
	/**
	 * Gets the Preferences filename.
	 */
	public String getFileName()
	{
		StringBuffer fileName = new StringBuffer();
		fileName.append("OV_");
		fileName.append(Environment.getAPI().getCurrentUserFileName());
		fileName.append(".XML");
		return(fileName.toString());
	}

	public RSServiceType getServiceType()
	{
		return(RSServiceType.PREFERENCES);
	}
}
