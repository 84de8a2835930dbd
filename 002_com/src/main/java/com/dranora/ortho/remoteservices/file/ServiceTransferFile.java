package com.dranora.ortho.remoteservices.file;

import com.dranora.ortho.remoteservices.ServiceTransfer;

import java.net.URL;

/**
 * ServiceTransferFile.java
 * </P>
 * FILE IMPLEMENTATION OF THE TRANSFER SERVICE
 */
public abstract class ServiceTransferFile extends ServiceTransfer
{
	/**
	* Constructor
	*/
	public ServiceTransferFile()
	{
		// Transfer resources are created by the file-based utility.
		super(new RemoteServiceUtilFile());
	}

	/**
	* Create path
	*/
	protected abstract URL makeToUserTransferFolderURL(String studyUID);

	/**
	* Create path
	*/
	protected abstract URL makeFromUserTransferFolderURL(String studyUID,
		String userName);
}
