/*
 * Narrow grid-coloured header cell with a resize cursor and column index -1, which passes a width
 * change to its tree column's updateWidth.
 */
package com.pellarix.swing.common.swing;

import com.pellarix.swing.tree.swing.MTLTreeTableColumnExt;

import java.awt.Cursor;

import javax.swing.UIManager;

public class MTLColumnHeaderSeperator extends MTLColumnHeaderFieldPanel {

	private MTLTreeTableColumnExt mAdjustingTreeColumn;

	public MTLColumnHeaderSeperator(MTLTreeTableColumnExt treeColumn) {
		super(-1);

		mAdjustingTreeColumn = treeColumn;
		setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
		setBackground(UIManager.getColor("Table.gridColor"));
	}

	public void changeColumnSizeBy(int distance) {
		mAdjustingTreeColumn.updateWidth(distance);
	}
}
