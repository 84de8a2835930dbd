/*
 * Describes how one table column builds its header title, header filter area and cell components,
 * and how it exposes and clears its filters. Header and cell builders receive the MTLRenderParent
 * together with the column position.
 */
package com.pellarix.swing.common.renderers;

import com.pellarix.swing.common.MTLColumnSortOrder;
import com.pellarix.swing.common.MTLRenderParent;
import com.pellarix.swing.common.filters.MTLColumnFilter;
import com.pellarix.swing.common.swing.MTLColumnHeaderFieldPanel;
import com.pellarix.swing.common.swing.MTLColumnHeaderFilterPanel;

import javax.swing.JComponent;

public interface MTLColumnRenderer
{
    MTLColumnHeaderFieldPanel getHeaderTitleComponent( int index, MTLRenderParent parent, String text, MTLColumnSortOrder sortOrder);
    MTLColumnHeaderFilterPanel getHeaderFilterComponent( int index, MTLRenderParent parent, int width, int height );

    JComponent getCellRendererComponent( MTLRenderParent parent, Object value, boolean isSelected, boolean hasFocus, int row, int column, int width, int height );

    /**
     * These are the filters currently set for the column; resetFilters clears that state.
     */
    MTLColumnFilter[] getFilters(); 
    void resetFilters();
}
