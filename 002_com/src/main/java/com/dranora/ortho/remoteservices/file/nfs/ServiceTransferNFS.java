/*
 * Maps user-to-user transfers onto NFS folders: getServicePath gives the Transfers root,
 * makeToUserTransferFolder adds a folder for each recipient, and the URL builders nest a sender
 * folder inside it and turn the path into a file URL.
 */
package com.dranora.ortho.remoteservices.file.nfs;

import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.remoteservices.file.ServiceTransferFile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class ServiceTransferNFS extends ServiceTransferFile {

	@Override
	protected URL makeFromUserTransferFolderURL(String toSuffix, String fromSuffix) {
		URL transferFolderUrl = null;
		try {
			// The sender folder nests inside the recipient folder, e.g. suffixes a and b give
			// root, then ToUser_a, separator, FromUser_b, separator.
			String transferFolderName = makeToUserTransferFolder(toSuffix)
			+ "FromUser"
			+ "_"
			+ fromSuffix
			+ RemoteResourceFile.FOLDER_SEPARATOR;
			File transferFolderFile = new File(transferFolderName);
			transferFolderUrl = transferFolderFile.toURL();
		} catch (MalformedURLException ex) {
			//no implementation
		}
		// Stays null when the URL cannot be formed, so callers get null instead of an exception.
		return transferFolderUrl;
	}

	@Override
	protected URL makeToUserTransferFolderURL(String toSuffix) {
		URL transferFolderUrl = null;
		String transferFolderName = makeToUserTransferFolder(toSuffix);
		try {
			File transferFolderFile = new File(transferFolderName);
			transferFolderUrl = transferFolderFile.toURL();
		} catch (MalformedURLException ex) {
			//no implementation
		}
		return transferFolderUrl;
	}
	
	private String makeToUserTransferFolder(String toSuffix) {
		return getServicePath()
		+ "ToUser"
		+ "_"
		+ toSuffix
		+ RemoteResourceFile.FOLDER_SEPARATOR;
	}

	/**
	 * Returns the NFS transfer folder path.
	 */
	public String getServicePath() {
		return RemoteServers.getServerAddress(getServiceType(), RSServerType.NFS)
		+ "Transfers"
		+ RemoteResourceFile.FOLDER_SEPARATOR;
	}
}
