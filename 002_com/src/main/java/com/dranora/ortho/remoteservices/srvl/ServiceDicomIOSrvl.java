/*
 * Builds the servlet-server URLs for the DICOM incoming, outgoing, query and pending-worklist
 * folders, each a subfolder under one Dicom_Services base path. Every make method derives its URL
 * from getServicePath(), so changing that base moves all four folders together. When a URL is
 * malformed, the matching folder setter is skipped and that folder keeps whatever value it had.
 */
package com.dranora.ortho.remoteservices.srvl;

import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.ServiceDicomIO;

import java.net.MalformedURLException;
import java.net.URL;

public class ServiceDicomIOSrvl extends ServiceDicomIO
{
	public ServiceDicomIOSrvl()
	{
		super(new RemoteServiceUtilSrvl(SERVICE_TYPE));
	}

	@Override
	public String getServicePath()
	{
		// The trailing slash is required because each make method appends its subfolder name
		// straight onto this string.
		return RemoteServers.getServerAddress(getServiceType(), RSServerType.SRVL)
			+ "Dicom_Services" + "/";
	}

	@Override
	protected void makeDicomInURL()
	{
		try
		{
			String path = getServicePath() + "Incoming" + "/";
			setDicomInFolder(new URL(path));
		}
		catch (MalformedURLException mue) { }
	}

	@Override
	protected void makeDicomOutURL()
	{
		try
		{
			String path = getServicePath() + "Outgoing" + "/";
			setDicomOutFolder(new URL(path));
		}
		catch (MalformedURLException mue) { }
	}

	@Override
	protected void makeDicomQueryURL()
	{
		try
		{
			String path = getServicePath() + "Query" + "/";
			setDicomQueryFolder(new URL(path));
		}
		catch (MalformedURLException mue) { }
	}

	protected void makeDicomPendingWorklistURL()
	{
		try
		{
			String path = getServicePath() + "Pending_Worklist" + "/";
			setDicomPendingWorklistFolder(new URL(path));
		}
		catch(MalformedURLException mue) { }
	}
}
