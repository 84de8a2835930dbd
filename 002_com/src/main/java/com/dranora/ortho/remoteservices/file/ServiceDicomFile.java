package com.dranora.ortho.remoteservices.file;

import com.dranora.ortho.remoteservices.ServiceDicom;

/**
 * ServiceDicomFile.java
 * </P>
 * FILE IMPLEMENTATION OF THE DICOM SERVICE
 */
public abstract class ServiceDicomFile extends ServiceDicom
{
	/**
	* Constructor
	*/
	public ServiceDicomFile()
	{
		// Resources for this service are created by the file-based utility.
		super(new RemoteServiceUtilFile());
	}

	/**
	* Create dicom folder path
	*/
	protected abstract void makeDicomFolderURL();

}
