/*
 * Contract for a cell value that supplies separate display, sort-key and tooltip values.
 */
package com.pellarix.swing.common;

public interface MTLColumnEntry {

	Object getDisplayObject();

	Comparable getCompareObject();

	String getTooltipText();

}
