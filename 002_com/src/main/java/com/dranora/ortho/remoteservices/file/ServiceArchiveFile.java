/*
 * Archive service base whose makeArchiveFile builds a file-backed resource for archiveName inside
 * folder, returning null when a MalformedURLException is raised.
 */
package com.dranora.ortho.remoteservices.file;

import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.ServiceSpecArchive;

import java.net.MalformedURLException;

/**
 * ServiceArchiveFile.java
 * </P>
 * FILE IMPLEMENTATION OF THE ARCHIVE SERVICE
 */
public abstract class ServiceArchiveFile implements ServiceSpecArchive
{


	public RemoteResource makeArchiveFile(String archiveName, RemoteResource folder)
	{
		RemoteResourceFile file = null;
		try 
		{
			file = new RemoteResourceFile(archiveName, folder);
		}
		catch ( MalformedURLException e)
		{
		}
		
		return file;
	}
}
