package com.dranora.dicomservices;

import ncase.dicom.DicomEventListener;

/**
 * Returned by createOVDicomIncoming. close ends it forcefully.
 */
public interface OVDicomIncoming {

	/**
	 * Confirms that it is ready to start receiving. 
	 */
    boolean isReady();

	/**
	 * Forcefully closes the connection.
	 */
	void close();

	/**
	 * Adds a listener told of every file received.
	 */
	void addInboxListener(DicomEventListener listen);
}
