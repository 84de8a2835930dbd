package com.dranora.ortho.remoteservices;

/**
 * Configuration service spec. Files are split into plain and encrypted lists, both taken from the
 * downloads folder and both including folders.
 */
public interface ServiceSpecConfig extends ServiceSpec {


	/**
	 * Returns an array of configuration files not encrypted in the downloads
	 * folder.  Contains all folders and files of all kinds.
	 *
	 * @return RemoteResource[] array of plain configuration files
	 */
	public RemoteResource[] getPlainConfigFiles();

	/**
	 * Returns an array of configuration files that are encrypted in the downloads
	 * folder.  Contains all folders and files of all kinds.
	 *
	 * @return RemoteResource[] array of encrypted configuration files
	 */
	public RemoteResource[] getEncryptConfigFiles();


}
