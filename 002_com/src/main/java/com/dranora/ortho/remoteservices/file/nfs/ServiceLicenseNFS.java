package com.dranora.ortho.remoteservices.file.nfs;

import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.remoteservices.file.ServiceLicenseFile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Service implementation for NFS license file management.
 *
 */
public class ServiceLicenseNFS extends ServiceLicenseFile {
	/**
	 * Set the location of the license folder.
	 */
	protected void makeLicenseFolderURL() {
		URL licenseFolderUrl = null;
		try {
			File licenseFolderFile = new File(getServicePath());
			licenseFolderUrl = licenseFolderFile.toURL();
		} catch (MalformedURLException e) {}
		super.setLicenseFolderLocation(licenseFolderUrl);
	}

	/**
	 * The path of this service.
	 * @return the path of this service.
	 */
	public String getServicePath() {
		return RemoteServers.getServerAddress(getServiceType(), RSServerType.NFS) + "License" + RemoteResourceFile.FOLDER_SEPARATOR;
	}
}
