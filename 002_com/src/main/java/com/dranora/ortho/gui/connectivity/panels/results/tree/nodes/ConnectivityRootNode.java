/*
 * Top node of the results tree, showing the fixed label Root in every column. It holds the current
 * query fields and forwards structure changes to the model for itself and for data nodes below it.
 */
package com.dranora.ortho.gui.connectivity.panels.results.tree.nodes;

import com.pellarix.patientdao.PatientDAO;
import com.dranora.ortho.gui.connectivity.panels.results.query.fields.ConnectivityQueryFields;
import com.dranora.ortho.gui.connectivity.panels.results.tree.ConnectivityTreeModel;

import java.util.Collection;
import java.util.Set;

public class ConnectivityRootNode extends ConnectivityNode
{
	private Set<ConnectivityQueryFields> mQueryFields;
	private ConnectivityTreeModel mModel;
	
	public ConnectivityRootNode(ConnectivityTreeModel pModel)
	{
		super(pModel);
		mModel = pModel;
		setUserObject("Root");
	}
	
	@Override
	public String getIDName()
	{
		return getUserObject().toString();
	}

	@Override
	public String getIDDescription()
	{
		return getIDName();
	}

	/**
	 * Appends one patient node per DAO without clearing existing children, and returns true only
	 * if the collection had at least one entry. Any exception from nodeStructureChanged is
	 * discarded, and the added nodes stay in place.
	 */
	public boolean addPatients(Collection<PatientDAO> pPatientDataCollection)
	{
		boolean lHasData = false;
		for (PatientDAO lPatientData : pPatientDataCollection)
		{
			ConnectivityPatientNode lPatientNode = new ConnectivityPatientNode(this, lPatientData);
			addNode(lPatientNode);
			lHasData = true;
		}
		try { mModel.nodeStructureChanged(this); }
		catch (Exception ex) {}
		return lHasData;
	}

	public Set<ConnectivityQueryFields> getQueryFields()
	{
		return mQueryFields;
	}
	
	public void setQueryFields(Set<ConnectivityQueryFields> pQueryFields)
	{
		mQueryFields = pQueryFields;
	}

	@Override
	public Object getValueAtColumn(int pColumnIndex)
	{
		return getUserObject();
	}

	public void updateTree(ConnectivityDataNode pConnectivityDataNode)
	{
		mModel.nodeStructureChanged(pConnectivityDataNode);
	}
}
