/*
 * Starts the transfer of one image file from the connectivity connection and watches it on a
 * background task. importImage creates a progress list named after the image, sends the file
 * request, and starts a thread bound to the response. The thread polls the response's progress
 * until it finishes or crashes, then either tells the manager the element is complete or lists the
 * request's problems.
 */
package com.dranora.ortho.gui.connectivity.loaders;

import com.pellarix.common.env.MTLProgress;
import com.pellarix.common.env.MTLStatus;
import com.pellarix.common.env.Signature;
import com.pellarix.patientdao.ImageDAO;
import com.pellarix.rdr.RequestDataResponse;
import com.pellarix.swing.progress.MTLProgressUIList;
import com.pellarix.thread.MTLTask;
import com.pellarix.thread.MTLTaskFactory;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;

public class ConnectivityFileImporter extends ConnectivityLoader {

	private static final OVResourceBundle mResBundle = OVResourceBundle
			.getBundle("com.dranora.ortho.gui.connectivity.loaders.ResBundle");

	private ConnectivityFileImportManager mManager;

	/** Constructor **/
	public ConnectivityFileImporter(ConnectivityFileImportManager manager) {
		// The connection and progress manager come from the import manager, so every file shares
		// its connection and progress display.
		super(manager.getConnection(), manager.getProgressManager());
		mManager = manager;
	}

	/** Import the file of an ImageDAO object **/
	public void importImage(ConnectivityFileImportElement element) {

		/** Create a new progress bar **/
		MTLProgressUIList progressList = getProgressManager()
				.createNewProgressList(
						mResBundle.getString("Receiving_Files",
								new I18NString[] { I18NString
										.getI18NString(element.getIDName()) }));
		progressList.updateStatus(MTLStatus.NOT_STARTED,
				mResBundle.getString("NotStarted"));

		/** Send request **/
		ImageDAO image = element.getImage();
		// If this returns null, the thread's constructor marks the progress list crashed and start
		// schedules nothing.
		RequestDataResponse requestDataResponse = getConnection()
				.requestFiles(image);
		image.getFile();

		/** File import thread **/
		ConnectivityThread thread = new ConnectivityFileImporterThread(mManager,
				element, requestDataResponse, progressList);
		thread.start();
	}

	/** File import thread **/
	public static class ConnectivityFileImporterThread extends
			ConnectivityThread {

		private ConnectivityFileImportManager mManager;

		private ConnectivityFileImportElement mElement;

		public ConnectivityFileImporterThread(
				ConnectivityFileImportManager manager,
				ConnectivityFileImportElement element,
				RequestDataResponse dataResponse, MTLProgressUIList progressUI) {
			super(dataResponse, progressUI);
			mManager = manager;
			mElement = element;
		}
		
		/** Execution task definition **/
		protected MTLTask createTask() {
			// The run object
			Runnable queryPatients = new Runnable() {
				public void run() {

					// Progress monitor
					MTLProgress progress = getProgress().getSnapshot();
					// The snapshot is read again every 100 ms through sleepThread, and each pass
					// refreshes the progress bar with the Receiving text.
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
						
						// Called before the Completed message is shown, so the DICOM import and
						// any series opening run on this worker thread first.
						mManager.setCompleted(mElement);

						/** Progress ended with success **/
						updateProgress(progress,
								mResBundle.getString("Completed"));
					} else {
						/** Progress failed **/
						reportProblems();
					}
				}
			};
			// The signature labels the task with this class name and the image's ID name.
			Signature signature = Signature.createSignature(
					ConnectivityFileImporter.class.getSimpleName() + ": "
							+ mElement.getIDName(), "Importing file");
			return MTLTaskFactory.makeTask(queryPatients, signature,
					MTLTask.Value.DEFAULT, MTLTask.Value.DEFAULT);
		}
	}
}
