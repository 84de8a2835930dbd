/*
 * Sets the output folder location to an XRays folder, extended by the base class's out-folder
 * suffix, on the servlet server for this service type. A malformed URL skips the setter.
 */
package com.dranora.ortho.remoteservices.srvl;

import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.ServiceOutput;

import java.net.MalformedURLException;
import java.net.URL;

public class ServiceOutputSrvl extends ServiceOutput
{
	public ServiceOutputSrvl()
	{
		super(new RemoteServiceUtilSrvl(SERVICE_TYPE));
	}

// RemoteServices Output Methods

	protected void makeOutputFolderURL()
	{
		try { setOutputLocation(new URL(getServicePath())); }
		catch (MalformedURLException mue) { }
	}

// RemoteService Methods

	public String getServicePath()
	{
		// With a suffix of 2, for example, the path ends in XRays2/.
		String path = RemoteServers.getServerAddress(getServiceType(), RSServerType.SRVL)
			+ "XRays" + getOutfolderSuffix() + "/";
		return(path);
	}
}
