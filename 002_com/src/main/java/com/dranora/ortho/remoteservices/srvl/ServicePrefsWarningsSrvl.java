/*
 * Per-user warnings file named Warnings_ plus the current user name plus .prf, resolved again on
 * every call.
 */
package com.dranora.ortho.remoteservices.srvl;

import com.dranora.ortho.env.Environment;

public class ServicePrefsWarningsSrvl extends ServiceStreamSrvlOld
{
	/**
	 * Gets the Preferences filename.
	 */
	public String getFileName()
	{
		return("Warnings_" + Environment.getCurrentUserName() + ".prf");
	}
}
