/*
 * Series node whose images are kept as ConnectivityImage objects in a set rather than as child
 * nodes.
 */
package com.dranora.ortho.gui.connectivity.panels.results.tree.nodes;

import com.pellarix.patientdao.ImageDAO;
import com.pellarix.patientdao.SeriesDAO;
import com.dranora.ortho.gui.connectivity.model.ConnectivityImage;

import java.util.Collection;
import java.util.HashSet;
import java.util.Vector;

public class ConnectivitySeriesNode extends ConnectivityDataNode
{
	private Collection<ConnectivityImage> mSet = new HashSet<ConnectivityImage>();
	private boolean mImagesLoaded = false;
	
	public ConnectivitySeriesNode(ConnectivityStudyNode pStudyNode, SeriesDAO pSeriesData)
	{
		super(pStudyNode, pSeriesData);
	}
	
	/**
	 * The children vector is left empty while images go into the set. The loaded flag is set only
	 * after childrenLoaded, so hasChildrenLoaded, which ConnectivityNode's click handling waits
	 * on, turns true last.
	 */
	public boolean populateImages()
	{
		boolean lHasData = false;
		children = new Vector<>();
		for (ImageDAO lImageData : ((SeriesDAO)getDataObject()).getImageDAOs())
		{
			mSet.add(new ConnectivityImage(lImageData));
			lHasData = true;
		}
		childrenLoaded();
		mImagesLoaded =  true;
		return lHasData;
	}

	@Override
	protected boolean hasChildrenLoaded()
	{
		return mImagesLoaded;
	}
	
	@Override
	public void removeAllChildren()
	{
		mSet.clear();
		mImagesLoaded = false;
		super.removeAllChildren();
	}

	public Collection<ConnectivityImage> getConnectivityImages()
	{
		return mSet;
	}
}
