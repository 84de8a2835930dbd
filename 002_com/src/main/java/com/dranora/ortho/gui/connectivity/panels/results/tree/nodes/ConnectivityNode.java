/*
 * Base node for the results tree; the root uses the model constructor and each data node the
 * parent constructor. A single-click release loads the node's children, waits until they report
 * loaded, then expands the path down to the node.
 */
package com.dranora.ortho.gui.connectivity.panels.results.tree.nodes;

import com.pellarix.common.env.MTLIdentifier;
import com.pellarix.patientdao.PatientDataObject;
import com.pellarix.swing.tree.nodes.MTLTreeTableNode;
import com.pellarix.swing.tree.swing.MTLTree;
import com.dranora.ortho.gui.connectivity.panels.results.tree.ConnectivityTreeModel;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public abstract class ConnectivityNode extends MTLTreeTableNode implements MTLIdentifier
{
	ConnectivityNode(ConnectivityTreeModel pTreeModel)
	{
		super(pTreeModel, pTreeModel);
	}

	ConnectivityNode(MTLTreeTableNode pParentNode)
	{
		super(pParentNode);
	}

	private PatientDataObject mDataObject;
	@Override
	public void processMouseEvent(MouseEvent e)
	{
		if (e.getID() == MouseEvent.MOUSE_RELEASED && e.getClickCount() == 1)
		{
			loadChildern();
			// Polls every 50 ms until hasChildrenLoaded is true; an interrupt only prints its
			// stack trace and the wait goes on.
			while (!hasChildrenLoaded())
			{
				try { Thread.sleep(50); }
				catch (InterruptedException e1) { e1.printStackTrace(); }
			}
			MTLTree lTree = (MTLTree)e.getSource();
			List<TreeNode> nodes = new ArrayList<TreeNode>();
			// Expands each prefix of the path, e.g. for root, patient, study it expands [root],
			// then [root, patient], then [root, patient, study].
			for (int i = 0; i < getPath().length; i++)
			{
				nodes.add(getPath()[i]);
				TreePath path = new TreePath(nodes.toArray());
				lTree.expandPath(path);
			}
		}
	}
}
