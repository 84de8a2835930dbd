package com.dranora.ortho.remoteservices;

/**
 * Licensing service spec. The licenses folder is created if missing; both list methods return
 * licensing files, from the default folder or from a given one.
 */
public interface ServiceSpecLicense extends ServiceSpec {

	/*
	 *  ---------------- license methods ---------------------
	 */
	/**
	 * Gets the RemoteResource of this server licenses folder.  If the folder does not exist it will
	 * be created.
	 * @return RemoteResource which is the licenses folder.
	 */
	public RemoteResource getLicenseFolder();

	/**
	 * Returns an array of licensing files for the licenses folder.
	 *
	 * @return RemoteResource[] array of remote resources that is the licensing files in this folder
	 */
	public RemoteResource[] getLicenseFolderList();

	/**
	 * Returns an array of licensing files for the provided folder.
	 *
	 * @param invFolder - folder to find the contained licensing files for
	 *
	 * @return RemoteResource[] array of remote resources that is the licensing files in this folder
	 */
	public RemoteResource[] getLicenseFolderList( RemoteResource invFolder );
}
