/*
 * Registration stream stored as Reg.prf under the DEFAULT service type.
 */
package com.dranora.ortho.remoteservices.srvl;

public class ServiceRegistrationSrvl extends ServiceStreamSrvlOld
{
	/**
	 * Gets the Preferences filename.
	 */
	public String getFileName()
	{
		return("Reg" + ".prf");
	}
}
