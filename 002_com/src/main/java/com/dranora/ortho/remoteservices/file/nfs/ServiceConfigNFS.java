package com.dranora.ortho.remoteservices.file.nfs;

import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.remoteservices.file.ServiceConfigFile;

/**
 * NFS file service implementation for Configuration files.
 */
public class ServiceConfigNFS extends ServiceConfigFile {
	/**
	 * Returns the path for this service.
	 * @return the path of this service.
	 */
	public String getServicePath() {
		return RemoteServers.getServerAddress(getServiceType(), RSServerType.NFS) + "Config" + RemoteResourceFile.FOLDER_SEPARATOR;
	}
}
