package com.dranora.dicomservices;

import com.dranora.ortho.series.ExaminationStorage;

/**
 * The OVOutgoingQueueStatus is an interface and collector
 * of all the statuses associated with the exams currently
 * in the DICOM Job queue.
 *
 */

public interface OVOutgoingQueueStatus
{
    /**
     * Adds the statuses of the exams in the queue.
     */
	public void addStatuses();

	/**
	 * Reports whether the queue differs since statuses were last collected.
	 */
	public boolean checkQueueChanged();

	/**
	 * Looked up by the exam's uId string.
	 */
	public ExaminationStorage.SendStatus getStatus(String uId);

	/**
     * @param status the status we are looking for
     * @return true if there is at least one status with the specified status.
     */
	public boolean hasStatus(ExaminationStorage.SendStatus status);
}
