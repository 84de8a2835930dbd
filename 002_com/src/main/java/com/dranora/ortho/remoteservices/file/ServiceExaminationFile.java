/*
 * Examination service base bound to the file-based resource utility; each subclass must implement
 * makeInBasketURL.
 */
package com.dranora.ortho.remoteservices.file;

import com.dranora.ortho.remoteservices.ServiceExamination;

/**
* ServiceExaminationFile.java
*
*
* <br>
*/
public abstract class ServiceExaminationFile extends ServiceExamination
{
	/**
	* Constructor 
	*/
	public ServiceExaminationFile()
	{
		super(new RemoteServiceUtilFile());
	}

	/**
	* Create in basket path
	*/
	protected abstract void makeInBasketURL();
}
