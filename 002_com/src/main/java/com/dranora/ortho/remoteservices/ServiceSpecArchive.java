package com.dranora.ortho.remoteservices;

/**
 * Archive service spec; it only builds archive file resources below a given parent.
 */
public interface ServiceSpecArchive extends ServiceSpec {

	/**
	 * Makes the local DICOM archive file.
	 * @param fileName name of the archive file
	 * @param parent parent folder of the archive file
	 * @return the archive file resource
	 */
	public RemoteResource makeArchiveFile( String fileName, RemoteResource parent );
}
