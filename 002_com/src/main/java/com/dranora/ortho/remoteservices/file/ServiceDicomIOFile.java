package com.dranora.ortho.remoteservices.file;

import com.dranora.ortho.remoteservices.ServiceDicomIO;

/**
 * ServiceDicomIOFile.java
 * </P>
 * FILE IMPLEMENTATION OF THE DICOM IO SERVICE
 */
public abstract class ServiceDicomIOFile extends ServiceDicomIO
{
	/**
	* Constructor
	*/
	public ServiceDicomIOFile()
	{
		// Resources for this service are created by the file-based utility.
		super(new RemoteServiceUtilFile());
	}

}
