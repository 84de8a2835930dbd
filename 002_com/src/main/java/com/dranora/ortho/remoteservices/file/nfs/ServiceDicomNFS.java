package com.dranora.ortho.remoteservices.file.nfs;

import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.remoteservices.file.ServiceDicomFile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * NFS File service implementation for Dicom files.
 */
public class ServiceDicomNFS extends ServiceDicomFile {
	/**
	 * Set the location of the Dicom folder.
	 */
	protected void makeDicomFolderURL() {
		URL dicomFolderUrl = null;
		try {
			String dicomFolderName = getServicePath();
			File dicomFolderFile = new File(dicomFolderName);
			dicomFolderUrl = dicomFolderFile.toURL();
		} catch (MalformedURLException e) {}
		super.setDicomFolderLocation(dicomFolderUrl);
	}

	/**
	 * Returns the path for this service.
	 * @return the path of this service.
	 */
	public String getServicePath() {
		return RemoteServers.getServerAddress(getServiceType(), RSServerType.NFS) + "Dicom" + getDicomSuffix() + RemoteResourceFile.FOLDER_SEPARATOR;
	}
}
