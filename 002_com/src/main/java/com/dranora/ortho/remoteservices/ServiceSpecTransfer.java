package com.dranora.ortho.remoteservices;

import com.dranora.ortho.env.security.User;

import java.net.MalformedURLException;

/**
 * Transfer service spec. Archive folders move between per-user Upload and DownLoad transfer
 * folders; uploadAllFolders sends one folder to every receiving transfer folder, and the upload
 * and download methods may delete the original.
 */
public interface ServiceSpecTransfer extends ServiceSpec {


	/*
	* Sends an archive upload folder to all transfer folders that
	* should receive this archive upload.
	*/
	public void uploadAllFolders( RemoteResource archiveUploadFolder, User user, boolean allowNonExisting );

	/**
	  * Uploads a folder from the sender to the transfer folder of the receiver.
	  */
	public boolean uploadFolder( RemoteResource archiveUploadFolder, String folderTypeToUpload, User sender, User receiver,
			boolean deleteOriginal );

	/**
	 * Downloads the remote transfer service information to the local system.
	 * @param archiveDownLoadFolder
	 * @param deleteOriginal
	 */
	public boolean downloadFolder( RemoteResource archiveDownLoadFolder,
									boolean deleteOriginal );

	/**
	 * Returns the transfer folder for a specific user on the archive system.
	 * @param userName The user name
	 * @param folderType The transfer folder type (Upload or DownLoad)
	 * @return the transfer folder for that user
	 */
	public RemoteResource getTransferFolder( String userName, String folderType );

	/**
	 * Returns the list of the sub-folders contained within the transfers folder.
	 * @param transferFolder - parent folder
	 * @return RemoteResource sequence of folders from the subfolders of the transfers folder
	 */
	public RemoteResource[] getTransferFolderList( RemoteResource transferFolder );

	/**
	 * Creates a resource
	 * @param fileName
	 * @param optionalParent
	 * @param makeExist
	 * @return the resource
	 * @throws MalformedURLException
	 */
	public RemoteResource makeResource( String fileName, RemoteResource optionalParent,
			boolean makeExist ) throws MalformedURLException;
}
