/*
 * Places the library folder under the local home path rather than at a remote server address, and
 * sets the URL of its DTD subfolder from it. A malformed URL skips the DTD setter.
 */
package com.dranora.ortho.remoteservices.srvl;

import com.dranora.ortho.DranoRa;
import com.dranora.ortho.remoteservices.ServiceLibFolder;

import java.net.MalformedURLException;
import java.net.URL;

public class ServiceLibFolderSrvl extends ServiceLibFolder
{
	public ServiceLibFolderSrvl()
	{
		super(new RemoteServiceUtilSrvl(SERVICE_TYPE));
	}

// RemoteServices LibFolder Methods

	protected void makeDTDURL()
	{
		try
		{
			String path = getServicePath() + "DTD" + "/";
			setDTDFolder(new URL(path));
		}
		catch (MalformedURLException mue) { }
	}

// RemoteService Methods

	public String getServicePath()
	{
		String path = DranoRa.getHomePath() + "Lib" + "/";
		return(path);
	}
}
