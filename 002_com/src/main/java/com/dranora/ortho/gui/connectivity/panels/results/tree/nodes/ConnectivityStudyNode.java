/*
 * Study node whose children are series nodes built from the StudyDAO's series.
 */
package com.dranora.ortho.gui.connectivity.panels.results.tree.nodes;

import com.pellarix.patientdao.SeriesDAO;
import com.pellarix.patientdao.StudyDAO;

import java.util.Vector;

public class ConnectivityStudyNode extends ConnectivityDataNode
{
	public ConnectivityStudyNode(ConnectivityPatientNode pPatientNode, StudyDAO pStudyData)
	{
		super(pPatientNode, pStudyData);
	}

	/**
	 * Replaces the children with one series node per SeriesDAO and notifies the tree even if there
	 * are none; returns whether any series was added.
	 */
	public boolean populateSeries()
	{
		boolean lHasData = false;
		children = new Vector<>();
		for (SeriesDAO lSeriesData : ((StudyDAO)getDataObject()).getSeriesDAOs())
		{
			ConnectivitySeriesNode lSeriesNode = new ConnectivitySeriesNode(this, lSeriesData);
			addNode(lSeriesNode);
			lHasData = true;
		}
		childrenLoaded();
		return lHasData;
	}
}
