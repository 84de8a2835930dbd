/*
 * Chooses whether the grid count fixes rows (ROW) or buttons per row (COLUMN).
 */
package com.pellarix.swing.panel.grid;

public enum MTLGridLayoutMode {

	ROW, COLUMN;
	
}
