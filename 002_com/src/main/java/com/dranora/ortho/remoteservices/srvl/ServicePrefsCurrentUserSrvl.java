package com.dranora.ortho.remoteservices.srvl;

import com.dranora.ortho.env.Environment;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ServicePrefsCurrentUserSrvl extends ServiceStreamSrvlOld
{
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
			return(new ObjectInputStream(inputStream));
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
	 * @return An ObjectOutputStream for connecting to the service, otherwise
	 * an IOException will be thrown.
	 * @exception IOException A problem was encountered in connecting with
	 * the service.
	 */
	public ObjectOutputStream outObjectStream()
		throws IOException
	{
		return(new ObjectOutputStream(new ServletOutputStream(getServiceType(), getFolder() + getFileName())));
	}

// Service Spec Methods

	public String getFileName()
	{
		StringBuffer theName = new StringBuffer("OV_");

		theName.append(Environment.getAPI().getCurrentUserFileName());
		theName.append(".prf");

		return(theName.toString());
	}
}
