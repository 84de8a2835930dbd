package com.dranora.ortho.remoteservices;

import java.net.MalformedURLException;

/**
 * Examination service built on an in basket that is created if missing. getExamResourceList leaves
 * out dcm image files, and its two flags pick folders, files or both. makeResource creates the
 * resource only when makeExist is true.
 */
public interface ServiceSpecExamination extends ServiceSpec {
	/**
	 * Gets the RemoteResource of this server in basket.  If the folder does not exist it will
	 * be created.
	 * @return RemoteResource which is the in basket folder.
	 */
	public RemoteResource getInBasket();

	/**
	 * Returns the contents of the in basket.
	 * @return list
	 */
	public RemoteResource[] getInBasketList();

	/**
	 * Returns all resources of an exam except images (dcm files)
	 * @param exam folder RemoteResource
	 * @param withFolders include folders in the list of resources
	 * @param withFiles include files in the list of resources
	 * @return RemoteResource[]
	 */
	public RemoteResource[] getExamResourceList( RemoteResource exam, boolean withFolders, boolean withFiles );

	/**
	 * Gets the first examination of the in basket.
	 * @return RemoteResource the first examination
	 */
	public RemoteResource getFirstExamination();

	/**
	 * Makes a RemoteResource.
	 * @param fileName
	 * @param optionalParent optional parent
	 * @param makeExist if true, the RemoteResource will created (if not existing).
	 * @return the created RemoteResource
	 */
	public RemoteResource makeResource( String fileName, RemoteResource optionalParent,
			boolean makeExist ) throws MalformedURLException;

}
