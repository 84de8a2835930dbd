/*
 * Maps a SwingX sort order onto a three-state column sort order.
 */
package com.pellarix.swing.common;

import org.jdesktop.swingx.decorator.SortOrder;

public enum MTLColumnSortOrder {

	ASCENDING, DESCENDING, UNSORTED;

	public static MTLColumnSortOrder parseOrder(SortOrder order) {
		// UNSORTED is the result whenever the input reports it is not sorted; the direction is
		// only checked for sorted input.
		MTLColumnSortOrder tableOrder = MTLColumnSortOrder.UNSORTED;

		if (order.isSorted()) {
			if (order.isAscending()) {
				tableOrder = MTLColumnSortOrder.ASCENDING;
			}
			else {
				tableOrder = MTLColumnSortOrder.DESCENDING;
			}
		}

		return tableOrder;
	}

}
