/*
 * Output service base bound to the file-based resource utility; subclasses must implement
 * makeOutputFolderURL.
 */
package com.dranora.ortho.remoteservices.file;

import com.dranora.ortho.remoteservices.ServiceOutput;

/**
 * ServiceOutputFile.java
 *
 *
  */
public abstract class ServiceOutputFile extends ServiceOutput
{
	/**
	* Constructor
	*/
	public ServiceOutputFile()
	{
		super(new RemoteServiceUtilFile());
	}

	protected abstract void makeOutputFolderURL();
}
