/*
 * Hosts the connectivity results view above an image panel in a vertical split pane, and remembers
 * where the user leaves the divider. The constructor builds both panels and then calls
 * updateSplitPane, which shows the divider only while the image panel is visible. Divider moves
 * come back through propertyChange and are stored in the per-connection preferences. dispose
 * writes the final divider location and releases the image panel, so becommingVisible, clearQuery
 * and setImages can no longer be used after it. Image retrieval is handed to a file import manager
 * built from the same connection and progress manager.
 */
package com.dranora.ortho.gui.connectivity.panels;

import com.pellarix.swing.progress.MTLProgressUIManager;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.ortho.gui.connectivity.ConnectivityConnection;
import com.dranora.ortho.gui.connectivity.loaders.ConnectivityFileImportManager;
import com.dranora.ortho.gui.connectivity.model.ConnectivityImage;
import com.dranora.ortho.gui.connectivity.model.ConnectivityRetrievalMode;
import com.dranora.ortho.gui.connectivity.panels.image.ConnectivityImagePanel;
import com.dranora.ortho.gui.connectivity.panels.results.ConnectivityResultsPanel;
import com.dranora.ortho.gui.connectivity.preferences.ConnectivityConnectionPreferences;
import com.dranora.ortho.gui.connectivity.preferences.ConnectivityPreferences;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class ConnectivityPanel extends JPanel implements PropertyChangeListener {

	private ConnectivityConnection mConnection;
	private ConnectivityConnectionPreferences mConnectionPreferences;
	private ConnectivityResultsPanel mConnectivityResultsPanel;
	public ConnectivityImagePanel mConnectivityImagePanel;
	private JSplitPane mSplitPane;
	private MTLProgressUIManager mProgressManager;
	private ConnectivityFileImportManager mImportManager;

	public ConnectivityPanel(ConnectivityConnection connection, MTLProgressUIManager progressManager) {
		super();
		mConnection = connection;
		mProgressManager = progressManager;
		// The import manager and the preferences are both built from this connection, so images
		// imported and divider positions saved belong to it.
		mImportManager = new ConnectivityFileImportManager(mConnection, mProgressManager);
		mConnectionPreferences = ConnectivityPreferences.createConnectionPreferences(mConnection);
		
		setLayout(new BorderLayout());
		setBorder(OVBorderFactory.createLineBorder());
		
		// Create the split pane...
		mSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		mSplitPane.setBackground(OVColorFactory.getDranoRaColor());
		// The listener is attached before updateSplitPane runs, so the constructor's own
		// setDividerLocation(0) reaches propertyChange; its size > 0 check keeps that 0 out of the
		// preferences.
		mSplitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, this);
		
		// Create the results panel...
		mConnectivityResultsPanel = new ConnectivityResultsPanel(this, mProgressManager);
		mSplitPane.setTopComponent(mConnectivityResultsPanel);
		
		// Create the image panel...
		mConnectivityImagePanel = new ConnectivityImagePanel(this);
		// The image panel starts hidden, so the first updateSplitPane call removes it and
		// collapses the divider until images are shown.
		mConnectivityImagePanel.setVisible(false);
		mSplitPane.setBottomComponent(mConnectivityImagePanel);
		
		add(mSplitPane, BorderLayout.CENTER);
		
		updateSplitPane();
	}
	
	public void dispose() {
		mConnectivityImagePanel.dispose();
		mConnectivityImagePanel = null;
		
		// Save preferences...
		mConnectionPreferences.setSplitPaneLocation(mSplitPane.getDividerLocation());
		mConnectionPreferences = null;
	}
	
	public MTLProgressUIManager getProgressManager() {
		return mProgressManager;
	}
	
	public void becommingVisible() {
		// Update the split pane...
		updateSplitPane();

		// Notify the panels
		mConnectivityImagePanel.becommingVisible();
	}
	
	public ConnectivityConnectionPreferences getPreferences() {
		return mConnectionPreferences;
	}

	/**
	 * Shows or hides the bottom image panel to match its visibility. When no positive location is
	 * stored, the divider is placed from the current height to leave room below it: height 800
	 * gives 500, 250 gives 50 and 180 gives 30. At 150 or less the stored value is used unchanged.
	 * A hidden panel is removed and the divider is given zero size and location.
	 */
	public void updateSplitPane() {
		// The image panel is null after dispose, and then only the repaint runs.
		if(mConnectivityImagePanel != null) {
			if(mConnectivityImagePanel.isVisible()) {
				int size = getPreferences().getSplitPaneLocation();
				if(size <= 0) {
					// Get the current height...
					int height = mSplitPane.getHeight();
					
					// Allow at least 300px for the image panel.
					if(height > 300) {
						size = height - 300;
					} else if(height > 200) {
						size = height - 200;
					} else if(height > 150) {
						size = height - 150;
					}
				}
				mSplitPane.setDividerSize(2);
				mSplitPane.setBottomComponent(mConnectivityImagePanel);
				mSplitPane.setDividerLocation(size);
			} else {
				mSplitPane.setDividerSize(0);
				mSplitPane.remove(mConnectivityImagePanel);
				mSplitPane.setDividerLocation(0);
			}			
		}
		mSplitPane.repaint();
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		int size = mSplitPane.getDividerLocation();
		// The 5 pixel margin plus the divider size stop a divider pushed to the bottom from being
		// saved. For example, with height 600 and divider size 2 only locations from 1 to 592 are
		// stored.
		int height = mSplitPane.getHeight() - mSplitPane.getDividerSize() - 5;
		if(size > 0 && size < height) {
			getPreferences().setSplitPaneLocation(size);
		}
	}
	
	public void clearQuery() {
		// Disable the result image panel and clear.		
		mConnectivityImagePanel.setVisible(false);
		mConnectivityImagePanel.clear();
	}
	
	public void setImages(Collection<ConnectivityImage> connectivityImages) {
		mConnectivityImagePanel.setImages(connectivityImages);
	}

	/**
	 * The method to initiate the retrieval of the list of images within the connectivity query.
	 */
	public void retrieveImages(Collection<ConnectivityImage> images, ConnectivityRetrievalMode retrievalMode) {
		mImportManager.importImages(images, retrievalMode);
	}
	
	public ConnectivityConnection getConnection() {
		return mConnection;
	}	
}
