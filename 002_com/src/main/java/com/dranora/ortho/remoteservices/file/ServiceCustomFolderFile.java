package com.dranora.ortho.remoteservices.file;

import com.dranora.ortho.remoteservices.ServiceCustomFolder;

/**
 * ServiceCustomFolderFile.java
 * </P>
 * FILE IMPLEMENTATION OF THE CUSTOM FOLDER SERVICE
 */
public abstract class ServiceCustomFolderFile extends ServiceCustomFolder
{
	/**
	* Constructor
	*/
	public ServiceCustomFolderFile()
	{
		// Resources for this service are created by the file-based utility.
		super(new RemoteServiceUtilFile());
	}

}
