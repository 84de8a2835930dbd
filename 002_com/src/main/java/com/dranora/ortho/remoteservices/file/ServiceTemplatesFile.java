/*
 * Templates service base bound to the file-based utility. makeTemplatesURL converts the service
 * path into a file URL and stores it as the templates location.
 */
package com.dranora.ortho.remoteservices.file;

import com.dranora.ortho.env.Log;
import com.dranora.ortho.remoteservices.ServiceTemplates;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * ServiceTemplatesFile.java
 *
 *
 * <br>
 */
public abstract class ServiceTemplatesFile extends ServiceTemplates
{
	/**
	* Constructor 
	*/
	public ServiceTemplatesFile()
	{
		super(new RemoteServiceUtilFile());
	}

	/**
	* Creates the templates url
	*/
	protected void makeTemplatesURL()
	{	
		// A MalformedURLException is reported through Log.reportError, and the templates location
		// is not set.
		try
		{
			String thePath = getServicePath();
			File theFile = new File( thePath );
			URL theUrl = theFile.toURL();
			super.setTemplatesLocation( theUrl );
		}
		catch (MalformedURLException e)
		{
			Log.reportError( "Invalid Templates Location, " + e); 
		}
	}

}
