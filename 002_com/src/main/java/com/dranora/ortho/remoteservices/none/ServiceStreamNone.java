/*
 * Stream service for when no stream type is set. Every stream accessor throws IOException with the
 * same message, so a read or write fails fast instead of reaching a server. delete does nothing,
 * exists is always false, and makeResource, getPath and getFileName return null. getServicePath
 * returns the placeholder "<NONE>" and getServiceType returns DEFAULT.
 */
package com.dranora.ortho.remoteservices.none;

import com.dranora.ortho.remoteservices.RSServiceType;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.ServiceSpecStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;

public class ServiceStreamNone implements ServiceSpecStream
{

	public RSServiceType getServiceType()
	/*--------------------------------*/
	{
		return RSServiceType.DEFAULT;
	}
	
	public String getServicePath()
	/*--------------------------*/
	{
		return "<NONE>";
	}
	
	/**
	 * All four stream methods throw unconditionally, so callers reach an IOException handler
	 * rather than a null stream.
	 */
	public InputStream inStream() throws IOException {throw new IOException("Stream service type not specified");}
	
	public OutputStream outStream() throws IOException {throw new IOException("Stream service type not specified");}
	public ObjectInputStream inObjectStream() throws IOException {throw new IOException("Stream service type not specified");}
	public ObjectOutputStream outObjectStream() throws IOException {throw new IOException("Stream service type not specified");}
	
	public void delete() {/*Noop*/}

	public boolean exists()
	/*-------------------*/
	{ 
		// Reporting absence keeps callers that check exists first from calling the throwing stream
		// methods.
		return false;
	}
	
	public RemoteResource makeResource(String filePath, boolean isFolder) throws MalformedURLException
	/*-----------------------------------------------------------------------------------------------------*/
	{
		// Returns null rather than throwing, so callers must null-check the resource.
		return null;
  }
	
	public String getPath() 
	/*------------------------*/
	{
		return null;
  }
	
	public String getFileName() 
	/*-------------------------*/
	{
		return null;
  }
}
