/*
 * Sets the license folder location to the License folder on the servlet server that serves this
 * service type, using getServicePath(). A malformed URL skips the setter, so the previous location
 * is kept.
 */
package com.dranora.ortho.remoteservices.srvl;

import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.ServiceLicense;

import java.net.MalformedURLException;
import java.net.URL;

public class ServiceLicenseSrvl extends ServiceLicense
{
	public ServiceLicenseSrvl()
	{
		super(new RemoteServiceUtilSrvl(SERVICE_TYPE));
	}

// RemoteServices License Methods

	protected void makeLicenseFolderURL()
	{
		try { super.setLicenseFolderLocation(new URL(getServicePath())); }
		catch (MalformedURLException mue) { }
	}

// RemoteService Methods

	public String getServicePath()
	{
		String path = RemoteServers.getServerAddress(getServiceType(), RSServerType.SRVL)
			+ "License" + "/";
		return(path);
	}
}
