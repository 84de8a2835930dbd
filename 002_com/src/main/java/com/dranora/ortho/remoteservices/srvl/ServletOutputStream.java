package com.dranora.ortho.remoteservices.srvl;

import com.dranora.ortho.remoteservices.RSServiceType;
import com.dranora.ortho.remoteservices.srvl.connection.DranoRaServletConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A stream which buffers its data and writes it onto a remote service.
 */
public class ServletOutputStream extends ByteArrayOutputStream
{
	private String mKey = null;
	private RSServiceType mServiceType;
	private boolean  mWritten = false;

// Constructors

	/**
	 * Creates a ServletOutputStream for writing a stream to a servlet service with the key.
	 */
	public ServletOutputStream(RSServiceType serviceType, String key)
		throws IOException
	{
		super();
		mServiceType = serviceType;
		mKey = key;
	}

	/**
	 * If the response is not Ok, an IOExeption is thrown because the stream failed.
	 */
	public boolean finaliseStream()
		throws IOException
	{
		  mWritten = true;

		  String response = "FAIL";
		  DranoRaServletConnection connection = RemoteResourceSrvl.makeHttpConnection(mServiceType);
		  if (connection != null)
		  {
		  	response = connection.retrievePOSTResponse("WRITE", mKey, super.toByteArray());
		  }
		  if (!response.startsWith("OK"))
		  {
			throw(new IOException("Error in servlet stream [response="+response+"]"));
		  }
		  return(true);
	}

	/**
	 * Writes the buffered data to the service with finaliseStream() unless already written, then closes.
	 */
	 public void close()
		throws IOException
	{
		 if(!mWritten)
		 {
			finaliseStream();
		 }
		super.close();
		mWritten = true;
	}
}
