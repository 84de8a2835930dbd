package com.pellarix.swing.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * A flow layout that wraps its components onto further rows when the
 * container is too narrow, and asks for the height of all those rows.
 * (A plain {@link FlowLayout} wraps too, but its preferred size is always one row.)
 */
public class WrappingLayout extends FlowLayout
{
    private static final long serialVersionUID = 1L;

    private static final int DEFAULT_GAP = 5;

    /**
     * Horizontal alignment of each row
     */
    public enum Alignment
    {
        LEFT(FlowLayout.LEFT),
        CENTER(FlowLayout.CENTER),
        RIGHT(FlowLayout.RIGHT);

        private final int mFlowAlignment;

        private Alignment(int flowAlignment)
        {
            mFlowAlignment = flowAlignment;
        }
    }

    // ---- Init ----------------------------------------------

    /**
     * @param alignment alignment of the rows, with gaps of 5 pixels
     */
    public WrappingLayout(Alignment alignment)
    {
        this(alignment, DEFAULT_GAP, DEFAULT_GAP);
    }

    /**
     * @param alignment alignment of the rows
     * @param hgap      gap between components and to the container border, horizontally
     * @param vgap      gap between rows and to the container border, vertically
     */
    public WrappingLayout(Alignment alignment, int hgap, int vgap)
    {
        super(alignment.mFlowAlignment, hgap, vgap);
    }

    // ---- Methods -------------------------------------------

    @Override
    public Dimension preferredLayoutSize(Container target)
    {
        return layoutSize(target, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container target)
    {
        return layoutSize(target, false);
    }

    // ---- Private Methods -----------------------------------

    /**
     * The rows are as wide as the container; before it has a size, the width
     * of its parent is used, and without any width everything is one row.
     */
    private Dimension layoutSize(Container target, boolean preferred)
    {
        synchronized (target.getTreeLock())
        {
            Container container = target;
            while (container.getSize().width == 0 && container.getParent() != null)
            {
                container = container.getParent();
            }
            int targetWidth = container.getSize().width;
            if (targetWidth == 0)
            {
                targetWidth = Integer.MAX_VALUE;
            }

            int hgap = getHgap();
            int vgap = getVgap();
            Insets insets = target.getInsets();
            int maxWidth = targetWidth - (insets.left + insets.right + hgap * 2);

            Dimension dim = new Dimension(0, 0);
            int rowWidth = 0;
            int rowHeight = 0;

            for (int i = 0; i < target.getComponentCount(); i++)
            {
                Component component = target.getComponent(i);
                if (component.isVisible())
                {
                    Dimension d = preferred ? component.getPreferredSize() : component.getMinimumSize();
                    if (rowWidth > 0 && rowWidth + hgap + d.width > maxWidth)
                    {
                        addRow(dim, rowWidth, rowHeight);
                        rowWidth = 0;
                        rowHeight = 0;
                    }
                    if (rowWidth > 0)
                    {
                        rowWidth += hgap;
                    }
                    rowWidth += d.width;
                    rowHeight = Math.max(rowHeight, d.height);
                }
            }
            addRow(dim, rowWidth, rowHeight);

            dim.width += insets.left + insets.right + hgap * 2;
            dim.height += insets.top + insets.bottom + vgap * 2;
            return dim;
        }
    }

    private void addRow(Dimension dim, int rowWidth, int rowHeight)
    {
        if (rowWidth > 0 || rowHeight > 0)
        {
            dim.width = Math.max(dim.width, rowWidth);
            if (dim.height > 0)
            {
                dim.height += getVgap();
            }
            dim.height += rowHeight;
        }
    }
}
