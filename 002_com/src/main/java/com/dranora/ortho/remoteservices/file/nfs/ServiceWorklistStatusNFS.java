package com.dranora.ortho.remoteservices.file.nfs;

import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.file.ServiceWorklistStatusFile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class ServiceWorklistStatusNFS extends ServiceWorklistStatusFile {

	/**
	 * Make the worklist status folder url.
	 */
	@Override
	protected void makeWorklistStatusFolderURL() {
		URL worklistStatusFolderUrl = null;
		try {
			String worklistStatusFolderName = getServicePath();
			// Worklist is appended with no separator before or after it, so the NFS address must
			// already end with one.
			worklistStatusFolderName += "Worklist";
			File dicomFolderFile = new File(worklistStatusFolderName);
			worklistStatusFolderUrl = dicomFolderFile.toURL();
		}
		catch (MalformedURLException ex) {
			//no implementation
		}
		// Always reached, so a malformed path sets the location to null instead of leaving an
		// earlier value.
		super.setWorklistStatusFolderLocation(worklistStatusFolderUrl);
	}

	/**
	 * Get the base path for this services.
	 *
	 * @return the base path for this service.
	 */
	@Override
	public String getServicePath() {
		return RemoteServers.getServerAddress(getServiceType(), RSServerType.NFS);
	}

}
