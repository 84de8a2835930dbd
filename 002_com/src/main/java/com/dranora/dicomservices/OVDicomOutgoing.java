package com.dranora.dicomservices;

import com.dranora.ortho.remoteservices.RemoteResource;

import java.net.URL;

/** This interface is the guideline for creating a DICOM
 *  outgoing job. A DICOM outbox is accessed through this interface.
 *
 */

public interface OVDicomOutgoing {

	/**
	 * Checks the outbox for any jobs already saved within it.
	 *
	 * @return OVOutgoingQueueStatus Object containing the number
	 * and status of each exam in the queue.
	 */
	public OVOutgoingQueueStatus checkStatuses();
	
	/**
	 * Removes as many statuses as specified.
	 * @param numberToClear
	 */
	public void clearQueue(int numberToClear);
	
	/** Is the queue is ready to add job.
	 *
	 * @return true if the queue in the outbox is ready, false otherwise.
	 */
	public boolean isReady();

	/**
	 * Displays progress dialog for the job queue controller if
	 * the outbox has just been completed or if it has been forced.
	 * @param force show the queue only when needed
	 * @param previewImages the final resulting preview images will be shown
	 *                      only if dialog forced to be displayed.
	 * @return whether the queue dialog was displayed, false if outbox was cancelled.
	 */
	public boolean showQueueDialogForce(boolean force, boolean previewImages);
	
	public boolean showQueueDialogAuto(boolean auto);
	
	public boolean launchSenderService(boolean isForced, URL url, String[] previewFilePaths);

	public boolean start();

	/**
	 * Adds exams to the outbox.
	 * @param fuzzyTargetConnection this is as much information as we know about the target.
	 * @param exams the jobs being added to the queue.
	 * @return true if the jobs were successfully added to the list, false if straight away displayed an error.
	 */
	public boolean sendFiles(OVDicomConnection fuzzyTargetConnection,
		RemoteResource[] exams);

	/**
	 * This is completion of the outbox, which is separate from isReady, the readiness to accept
	 * jobs.
	 */
	public boolean hasFinished();
}
