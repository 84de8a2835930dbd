/*
 * Contract for one table row: per-column values, editability and entry equality.
 */
package com.pellarix.swing.table;

public interface MTLTableRowEntry
{
	Object getValueAtColumn(int p_col);	
	void setValueAtColumn(int p_col, Object value);
	boolean isColumnEditable(int p_col);
	boolean equalsEntry(MTLTableRowEntry tableRow);
}
