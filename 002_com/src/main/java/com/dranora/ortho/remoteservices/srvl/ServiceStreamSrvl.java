package com.dranora.ortho.remoteservices.srvl;

import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.RemoteServiceUtil;
import com.dranora.ortho.remoteservices.ServiceSpecStream;
import com.dranora.ortho.remoteservices.srvl.connection.DranoRaServletConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public abstract class ServiceStreamSrvl implements ServiceSpecStream
{
	protected RemoteServiceUtil mUtil;

// Constructors

	public ServiceStreamSrvl()
	{
		super();

		mUtil = new RemoteServiceUtilSrvl(getServiceType());
	}

// ServiceSpecStream Methods

	/**
	 * Make an input stream for reading.
	 *
	 * @return An InputStream for connecting to the service, otherwise
	 * an IOException will be thrown.
	 * @exception IOException A problem was encountered in connecting with
	 * the service.
	 */
	public InputStream inStream()
		throws IOException
	{
		return(getSrvlStream());
	}

	/**
	 * Make an input stream for reading.
	 *
	 * @return An ObjectInputStream for connecting to the service, otherwise
	 * an IOException will be thrown.
	 * @exception IOException A problem was encountered in connecting with
	 * the service.
	 */
	public ObjectInputStream inObjectStream()
		throws IOException
	{
		InputStream inputStream = getSrvlStream();
		try
		{
			return(new ObjectInputStream(new InflaterInputStream(inputStream)));
		}
		catch (IOException ex)
		{
			inputStream.close();
			throw ex;
		}
	}

	/**
	 * Make an output stream for writing.
	 *
	 * @return An OutputStream for connecting to the service, otherwise
	 * an IOException will be thrown.
	 * @exception IOException A problem was encountered in connecting with
	 * the service.
	 */
	public OutputStream outStream()
		throws IOException
	{
		return(new ServletOutputStream(getServiceType(), getFolder() + getFileName()));
	}

	/**
	 * Make an output stream for writing.
	 *
	 * @return An ObjectOutputStream for connecting to the service, otherwise
	 * an IOException will be thrown.
	 * @exception IOException A problem was encountered in connecting with
	 * the service.
	 */
	public ObjectOutputStream outObjectStream()
		throws IOException
	{
		return(new ObjectOutputStream(new DeflaterOutputStream(new ServletOutputStream(
																getServiceType(), getFolder()+getFileName()))));
	}

	/**
	 * Deletes the ServiceSpec.
	 */
	public void delete()
	{
	}

	/**
	 * Checks wether the resource exists.
	 * @return  True if the resource exist wether false.
	 */
	public boolean exists()
	{
		boolean resourceExists = false;
		DranoRaServletConnection connection = RemoteResourceSrvl.makeHttpConnection(getServiceType());
		if (connection != null)
		{
			String response;
			response = connection.retrievePOSTResponse("EXISTS", getFolder() + getFileName());
			resourceExists = response.equals("OK");
		}
		return(resourceExists);
	}

// Remote Service Methods

	public RemoteResource makeResource(String subService, boolean isFolder)
		throws MalformedURLException
	{
		return(mUtil.makeResource(subService, isFolder));
	}

// Utility Methods

	protected InputStream getSrvlStream()
		throws IOException
	{
		InputStream inputStream = null;
		DranoRaServletConnection connection = RemoteResourceSrvl.makeHttpConnection(getServiceType());
		if (connection != null)
		{
			if (connection.retrievePOSTResponse("EXISTS", getFolder()).equals("OK"))
			{
				inputStream = connection.retrievePOSTInputStream("FILE", getFolder() + getFileName());
			}
		}
		if (inputStream == null)
			throw new IOException("Unable to open stream for " + getFolder() + getFileName());
		return(inputStream);
	}

	protected URL getRemoteURL()
		throws MalformedURLException
	{
		URL internalURL = new URL(getServicePath() + getFileName());
		return(internalURL);
	}

	public String getServicePath()
	{
		String servicePath = RemoteServers.getServerAddress(getServiceType(), RSServerType.SRVL) + getFolder();
		return(servicePath);
	}

	/**
	 * Gets the service folder
	 */
	public String getFolder()
	{
		StringBuffer filePath = new StringBuffer();
		if(appendBuildName())
		{
			String build = OVFeatureManager.getBuildTypeName();
			if (build != null && !build.equals(""))
				filePath.append(build).append("/");
		}
		return filePath.toString();
	}

	/**
	 * If the build name must be used as the folder of the file.
	 */
	protected boolean appendBuildName()
	{
		return true;
	}
}
