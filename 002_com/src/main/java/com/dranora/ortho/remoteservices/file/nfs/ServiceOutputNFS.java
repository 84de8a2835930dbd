package com.dranora.ortho.remoteservices.file.nfs;

import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.remoteservices.file.ServiceOutputFile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * NFS file service implementation for Output files.
 */
public class ServiceOutputNFS extends ServiceOutputFile {
	/**
	 * Set the location of the output folder.
	 */
	protected void makeOutputFolderURL() {
		URL outFolderUrl = null;
		try {
			File inBasketFile = new File(getServicePath());
			outFolderUrl = inBasketFile.toURL();
		} catch (MalformedURLException e) {}
		setOutputLocation(outFolderUrl);
	}

	/**
	 * Returns the path for this service.
	 * @return the path of this service.
	 */
	public String getServicePath() {
		return RemoteServers.getServerAddress(getServiceType(), RSServerType.NFS) + "Out" + getOutfolderSuffix() + RemoteResourceFile.FOLDER_SEPARATOR;
	}
}
