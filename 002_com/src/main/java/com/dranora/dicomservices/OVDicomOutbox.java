package com.dranora.dicomservices;

/**
 * Will try to provide a generic interface to access the
 * outbox and its inner workings.
 *
 */

public interface OVDicomOutbox {

	/**
	 * Retrieve the status of the jobs in the outbox queue.
	 * @return the statuses.
	 */
	public String[] getJobsStatus();
}
