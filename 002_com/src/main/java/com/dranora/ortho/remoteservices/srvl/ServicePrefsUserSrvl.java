package com.dranora.ortho.remoteservices.srvl;

public class ServicePrefsUserSrvl extends ServiceStreamSrvlOld
{
	/**
	 * Gets the Preferences filename.
	 */
	public String getFileName()
	{
		return("User" + ".prf");
	}
}
