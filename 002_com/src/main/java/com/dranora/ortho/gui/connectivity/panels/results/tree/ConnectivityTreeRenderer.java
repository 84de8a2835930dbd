package com.dranora.ortho.gui.connectivity.panels.results.tree;

import com.pellarix.swing.tree.renderers.MTLTreeRenderer;

/**
 * Renders the rows of the connectivity results tree: the column headers of each level and the
 * patient, study and series rows, as the MTL tree renderer does.
 */
public class ConnectivityTreeRenderer extends MTLTreeRenderer
{
	public ConnectivityTreeRenderer()
	{
		super();
	}
}
