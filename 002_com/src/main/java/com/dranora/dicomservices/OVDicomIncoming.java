package com.dranora.dicomservices;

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
}
