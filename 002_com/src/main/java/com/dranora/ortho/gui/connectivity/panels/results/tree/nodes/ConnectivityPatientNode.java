/*
 * Patient node whose children are study nodes built from the PatientDAO's studies.
 */
package com.dranora.ortho.gui.connectivity.panels.results.tree.nodes;

import com.pellarix.patientdao.PatientDAO;
import com.pellarix.patientdao.StudyDAO;

import java.util.Vector;

public class ConnectivityPatientNode extends ConnectivityDataNode
{
	public ConnectivityPatientNode(ConnectivityRootNode pRootNode, PatientDAO pPatientData)
	{
		super(pRootNode, pPatientData);
	}

	/**
	 * Replaces the children with one study node per StudyDAO and notifies the tree even when there
	 * are none; returns false for a patient with no studies.
	 */
	public boolean populateStudies()
	{
		boolean lHasData = false;
		children = new Vector<>();
		for (StudyDAO lStudyData : ((PatientDAO)getDataObject()).getStudyDAOs())
		{
			ConnectivityStudyNode lStudyNode = new ConnectivityStudyNode(this, lStudyData);
			addNode(lStudyNode);
			lHasData = true;
		}
		childrenLoaded();
		return lHasData;
	}
}
