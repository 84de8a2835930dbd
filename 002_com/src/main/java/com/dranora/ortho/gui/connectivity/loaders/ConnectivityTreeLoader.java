/*
 * Adds a tree-entry loader shape to the connectivity loader, with a thread whose task polls a
 * request until it finishes or crashes. On success the thread marks the list received, passes the
 * response's patients to the subclass through receivedPatients, and reports completion with or
 * without data depending on its result. On a crash it lists the request's problems. Subclasses
 * supply receivedPatients and getIDName.
 */
package com.dranora.ortho.gui.connectivity.loaders;

import com.pellarix.common.env.MTLProgress;
import com.pellarix.common.env.MTLStatus;
import com.pellarix.common.env.Signature;
import com.pellarix.patientdao.PatientDAO;
import com.pellarix.rdr.RequestDataResponse;
import com.pellarix.swing.progress.MTLProgressUIList;
import com.pellarix.swing.progress.MTLProgressUIManager;
import com.pellarix.swing.tree.loaders.MTLTreeEntryLoader;
import com.pellarix.thread.MTLTask;
import com.pellarix.thread.MTLTaskFactory;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.connectivity.ConnectivityConnection;

import java.util.Collection;

public abstract class ConnectivityTreeLoader<T> extends ConnectivityLoader
		implements MTLTreeEntryLoader<T> {

	private static final OVResourceBundle mResBundle = OVResourceBundle
			.getBundle("com.dranora.ortho.gui.connectivity.loaders.ResBundle");

	/** Constructor **/
	public ConnectivityTreeLoader(ConnectivityConnection connection,
			MTLProgressUIManager progressManager) {
		super(connection, progressManager);
	}

	/** Node loading thread **/
	protected static abstract class ConnectivityTreeLoaderThread extends
			ConnectivityThread {

		public ConnectivityTreeLoaderThread(RequestDataResponse dataResponse,
				MTLProgressUIList progressUI) {
			super(dataResponse, progressUI);
		}
		
		/** Execution task definition **/
		public MTLTask createTask() {
			// The run object
			Runnable queryPatients = new Runnable() {
				// Runs on the task manager's thread once start has queued the task.
				public void run() {

					// Progress monitor
					MTLProgress progress = getProgress().getSnapshot();
					// The loop ends only at FINISHED or CRASHED, polling every 100 ms.
					while ((progress.getStatus() != MTLStatus.FINISHED)
							&& (progress.getStatus() != MTLStatus.CRASHED)) {
						
						/** Update progress bar **/
						updateProgress(progress,
								mResBundle.getString("Receiving"));
						sleepThread();
						progress = getProgress().getSnapshot();
					}

					// Test completeness
					if (progress.getStatus() == MTLStatus.FINISHED) {
						
						/** Save current data **/
						updateStatus(MTLStatus.RECEIVED,
								mResBundle.getString("Received"),
								progress.getCurrentParts(),
								progress.getTotalParts());
						// receivedPatients runs on the worker thread; its boolean chooses between
						// the Completed and Completed_no_data messages.
						boolean receivedData = receivedPatients(getDataResponse()
								.getPatients());

						if (receivedData) {
							/** Progress ended with success **/
							updateProgress(progress,
									mResBundle.getString("Completed"));
						} else {
							/** Progress ended with success; no data **/
							updateProgress(
									progress,
									mResBundle
											.getString("Completed_no_data"));
						}
					} else {
						/** Progress failed **/
						reportProblems();
					}
				}

			};
			// getIDName is called when the task is built in start, so a subclass's identifying
			// fields must be set by then.
			Signature signature = Signature.createSignature(
					"ConnectivityNodeLoader: " + getIDName(),
					"Loading tree node data");
			return MTLTaskFactory.makeTask(queryPatients, signature,
					MTLTask.Value.DEFAULT, MTLTask.Value.DEFAULT);
		}
		
		/** Handles the received patients; returns whether data was found **/
		protected abstract boolean receivedPatients(
				Collection<PatientDAO> collection);
		
		/** Name identifying the loaded entry **/
		protected abstract String getIDName();

	}
}
