package com.dranora.ortho.remoteservices;

/**
 * Library folder service; gives the DTD folder in the download root.
 */
public interface ServiceSpecLibFolder extends ServiceSpec {

	/**
	 * Gets the RemoteResource of this server DTD folder.  If the folder does not exist it will
	 * be created.
	 * @return RemoteResource which is the DTD folder in the download root.
	 */
	public RemoteResource getDTDFolder();
}
