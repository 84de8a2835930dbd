package com.dranora.ortho.remoteservices;

/**
 * The Interface RemoteActionMonitorInterface.
 */

public interface RemoteActionMonitorInterface
{
	/**
	 * Remote stop action.
	 * 
	 * @param file
	 *            the action file
	 */
	public void remoteStopAction(RemoteResource file);

	/**
	 * Remote stop now action.
	 * 
	 * @param file
	 *            the action file
	 */
	public void remoteStopNowAction(RemoteResource file);

	/**
	 * Remote change patient action.
	 * 
	 * @param file
	 *            the file
	 */
	public void remoteChangePatientAction(RemoteResource file);

	/**
	 * Remote new exam action.
	 * 
	 * @param file
	 *            the file
	 */
	public void remoteNewExamAction(RemoteResource file);
}
