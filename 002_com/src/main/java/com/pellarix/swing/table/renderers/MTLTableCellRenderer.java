/*
 * Renders a cell of an MTLTable by first asking an optional column renderer and falling back to
 * the standard label rendering. The cell size passed to the column renderer is the column's header
 * width and the table's row height. The table argument must be an MTLTable, because the cast fails
 * on any other JTable.
 */
package com.pellarix.swing.table.renderers;

import com.pellarix.swing.common.renderers.MTLColumnRenderer;
import com.pellarix.swing.table.swing.MTLTable;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class MTLTableCellRenderer extends DefaultTableCellRenderer {
	private MTLColumnRenderer mRenderer;

    public MTLTableCellRenderer(MTLColumnRenderer renderer) {
        mRenderer = renderer;
    }

    /**
     * {@inheritDoc}
     */
    public Component getTableCellRendererComponent(
            JTable table, Object value,
            boolean isSelected, boolean hasFocus,
            int rowIndex, int columnIndex) {

        MTLTable mtlTable = (MTLTable) table;
        Rectangle headerCellRect = mtlTable.getTableHeader().getHeaderRect(columnIndex);
        int width = (int) headerCellRect.getWidth();
        int height = mtlTable.getRowHeight();

        Component component = null;

        if (mRenderer != null) {
            component = mRenderer.getCellRendererComponent(
                    mtlTable, value, isSelected, hasFocus, rowIndex,
                    columnIndex, width, height);
        }
        // A null result means the column renderer declined this cell, or there is none, so the
        // default label is configured and returned instead.
        if (component == null) {
            component = super.getTableCellRendererComponent(
                    mtlTable, value, isSelected, hasFocus, rowIndex, columnIndex);
        }

        return component;
    }


}
