package com.dranora.ortho.remoteservices;

import java.net.MalformedURLException;

/**
 * Templates service spec. Templates live in a server folder, and each may have a header in a local
 * folder; getTemplateHeader may return null, and deleteTemplateHeader returns true only when a
 * header was deleted.
 */
public interface ServiceSpecTemplates extends ServiceSpec {
	/**
	 * Gets the RemoteResource of this server templates folder.
	 * @return RemoteResource which is the templates folder.
	 */
	public RemoteResource getTemplatesFolder();

	/**
	 * Gets and creates a local templates header folder
	 */
	public RemoteResource getTemplateHeaderFolder();

	/**
	 * Returns the files of the templates folder
	 * @return list
	 */
	public RemoteResource[] getTemplatesList();

	/**
	 * Returns the files of the local templates header folder
	 * @return list
	 */
	public RemoteResource[] getTemplateHeaderList();
	/*
	* Returns a local template header resource for the specified template. Can return null
	*/
	public RemoteResource getTemplateHeader( RemoteResource resource );

	/*
	* Deletes the local template header resource for a particular template in the server
	* folder. Returns true if it was deleted
	*/
	public boolean deleteTemplateHeader( RemoteResource resource );
	/**
	 * Creates a resource
	 * @param fileName
	 * @param optionalParent
	 * @param makeExist
	 * @return the resource
	 * @throws MalformedURLException
	 */
	public RemoteResource makeResource( String fileName, RemoteResource optionalParent,
			boolean makeExist ) throws MalformedURLException;
}
