/*
 * Builds the templates path by appending a Templates folder to the NFS server address for this
 * service type.
 */
package com.dranora.ortho.remoteservices.file.nfs;

import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.remoteservices.file.ServiceTemplatesFile;

public class ServiceTemplatesNFS extends ServiceTemplatesFile {

	public String getServicePath() {
		// No separator is added before Templates, so the configured address must end in one.
		return RemoteServers.getServerAddress(getServiceType(), RSServerType.NFS)
		+ "Templates"
		+ RemoteResourceFile.FOLDER_SEPARATOR;
	}
}
