/*
 * Loads the images of one series into its tree node. loadEntries clears the node's children,
 * requests the series' images and starts a tree-loader thread. When that request finishes, the
 * thread requests image slices for each image of the series one at a time, waiting for each before
 * the next. It then lets the node fill itself from its data object, and that result decides the
 * completion message.
 */
package com.dranora.ortho.gui.connectivity.loaders;

import com.pellarix.common.env.MTLProgress;
import com.pellarix.common.env.MTLStatus;
import com.pellarix.patientdao.ImageDAO;
import com.pellarix.patientdao.PatientDAO;
import com.pellarix.patientdao.SeriesDAO;
import com.pellarix.rdr.RequestDataResponse;
import com.pellarix.swing.progress.MTLProgressUIList;
import com.pellarix.swing.progress.MTLProgressUIManager;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.connectivity.ConnectivityConnection;
import com.dranora.ortho.gui.connectivity.panels.results.tree.nodes.ConnectivitySeriesNode;

import java.util.Collection;

public class ConnectivityTreeLoaderImage extends
		ConnectivityTreeLoader<ConnectivitySeriesNode> {

	private static final OVResourceBundle mResBundle = OVResourceBundle
			.getBundle("com.dranora.ortho.gui.connectivity.loaders.ResBundle");

	/** Constructor **/
	public ConnectivityTreeLoaderImage(ConnectivityConnection connection,
			MTLProgressUIManager progressManager) {
		super(connection, progressManager);
	}

	/** Get all images of a series **/
	public void loadEntries(ConnectivitySeriesNode seriesNode) {

		/** Create a new progress bar **/
		MTLProgressUIList progressList = getProgressManager()
				.createNewProgressList(
						mResBundle.getString("Receiving_Images",
								new I18NString[] { I18NString
										.getI18NString(seriesNode
												.getIDName()) }));
		progressList.updateStatus(MTLStatus.NOT_STARTED,
				mResBundle.getString("NotStarted"));
		// Children are removed before the request, so a reload starts from an empty node even if
		// the request later fails.
		seriesNode.removeAllChildren();

		/** Send request **/
		RequestDataResponse requestDataResponse = getConnection()
				.requestImages(seriesNode.getDataObject());

		/** Node loading thread **/
		ConnectivityThread thread = new ConnectivityNodeImagesLoaderThread(seriesNode,
				getConnection(), requestDataResponse, progressList);
		thread.start();
	}

	/** Node loading thread **/
	private static class ConnectivityNodeImagesLoaderThread extends ConnectivityTreeLoaderThread {

		private ConnectivitySeriesNode mNode;
		
		/**
		 * Kept here because this static nested class cannot call the outer loader's getConnection.
		 */
		private ConnectivityConnection mConnection;

		public ConnectivityNodeImagesLoaderThread(ConnectivitySeriesNode seriesNode,
				ConnectivityConnection connection, RequestDataResponse dataResponse,
				MTLProgressUIList progressUI) {
			super(dataResponse, progressUI);
			mNode = seriesNode;
			mConnection = connection;
		}
		
		/** Requests the image slices, then fills the series node **/
		protected boolean receivedPatients(Collection<PatientDAO> patients) {

			/** Send requests for imageslices **/
			Collection<ImageDAO> images = ((SeriesDAO) mNode.getDataObject())
					.getImageDAOs();
			// Works from the series node's own data object; the patients collection passed in is
			// not read.
			for (ImageDAO imageData : images) {
				
				/** Try to retrieve requests **/
				RequestDataResponse requestImageSlices = mConnection
						.requestImageSlices(imageData);
				MTLProgress progress = requestImageSlices.getProgress()
						.getSnapshot();
				// Blocks this worker until the slice request finishes or crashes, so the requests
				// go out one image at a time.
				while ((progress.getStatus() != MTLStatus.FINISHED)
						&& (progress.getStatus() != MTLStatus.CRASHED)) {
					sleepThread();
					progress = requestImageSlices.getProgress().getSnapshot();
				}
				/** Get imageslices **/
				if (progress.getStatus() == MTLStatus.FINISHED) {
					// A finished image moves on to the next image's request.
					continue;
				} else {
					reportProblems();
				}
			}

			// The return value comes from the node, so whether Completed_no_data is shown depends
			// on populateImages.
			return mNode.populateImages();
		}
		
		/** Name identifying the series node **/
		protected String getIDName() {
			// Also labels the task signature built in createTask.
			return mNode.getIDName();
		}

	}
}
