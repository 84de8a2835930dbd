/*
 * Points the DICOM folder location at a servlet-server folder named Dicom plus a base-class
 * suffix, built by getServicePath(). A malformed URL skips the setter, so the previous location is
 * kept.
 */
package com.dranora.ortho.remoteservices.srvl;

import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.ServiceDicom;

import java.net.MalformedURLException;
import java.net.URL;

public class ServiceDicomSrvl extends ServiceDicom
{
	public ServiceDicomSrvl()
	{
		super(new RemoteServiceUtilSrvl(SERVICE_TYPE));
	}

// RemoteServices Dicom Methods

	protected void makeDicomFolderURL()
	{
		try { super.setDicomFolderLocation(new URL(getServicePath())); }
		catch (MalformedURLException mue) { }
	}

// RemoteService Methods

	public String getServicePath()
	{
		// With a suffix of 2, for example, the path ends in Dicom2/.
		String path = RemoteServers.getServerAddress(getServiceType(), RSServerType.SRVL)
			+ "Dicom" + getDicomSuffix() + "/";
		return(path);
	}
}
