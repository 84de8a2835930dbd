/*
 * Keeps the settings for one connectivity connection's view. The image view mode and the thumbnail
 * flag are held in this object, while the split-pane position and the toolbar text modes and
 * visibility maps are passed through to a ConnectivityPreferences. Those delegated settings are
 * therefore shared with every other instance built on the same ConnectivityPreferences. The
 * connection given to the constructor sets the first value of the thumbnail flag, and getQueryTags
 * builds a new set of search tags on each call.
 */
package com.dranora.ortho.gui.connectivity.preferences;

import com.pellarix.common.image.tag.ICTagDicom;
import com.pellarix.swing.toolbar.MTLToolbarPreferences;
import com.pellarix.swing.toolbar.MTLToolbarTextMode;
import com.dranora.ortho.gui.connectivity.ConnectivityConnection;
import com.dranora.ortho.gui.connectivity.ConnectivityQueryTag;
import com.dranora.ortho.gui.connectivity.panels.image.ConnectivityImageViewMode;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

public class ConnectivityConnectionPreferences implements MTLToolbarPreferences
{
	private ConnectivityPreferences mConnectivityPreferences;

	/**
	 * Starts as DETAILS and is stored only in this object, so each connection's view mode is
	 * independent and is lost when the object is dropped.
	 */
	private ConnectivityImageViewMode mViewMode = ConnectivityImageViewMode.DETAILS;

	private String mConnectionKey;

	private boolean mLoadThumbnails = false;

	public ConnectivityConnectionPreferences(ConnectivityConnection connection, ConnectivityPreferences preferences)
	{
		mConnectionKey = connection.getKey();

		mConnectivityPreferences = preferences;

		// Thumbnails start on only for connection types whose isFast() returns true;
		// setLoadThumbnails can change this afterwards.
		mLoadThumbnails = connection.getType().isFast();

		syncPreferences();

	}

	private void syncPreferences()
	{

	}

	public void setImageViewMode(ConnectivityImageViewMode mode)
	{
		mViewMode = mode;
	}

	public ConnectivityImageViewMode getImageViewMode()
	{
		return mViewMode;
	}

	/**
	 * Delegated, so a divider moved for one connection also moves for any other connection sharing
	 * the same ConnectivityPreferences.
	 */
	public void setSplitPaneLocation(int dividerLocation)
	{
		mConnectivityPreferences.setSplitPaneLocation(dividerLocation);
	}

	public int getSplitPaneLocation()
	{
		return mConnectivityPreferences.getSplitPaneLocation();
	}

	public void setLoadThumbnails(boolean load)
	{
		mLoadThumbnails = load;
	}

	public boolean loadThumbnails()
	{
		return mLoadThumbnails;
	}

	@Override
	public void setToolbarVisibilityMap(String key, Map<String, Boolean> visibilityMap)
	{
		mConnectivityPreferences.setToolbarVisibilityMap(key, visibilityMap);
	}

	@Override
	public Map<String, Boolean> getToolbarVisibilityMap(String toolbarKey)
	{
		return mConnectivityPreferences.getToolbarVisibilityMap(toolbarKey);
	}

	@Override
	public void setToolbarTextMode(String toolbarKey, MTLToolbarTextMode textMode)
	{
		mConnectivityPreferences.setToolbarTextMode(toolbarKey, textMode);
	}

	@Override
	public MTLToolbarTextMode getToolbarTextMode(String toolbarKey)
	{
		return mConnectivityPreferences.getToolbarTextMode(toolbarKey);
	}

	/**
	 * A new HashSet is returned on each call, so a caller can add or remove tags without changing
	 * what later calls return; it starts with patient ID, patient name, date of birth and
	 * accession number.
	 */
	public Collection<ConnectivityQueryTag> getQueryTags()
	{
		Collection<ConnectivityQueryTag> tags = new HashSet<ConnectivityQueryTag>();
		tags.add(new ConnectivityQueryTag(ICTagDicom.PATIENT_ID));
		tags.add(new ConnectivityQueryTag(ICTagDicom.PATIENT_NAME));
		tags.add(new ConnectivityQueryTag(ICTagDicom.PATIENT_DOB));
		tags.add(new ConnectivityQueryTag(ICTagDicom.STUDY_ACCESION_NUMBER));

		return tags;
	}
}
