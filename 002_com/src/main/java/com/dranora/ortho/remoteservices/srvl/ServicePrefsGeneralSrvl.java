package com.dranora.ortho.remoteservices.srvl;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ServicePrefsGeneralSrvl extends ServiceStreamSrvlOld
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

	public ObjectOutputStream outObjectStream()
		throws IOException
	{
		return(new ObjectOutputStream(new ServletOutputStream(getServiceType(), getFolder() + getFileName())));
	}

	/**
	 * Gets the Preferences filename.
	 */
	public String getFileName()
	{
		return("DranoRa.prf");
	}
}
