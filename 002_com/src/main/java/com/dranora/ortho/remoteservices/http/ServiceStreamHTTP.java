/*
 * Provides read-only stream access to a file on the HTTP server for the subclass's service type.
 * The address comes from getServicePath, which joins the server address for getServiceType with
 * getFileName; getRemoteURL parses it, and every read or existence check starts from that URL.
 * inStream returns the raw body and inObjectStream the body inflated and deserialised. Both write
 * methods throw, and delete does nothing. exists opens a connection and judges the HTTP status
 * code.
 */
package com.dranora.ortho.remoteservices.http;

import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.ServiceSpecStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.InflaterInputStream;

public abstract class ServiceStreamHTTP implements ServiceSpecStream
/**********************************************************************/
{

	public String getServicePath()
	/*-------------------------------*/
	{
		// No separator is inserted, so the result is exactly the server address followed by the
		// file name.
		return RemoteServers.getServerAddress(getServiceType(),RSServerType.HTTP)+getFileName();
	}
		
	public InputStream inStream() throws IOException 
	/*---------------------------------------------*/
	{
		URL theURL = getRemoteURL();
		
		InputStream theIS = null;
		
		// The caller owns the returned stream and must close it to release the connection.
		theIS = theURL.openStream();
		
		return theIS;
  }

	public ObjectInputStream inObjectStream() throws IOException 
	/*-----------------------------------------------------*/
	{
		URL theURL = getRemoteURL();
		
		InputStream theIS = theURL.openStream();
		try {
			// The ObjectInputStream constructor reads the stream header at once, so a header or
			// inflate failure surfaces here rather than on the first read.
			return new ObjectInputStream(new InflaterInputStream(theIS));
		}
		catch (IOException ex) {
			// Without this close, a failed header read would leave the opened connection stream
			// unclosed, because the caller never receives it.
			theIS.close();
			throw ex;
		}
  }

	public OutputStream outStream() throws IOException 
	/*---------------------------------------------*/
	{
		// HTTP resources are read-only here, so every write attempt fails with this exception.
		throw new IOException("Can't write to HTTP resource type");
  }

	public ObjectOutputStream outObjectStream() throws IOException 
	/*-----------------------------------------------------*/
	{
		throw new IOException("Can't write to HTTP resource type");
  }

	public void delete() 
	/*-----------------*/
	{
		// unsupported
	}
	
	public boolean exists() 
	/*--------------------*/
	{
		boolean found = false;
		
    URLConnection theConnection = null;
                
    try
      {              
        theConnection = getRemoteURL().openConnection();
      
			theConnection.setDoOutput(true);
		
			theConnection.connect();
                  
      // A non-HTTP connection counts as found once connect succeeds. An HTTP one counts only for a
      // 2xx status: 204/100 is 2, so found, and 404/100 is 4, so not found.
      found = !(theConnection instanceof HttpURLConnection)
              || ((HttpURLConnection) theConnection).getResponseCode() / 100 == 2;
      }
    catch (IOException ex)
      {
      } 
 
		// Runs after both success and failure, so a connection opened before an exception is still
		// released.
		if (theConnection instanceof HttpURLConnection)
			((HttpURLConnection) theConnection).disconnect();

		return found;
	}
	
  protected URL getRemoteURL() throws MalformedURLException
  /*------------------------------------------------------*/
  {
		// Throws MalformedURLException when the joined path has no recognised protocol.
		return new URL(getServicePath());
  }

	
}; 	// ServiceStreamHTTP
