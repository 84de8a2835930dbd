/*
 * Sets the templates location to the Templates folder on the servlet server that serves this
 * service type, using getServicePath(). A malformed URL skips the setter, so the previous location
 * is kept.
 */
package com.dranora.ortho.remoteservices.srvl;

import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.ServiceTemplates;

import java.net.MalformedURLException;
import java.net.URL;

public class ServiceTemplatesSrvl extends ServiceTemplates
{
	public ServiceTemplatesSrvl()
	{
		super(new RemoteServiceUtilSrvl(SERVICE_TYPE));
	}

// RemoteServices Templates Methods

	protected void makeTemplatesURL()
	{
		try { super.setTemplatesLocation(new URL(getServicePath())); }
		catch (MalformedURLException mue) { }
	}

// RemoteService Methods

	public String getServicePath()
	{
		// The trailing slash makes this a folder URL, so names resolved against it land inside
		// Templates.
		String path = RemoteServers.getServerAddress(getServiceType(), RSServerType.SRVL) + "Templates" + "/";
		return(path);
	}
}
