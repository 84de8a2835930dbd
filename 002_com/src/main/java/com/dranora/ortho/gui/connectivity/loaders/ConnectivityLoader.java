/*
 * Provides the shared base for connectivity loaders: a connection and a progress manager, plus a
 * thread wrapper that binds one request response to one progress list. Subclasses send a request,
 * wrap its response in a ConnectivityThread and call start, which builds the task through
 * createTask and hands it to the task manager. The wrapper supplies the polling sleep, access to
 * the response's progress and problems, and forwarding of status and progress to the list.
 */
package com.dranora.ortho.gui.connectivity.loaders;

import com.pellarix.common.env.MTLProgress;
import com.pellarix.common.env.MTLStatus;
import com.pellarix.rdr.RequestDataResponse;
import com.pellarix.rdr.mediator.problem.RequestProblem;
import com.pellarix.swing.progress.MTLProgressUIList;
import com.pellarix.swing.progress.MTLProgressUIManager;
import com.pellarix.thread.MTLTask;
import com.pellarix.thread.MTLTaskManager;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.connectivity.ConnectivityConnection;

import java.util.Collection;

public abstract class ConnectivityLoader {

	private static final OVResourceBundle mResBundle = OVResourceBundle
			.getBundle("com.dranora.ortho.gui.connectivity.loaders.ResBundle");

	private ConnectivityConnection mConnection;

	private MTLProgressUIManager mProgressManager;

	public ConnectivityLoader(ConnectivityConnection connection,
			MTLProgressUIManager progressManager) {
		mConnection = connection;
		mProgressManager = progressManager;
	}

	/** Getters **/
	ConnectivityConnection getConnection() {
		return mConnection;
	}

	MTLProgressUIManager getProgressManager() {
		return mProgressManager;
	}

	/** Abstract loader thread **/
	protected static abstract class ConnectivityThread {

		// Task
		private MTLTask mTask;

		// Request issued for data
		private RequestDataResponse mDataResponse;

		private MTLProgressUIList mProgressUI;

		/*************
		 * Constructor
		 *************/
		public ConnectivityThread(RequestDataResponse dataResponse,
				MTLProgressUIList progressUI) {
			// Construction already pushes a status, ready with a response and crashed with a null
			// one, so the list leaves its not-started state as soon as the thread is built.
			mDataResponse = dataResponse;
			mProgressUI = progressUI;
			/** Check completeness **/
			if (mDataResponse != null) {
				updateStatus(MTLStatus.READY, mResBundle.getString("Ready"));
			} else {
				updateStatus(
						MTLStatus.CRASHED,
						mResBundle.getString("Error_DataResponse"));
			}
		}

		/** Execution task definition **/
		abstract protected MTLTask createTask();

		/** Sleep period **/
		protected boolean sleepThread() {
			// Returns false if the 100 ms sleep was interrupted; the polling loops shown ignore
			// the result and simply poll again.
			boolean didSleep = true;
			try {
				java.lang.Thread.sleep(100);
			} catch (InterruptedException e) {
				didSleep = false;
			}
			return didSleep;
		}

		/** Getting built data response **/
		RequestDataResponse getDataResponse() {
			return mDataResponse;
		}

		/** Progress of the data response **/
		protected MTLProgress getProgress() {
			// Needs a non-null response; the tasks that call it are only scheduled by start when
			// one exists.
			return mDataResponse.getProgress();
		}

		/** Problems of the data response **/
		protected Collection<RequestProblem> getProblems() {
			return mDataResponse.getProblems();
		}

		/** Report problems **/
		protected void reportProblems() {
			// Each problem adds one progress update carrying its error code, so an empty
			// collection leaves the list unchanged.
			Collection<RequestProblem> problems = getProblems();
			for (RequestProblem problem : problems) {
				updateProgress(
						getProgress(),
						mResBundle.getString("ErrorID",
								new I18NString[] { I18NString
										.getI18NString(problem.getErrorCode()) }));
			}
		}

		/** Launch and cancellation commands **/
		public void start() {
			if (mDataResponse != null) {
				/** Start a new thread **/
				if (mTask == null) {
					mTask = createTask();
					MTLTaskManager.addTask(mTask);
				}
			} else {
				updateStatus(MTLStatus.CRASHED,
						mResBundle.getString("Error_DataResponse"));
			}
		}

		public void cancel() {
			// Cancelling before start does nothing because no task exists yet.
			if (mTask != null) {
				MTLTaskManager.cancelTask(mTask);
			}
		}

		/** Update progress monitor **/
		void updateStatus(MTLStatus received, String message) {
			mProgressUI.updateStatus(received, message);
		}

		/** Update progress monitor **/
		void updateStatus(MTLStatus received, String message, int totalParts,
				int currentParts) {
			// The list takes current parts before total parts, the reverse of this method's
			// parameter order.
			mProgressUI.updateStatus(received, currentParts, totalParts,
					message);
		}

		void updateProgress(MTLProgress progress, String message) {
			mProgressUI.updateProgress(progress, message);
		}
	}
}
