/*
 * License service base bound to the file-based resource utility; subclasses must implement
 * makeLicenseFolderURL.
 */
package com.dranora.ortho.remoteservices.file;

import com.dranora.ortho.remoteservices.ServiceLicense;

/**
 * ServiceLicenseFile.java
 *
 *
 */
public abstract class ServiceLicenseFile extends ServiceLicense
{
	/**
	* Constructor
	*/
	public ServiceLicenseFile()
	{
		super(new RemoteServiceUtilFile());
	}

	/**
	* Create license folder path
	*/
	protected abstract void makeLicenseFolderURL();

}
