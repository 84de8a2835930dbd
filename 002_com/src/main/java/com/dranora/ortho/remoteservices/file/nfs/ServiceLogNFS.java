package com.dranora.ortho.remoteservices.file.nfs;

import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.remoteservices.file.RemoteServiceUtilFile;
import com.dranora.ortho.remoteservices.file.ServiceLogFile;

import java.io.File;

/**
 * NFS file service implementation for log reports.
 *
 * See ServiceLogFile for further documentation.
 */
public abstract class ServiceLogNFS extends ServiceLogFile {
	/**
	 * The path to the log file.
	 * @return a <code>File</code> representing the path to the log file
	 */
	protected File getFolder() {
		File logFile = null;
		String root = getServicePath();
		if ((root == null) ||
			(root.length() == 0)) {
			logFile = RemoteServiceUtilFile.getLocalStore(null, "Logs", true);
		} else {
			logFile = new File(root);
			if (!logFile.exists()) {
				logFile.mkdir();
			}
		}
		return logFile;
	}

	/**
	 * The path for this service.
	 * @return the path of this service.
	 */
	public String getServicePath() {
		String address = RemoteServers.getServerAddress(getServiceType(), RSServerType.NFS);
		if (address == null || address.length() == 0) {
			return null;
		}
		return address + "Logs" + RemoteResourceFile.FOLDER_SEPARATOR;
	}
}
