/*
 * Extends a column renderer with an editing component, its value, action notification and the
 * number of clicks that starts editing.
 */
package com.pellarix.swing.common.editors;

import com.pellarix.swing.common.MTLRenderParent;
import com.pellarix.swing.common.renderers.MTLColumnRenderer;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

public interface MTLColumnEditor extends MTLColumnRenderer {

	JComponent getCellEditorComponent(MTLRenderParent parentComponent, Object value, boolean isSelected, int rowIndex, int columnIndex);

	Object getValue();

	void setValue(Object value);

	void addActionListener(ActionListener l);
	
	/**
	 * MTLDefaultCellEditor reads this once, in its constructor, as its click count to start.
	 */
	int getClickCount();

}
