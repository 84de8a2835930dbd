/*
 * Shared base for patient, study and series nodes, which wrap a PatientDataObject as the user
 * object and read column values from it by tag. The object must also be an MTLIdentifier and a
 * DataHolder, since both casts are applied to it.
 */
package com.dranora.ortho.gui.connectivity.panels.results.tree.nodes;

import com.pellarix.common.env.MTLIdentifier;
import com.pellarix.datatag.data.DataHolder;
import com.pellarix.datatag.tag.Tag;
import com.pellarix.patientdao.PatientDataObject;
import com.dranora.ortho.gui.connectivity.ConnectivityDataObjectConverter;
import com.dranora.ortho.gui.connectivity.panels.results.tree.ConnectivityTag;
import com.dranora.ortho.gui.connectivity.panels.results.tree.ConnectivityTreeHeader;

abstract class ConnectivityDataNode extends ConnectivityNode
{
	public ConnectivityDataNode(ConnectivityNode pParentNode, PatientDataObject pDataObject)
	{
		super(pParentNode);
		setUserObject(pDataObject);
	}
	
	@Override
	public String getIDName()
	{
		return ((MTLIdentifier)getUserObject()).getIDName();
	}

	@Override
	public String getIDDescription()
	{
		return ((MTLIdentifier)getUserObject()).getIDDescription();
	}
	
	protected ConnectivityRootNode getRootNode()
	{
		return (ConnectivityRootNode)getRoot();
	}

	@Override
	public Object getValueAtColumn(int pColumnIndex)
	{
		Object lData = null;
		// The tag comes from this node's header. A column with no tag yields null; otherwise the
		// raw value goes through ConnectivityDataObjectConverter together with its tag.
		ConnectivityTag lTag = ((ConnectivityTreeHeader)getTreeNodeHeader()).getTagAt(pColumnIndex);
		if (lTag != null)
		{
			lData = ((DataHolder)getUserObject()).getData(lTag.getICTag());
			Tag lICTag = lTag.getICTag();
			lData = ConnectivityDataObjectConverter.convertData(lData, lICTag);
		}
		return lData;
	}

	public PatientDataObject getDataObject()
	{
		return (PatientDataObject)getUserObject();
	}
	
	/**
	 * Subclasses call this after rebuilding their children, so the root fires nodeStructureChanged
	 * on this node.
	 */
	protected void childrenLoaded()
	{
		getRootNode().updateTree(this);
	}
}
