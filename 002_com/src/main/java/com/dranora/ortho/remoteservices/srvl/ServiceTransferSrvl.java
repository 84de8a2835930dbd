/*
 * Builds transfer folder URLs on the servlet server: a ToUser folder for a recipient suffix under
 * Transfers, and inside it a FromUser folder for a sender suffix. Either method returns null when
 * its URL cannot be formed.
 */
package com.dranora.ortho.remoteservices.srvl;

import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.ServiceTransfer;

import java.net.MalformedURLException;
import java.net.URL;

public class ServiceTransferSrvl extends ServiceTransfer
{
	public ServiceTransferSrvl()
	{
		super(new RemoteServiceUtilSrvl(SERVICE_TYPE));
	}

// RemoteServices Transfer Methods

	protected URL makeFromUserTransferFolderURL(String toSuffix, String fromSuffix)
	{
		URL theURL = null;
		URL toUserURL = makeToUserTransferFolderURL(toSuffix);
		// Resolving against the to-user URL depends on its trailing slash. For suffixes A and B
		// the result ends in Transfers/ToUser_A/FromUser_B/.
		if (toUserURL != null)
			try { theURL = new URL(toUserURL, "FromUser_" + fromSuffix + "/"); }
			catch (MalformedURLException mue) { }

		return(theURL);
	}

	protected URL makeToUserTransferFolderURL(String toSuffix)
	{
		URL theURL = null;
		try { theURL = new URL(getServicePath() + "ToUser" + "_" + toSuffix + "/"); }
		catch(MalformedURLException mue) { }
		return(theURL);
	}

// RemoteService Methods

	public String getServicePath()
	{
		String path = RemoteServers.getServerAddress(getServiceType(), RSServerType.SRVL)
			+ "Transfers" + "/";
		return(path);
	}
}
