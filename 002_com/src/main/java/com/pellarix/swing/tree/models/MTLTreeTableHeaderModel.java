/*
 * Supplies the header node shown at a given tree level.
 */
package com.pellarix.swing.tree.models;

import com.pellarix.swing.tree.nodes.MTLTreeTableHeaderNode;

public interface MTLTreeTableHeaderModel
{
	MTLTreeTableHeaderNode getHeaderAtLevel(int level);
}
