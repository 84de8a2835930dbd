package com.dranora.ortho.remoteservices.file.nfs;

import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.remoteservices.file.ServiceExaminationFile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * NFS file service implementation for Examination files.
 */
public class ServiceExaminationNFS extends ServiceExaminationFile {
	/**
	 * Set the location of the in-basket folder.
	 */
	protected void makeInBasketURL() {
		URL inBasketUrl = null;
		try {
			File inBasketFile = new File(getServicePath());
			inBasketUrl = inBasketFile.toURL();
		} catch (MalformedURLException e) {}
		super.setInBasketLocation(inBasketUrl);
	}

	/**
	 * Returns the path for this service.
	 * @return the path of this service.
	 */
	public String getServicePath() {
		return RemoteServers.getServerAddress(getServiceType(), RSServerType.NFS) + "XRays" + getInbasketSuffix() + RemoteResourceFile.FOLDER_SEPARATOR;
	}
}
