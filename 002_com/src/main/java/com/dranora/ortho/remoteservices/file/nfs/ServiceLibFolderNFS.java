package com.dranora.ortho.remoteservices.file.nfs;

import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.remoteservices.file.ServiceLibFolderFile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * NFS file service implementation for library files.
 */
public class ServiceLibFolderNFS extends ServiceLibFolderFile {
	/**
	 * Figure out the location of the document type definitions.
	 */
	protected void makeDTDURL() {
		try {
			String thePath = getDTDPath();
			File theFile = new File(thePath);
			URL theUrl = theFile.toURL();
			setDTDFolder(theUrl);
		} catch (MalformedURLException e) {
			System.err.println("Invalid Notes Form Template Location, " + e);
		}
	}

	/**
	 * Figure out the path to the document type definitions.
	 */
	protected String getDTDPath() {
		return getServicePath() + "DTD" + RemoteResourceFile.FOLDER_SEPARATOR;
	}

	/**
	 * Returns the path for this service.
	 * @return the path of this service.
	 */
	public String getServicePath() {
		return RemoteServers.getServerAddress(getServiceType(), RSServerType.NFS) + "Lib" + RemoteResourceFile.FOLDER_SEPARATOR;
	}
}
