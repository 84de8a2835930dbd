package com.dranora.ortho.remoteservices.file.nfs;

import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.remoteservices.file.RemoteServiceUtilFile;
import com.dranora.ortho.remoteservices.file.ServiceStreamFile;
import com.dranora.util.DebugUtils;

import java.io.File;

/**
 * An abstract base class for classes that implement the stream service for a local file system or NFS share.
 * Uses the NFS location associated with the implemented service type, or the local store when none is configured.
 */
public abstract class ServiceStreamNFS extends ServiceStreamFile {

	/**
	 * Get the stream base folder, creating it if it does not exist.
	 * 
	 * @return the folder to use as the base of the stream file system
	 */
	@Override
	protected File getFolder() {

		File returnFile = null;
		String root = getServicePath();
		// A null or empty service path selects the local store, so no folder is created for a
		// configured location.
		if (root == null || root.length() == 0) {

			// No specified folder: use the local store for this service
			returnFile = RemoteServiceUtilFile.getLocalStore(null, null, appendBuildName());

		} else {

			returnFile = new File(root);
			// mkdirs also creates missing parent folders; the File is returned whether or not
			// creation succeeded.
			if (!returnFile.exists()) {

				returnFile.mkdirs();
			}
		}

		DebugUtils.println(DranoRaDebugControl.PATHS, "ServiceStreamNFS.getFile() file=" + returnFile.toString());
		return returnFile;
	}

	/**
	 * @return the configured NFS server path, with the build name appended when required
	 */
	@Override
	public String getServicePath() {
		String servicePath = RemoteServers.getServerAddress(getServiceType(), RSServerType.NFS);
		// Subclasses that return false keep the bare server address, as configured.
		if (appendBuildName() && servicePath != null && servicePath.length() > 0) {

			String buildName = OVFeatureManager.getBuildTypeName();
			// A null or empty build name adds nothing, so the path never ends in a dangling
			// separator; otherwise the address gets FOLDER_SEPARATOR plus the build name.
			if (buildName != null && !buildName.equals("")) {

				servicePath += RemoteResourceFile.FOLDER_SEPARATOR + buildName;
			}
		}

		return servicePath;
	}

	/**
	 * @return whether or not to append the build name to this stream
	 */
	protected boolean appendBuildName() {
		return true;
	}
}
