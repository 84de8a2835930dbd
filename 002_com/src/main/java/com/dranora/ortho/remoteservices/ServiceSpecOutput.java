package com.dranora.ortho.remoteservices;

import java.net.MalformedURLException;

/**
 * Output service spec; the output folder and each exam output folder are created if missing.
 */
public interface ServiceSpecOutput extends ServiceSpec {
	/**
	 * Gets the RemoteResource of this server output folder.  If the folder does not exist it will
	 * be created.
	 * @return RemoteResource which is the output folder.
	 */
	public RemoteResource getOutputFolder();

	/**
	 * Returns an exam output folder for the provided exam.
	 * If no such folder on the specific file service exists, it is created as part of this method.
	 * @param exam the exam
	 * @return the exam output folder
	 */
	public RemoteResource getExamOutput( RemoteResource exam ) throws MalformedURLException;

	/**
	 * Makes a resource, created only when guaranteeExists is true.
	 */
	public RemoteResource makeResource(String resourceName, RemoteResource optionalParent,
							  boolean guaranteeExists ) throws MalformedURLException;

}
