/*
 * Names the server preferences file Server.prf, which is also published as SERVER_PRF, and returns
 * false from appendBuildName().
 */
package com.dranora.ortho.remoteservices.file.localhost;

import com.dranora.ortho.remoteservices.RSServiceType;

public class ServicePrefsServerLocal extends ServiceStreamLocal
{
	public RSServiceType getServiceType()
	{
		return RSServiceType.PREFERENCES;
	}


	public static final String SERVER_PRF = "Server.prf";
	
	public String getFileName() {
		return SERVER_PRF;
	}
	
	@Override
	protected boolean appendBuildName()
	{
		return false;
	}

}
