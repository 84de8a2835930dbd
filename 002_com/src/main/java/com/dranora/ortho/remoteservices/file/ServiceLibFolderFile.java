package com.dranora.ortho.remoteservices.file;

import com.dranora.ortho.remoteservices.ServiceLibFolder;

/**
 * ServiceLibFolderFile.java
 * </P>
 * FILE IMPLEMENTATION OF THE LIB FOLDER SERVICE
 */
public abstract class ServiceLibFolderFile extends ServiceLibFolder
{
	/**
	* Constructor
	*/
	public ServiceLibFolderFile()
	{
		// Resources for this service are created by the file-based utility.
		super(new RemoteServiceUtilFile());
	}

}
