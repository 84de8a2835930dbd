/*
 * Builds the tree view over a ConnectivityTreeModel with a ConnectivityTreeRenderer, shows the
 * root, and sets row heights and a matte border.
 */
package com.dranora.ortho.gui.connectivity.panels.results.tree;

import com.pellarix.swing.tree.MTLTreeSystem;
import com.dranora.gui.OVBorderFactory;

public class ConnectivityTreeSystem extends MTLTreeSystem
{
	public ConnectivityTreeSystem(ConnectivityTreeModel pModel)
	{
		super(pModel, new ConnectivityTreeRenderer());
		setRootVisible(true);
		setRowHeight(20, 18, 18);
		setBorder(OVBorderFactory.createMatteBorder(0, 0, 1, 0));
	}
}
