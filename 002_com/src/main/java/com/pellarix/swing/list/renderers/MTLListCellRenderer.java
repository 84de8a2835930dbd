/*
 * Adapts an MTLColumnRenderer to Swing's list cell renderer API, treating each list entry as
 * column 0 of a one-column row. In single-row or single-column orientations, it makes every cell
 * square to fit the list's parent, and it uses the default list rendering whenever there is no
 * column renderer or it returns null.
 */
package com.pellarix.swing.list.renderers;

import com.pellarix.swing.common.renderers.MTLColumnRenderer;
import com.pellarix.swing.list.MTLListOrientation;
import com.pellarix.swing.list.swing.MTLList;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders a cell for the MTLList
 */
@SuppressWarnings("serial")
public class MTLListCellRenderer extends DefaultListCellRenderer
{
    /**
     * The renderer we are displaying in the list item
     */
    private MTLColumnRenderer mRenderer;

    /**
     * Constructor
     * 
     * @param renderer
     *            Renderer we are displaying in the list item
     */
    public MTLListCellRenderer(MTLColumnRenderer renderer)
    {
        super();
        this.mRenderer = renderer;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int modelIndex,
            boolean isSelected, boolean cellHasFocus)
    {
        // The cast requires the list to be an MTLList; any other JList throws ClassCastException.
        MTLList widgetList = (MTLList) list;
        Component c = null;

        if (this.mRenderer != null)
        {
            // -1 is passed for both sizes in the wrap orientations, where no square size is
            // forced.
            int width = -1;
            int height = -1;

            MTLListOrientation orientation = widgetList.getListOrientation();

            // Cells become squares sized to the parent's extent across the flow; for example, a
            // 64-pixel-tall parent in HORIZONTAL gives 64x64 cells. The fixed sizes are reset on
            // the list at every render call, so they track parent resizes.
            if (orientation == MTLListOrientation.HORIZONTAL)
            {
                height = widgetList.getTotalHeight();
                width = height;

                widgetList.setFixedCellWidth(height);
                widgetList.setFixedCellHeight(height);
            }
            else if (orientation == MTLListOrientation.VERTICAL)
            {
                width = widgetList.getTotalWidth();
                height = width;

                widgetList.setFixedCellWidth(width);
                widgetList.setFixedCellHeight(width);
            }

            c = this.mRenderer.getCellRendererComponent(widgetList, value, isSelected, cellHasFocus,
                    modelIndex, 0,/* Column index */width, height);
        }

        if (c == null)
            c = super.getListCellRendererComponent(widgetList, value, modelIndex, isSelected,
                    cellHasFocus);

        return c;
    }
}
