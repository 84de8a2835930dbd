/*
 * Config service base bound to the file-based utility. makeConfigURL turns the service path into a
 * file URL and stores it as the config location.
 */
package com.dranora.ortho.remoteservices.file;

import com.dranora.ortho.remoteservices.ServiceConfig;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * ServiceConfigFile.java
 *
 *
 * <br>
 */
public abstract class ServiceConfigFile extends ServiceConfig
{
	/**
	* Constructor
	*/
	public ServiceConfigFile()
	{
		super(new RemoteServiceUtilFile());
	}

	/**
	* Builds the config location URL from the service path
	*/
	protected void makeConfigURL()
	{	
		// On a MalformedURLException the config location is left unset and the error is only
		// printed to stderr.
		try	
		{	
			File theFile = new File( getServicePath() );
			URL theUrl = theFile.toURL();	
			super.setConfigLocation( theUrl );	
		}
		catch (MalformedURLException e)
		{
			System.err.println( "Invalid Config Location, " + e);
		}
	}
}
