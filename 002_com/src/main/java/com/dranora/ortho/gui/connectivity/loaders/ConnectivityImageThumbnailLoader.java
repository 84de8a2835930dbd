/*
 * Fetches thumbnails for one image slice in the background and passes the final transfer status to
 * the slice manager. loadThumbnails creates a progress list named after the manager's ID, requests
 * thumbnails from the panel's connection, and starts a polling thread. The thread refreshes the
 * bar until the response finishes or crashes, hands that status to the manager, then shows
 * completion or lists the request's problems.
 */
package com.dranora.ortho.gui.connectivity.loaders;

import com.pellarix.common.env.MTLProgress;
import com.pellarix.common.env.MTLStatus;
import com.pellarix.common.env.Signature;
import com.pellarix.patientdao.ImageSliceDAO;
import com.pellarix.rdr.RequestDataResponse;
import com.pellarix.swing.progress.MTLProgressUIList;
import com.pellarix.thread.MTLTask;
import com.pellarix.thread.MTLTaskFactory;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.connectivity.model.ConnectivityImageSliceManager;
import com.dranora.ortho.gui.connectivity.panels.ConnectivityPanel;

public class ConnectivityImageThumbnailLoader extends ConnectivityLoader {

	private static final OVResourceBundle mResBundle = OVResourceBundle
			.getBundle("com.dranora.ortho.gui.connectivity.loaders.ResBundle");

	/** Constructor **/
	public ConnectivityImageThumbnailLoader(ConnectivityPanel parentPanel) {
		// Reuses the panel's connection and progress manager, so thumbnail requests share the
		// panel's progress display.
		super(parentPanel.getConnection(), parentPanel.getProgressManager());
	}

	/** Load thumbnails for an ImageSliceDAO object **/
	public void loadThumbnails(ImageSliceDAO imageSlice,
			ConnectivityImageSliceManager manager) {

		/** Create a new progress bar **/
		MTLProgressUIList progressList = getProgressManager()
				.createNewProgressList(
						mResBundle.getString("Receiving_Thumbnails",
								new I18NString[] { I18NString
										.getI18NString(manager.getIDName()) }));
		// The list starts as not started; the thread's constructor then moves it to ready, or to
		// crashed if the request returned no response.
		progressList.updateStatus(MTLStatus.NOT_STARTED,
				mResBundle.getString("NotStarted"));

		/** Send request **/
		RequestDataResponse requestDataResponse = getConnection()
				.requestThumbnails(imageSlice);

		/** Thumbnail loading thread **/
		ConnectivityThread thread = new ConnectivityThumbnailLoaderThread(
				manager, requestDataResponse, progressList);
		imageSlice.getThumbnail();
		// start only schedules a task when a response exists; otherwise it marks the list crashed
		// again.
		thread.start();
	}

	/** Thumbnail loading thread **/
	public static class ConnectivityThumbnailLoaderThread extends
			ConnectivityThread {

		private ConnectivityImageSliceManager mManager;

		public ConnectivityThumbnailLoaderThread(
				ConnectivityImageSliceManager manager,
				RequestDataResponse dataResponse, MTLProgressUIList progressUI) {
			super(dataResponse, progressUI);
			mManager = manager;
		}

		/** Execution task definition **/
		protected MTLTask createTask() {
			// The run object
			Runnable queryPatients = new Runnable() {
				public void run() {

					// Progress monitor
					MTLProgress progress = getProgress().getSnapshot();
					while ((progress.getStatus() != MTLStatus.FINISHED)
							&& (progress.getStatus() != MTLStatus.CRASHED)) {
						
						/** Update progress bar **/
						updateProgress(progress,
								mResBundle.getString("Receiving"));
						sleepThread();
						progress = getProgress().getSnapshot();
					}

					// The manager receives the final status in both outcomes, FINISHED or CRASHED,
					// before the bar is updated.
					mManager.setStatus(progress.getStatus());
					// Test completeness
					if (progress.getStatus() == MTLStatus.FINISHED) {
						/** Progress ended with success **/
						updateProgress(progress,
								mResBundle.getString("Completed"));
					} else {
						/** Progress failed **/
						reportProblems();
					}
				}
			};
			// The task label combines this loader's class name with the manager's ID name.
			Signature signature = Signature.createSignature(
					ConnectivityImageThumbnailLoader.class.getSimpleName()
							+ ": " + mManager.getIDName(), "Loading thumbnail");
			return MTLTaskFactory.makeTask(queryPatients, signature,
					MTLTask.Value.DEFAULT, MTLTask.Value.DEFAULT);
		}
	}
}
