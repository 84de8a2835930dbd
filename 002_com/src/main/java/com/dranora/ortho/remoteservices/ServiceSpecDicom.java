package com.dranora.ortho.remoteservices;

import java.net.MalformedURLException;

/**
 * DICOM folder service. getDicomFolder creates the folder if missing; the list methods list either
 * that folder or a given one, and makeResource can create a file.
 */
public interface ServiceSpecDicom extends ServiceSpec {

	/**
	 * Gets the RemoteResource of this server DICOM folder.  If the folder does not exist it will
	 * be created.
	 * @return RemoteResource which is the DICOM folder.
	 */
	public RemoteResource getDicomFolder();

	/**
	 * Returns the contents of the DICOM folder.
	 * @return list
	 */
	public RemoteResource[] getDicomFolderList();

	/**
	 * Returns the contents of the provided DICOM folder.
	 * @param fRS folder to list
	 * @return list
	 */
	public RemoteResource[] getDicomFolderList( RemoteResource fRS );

	/**
	 * Makes the local DICOM file,
	 * optionally creating it.
	 * @param fileName
	 * @param optionalParent
	 * @param makeExist
	 * @return the resource
	 */
	public RemoteResource makeResource( String fileName, RemoteResource optionalParent,
			boolean makeExist ) throws MalformedURLException;

}
