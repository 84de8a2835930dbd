package com.dranora.ortho.remoteservices.file;

import com.dranora.ortho.remoteservices.ServiceWorklistStatus;

/**
 * ServiceWorklistStatusFile.java
 * <p/>
 * FILE IMPLEMENTATION OF THE WORKLIST STATUS SERVICE
 * The worklist service maintains the current lock
 * status of a worklist item for the worklist composer
 */
public abstract class ServiceWorklistStatusFile extends ServiceWorklistStatus
{
	/**
	* Constructor
	*/
	public ServiceWorklistStatusFile()
	{
		// Worklist status resources are created by the file-based utility.
		super(new RemoteServiceUtilFile());
	}

	/**
	* Create worklist status folder path
	*/
	protected abstract void makeWorklistStatusFolderURL();
}
