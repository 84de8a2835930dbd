/*
 * Sets the worklist status folder location to the Worklist folder on the servlet server that
 * serves this service type, using getServicePath(). A malformed URL skips the setter, so the
 * previous location is kept.
 */
package com.dranora.ortho.remoteservices.srvl;

import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.ServiceWorklistStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class ServiceWorklistStatusSrvl extends ServiceWorklistStatus
{
	public ServiceWorklistStatusSrvl()
	{
		super(new RemoteServiceUtilSrvl(SERVICE_TYPE));
	}

// RemoteServices Worklist Status Methods

	protected void makeWorklistStatusFolderURL()
	{
		try { super.setWorklistStatusFolderLocation(new URL(getServicePath())); }
		catch (MalformedURLException mue) { }
	}

// RemoteService Methods

	public String getServicePath()
	{
		// The path ends in a slash so that it names a folder rather than a file.
		String path = RemoteServers.getServerAddress(getServiceType(), RSServerType.SRVL)
			+ "Worklist" + "/";
		return(path);
	}
}
