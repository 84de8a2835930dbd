package com.pellarix.swing.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * A layout manager that superimposes components on top of one another, so
 * that many components can occupy the same area. This Layout can either
 * stretch each component to fill the parent or scale each component's
 * preferred size to fit the parent while keeping the aspect ratio.
 */
public class SuperimposeLayout implements LayoutManager
{
    /**
     * The preferred height of this panel.
     */
    protected int mPreferredHeight = 0;

    /**
     * The preferred width of this panel.
     */
    protected int mPreferredWidth = 0;

    /**
     * Set to true if the layout should stretch every component to fill the
     * parent, false if it should scale each component's preferred size to fit
     * the parent.
     */
    protected boolean mBothAxes;

    /**
     * Construct a new layout manager.
     */
    public SuperimposeLayout()
    {
        // Defaults to stretching every visible child to the full inner area of the parent.
        this(true);
    }

    /**
     * Construct a new layout manager.
     * 
     * @param bothAxes
     *            Set to true if layout manager should stretch components to
     *            fill the parent, false if it should scale their preferred
     *            sizes to fit.
     */
    public SuperimposeLayout(boolean bothAxes)
    {
        mBothAxes = bothAxes;
    }

    /**
     * Not used.
     * 
     * @param name
     * @param comp
     */
    public void addLayoutComponent(String name, Component comp)
    {

    }

    /**
     * Not used.
     * 
     * @param comp
     */
    public void removeLayoutComponent(Component comp)
    {

    }

    /**
     * Calculate and return the preferred size.
     * 
     * @param parent
     *            the parent container to use to calculate all component sizes
     */
    public Dimension preferredLayoutSize(Container parent)
    {
        Dimension dim = new Dimension(0, 0);

        // Refreshes the cached maximums that minimumLayoutSize also reads.
        calcPreferred(parent);

        // always add the container's insets!
        Insets insets = parent.getInsets();
        dim.width = mPreferredWidth + insets.left + insets.right;
        dim.height = mPreferredHeight + insets.top + insets.bottom;

        return dim;
    }

    /**
     * Return a calculated minimum size, using the last calculated preferred
     * size as the aspect ratio.
     * 
     * @param parent
     *            the parent container.
     * @return a calculated minimum size.
     */
    public Dimension minimumLayoutSize(Container parent)
    {
        // Width is fixed at 50, and height follows the cached aspect ratio. For example, 200 by
        // 100 gives 50 by 25 under integer division. Before any calculation, or with no visible
        // children, this is 50 by 50.
        if (this.mPreferredWidth > 0 && this.mPreferredHeight > 0)
            return new Dimension(50, 50 * this.mPreferredHeight / this.mPreferredWidth);
        else
            return new Dimension(50, 50);
    }

    /**
     * Lay out all components in their parent container. Maintains the aspect
     * ratio when not stretching on both axes.
     * 
     * @param parent
     *            the parent to lay out
     */
    public void layoutContainer(Container parent)
    {
        Insets insets = parent.getInsets();
        Dimension parentSize = parent.getSize();

        // Determine size of parent container (internal)
        int parentWidth = parentSize.width - insets.left - insets.right;
        // These can go negative when the insets exceed the parent's size.
        int parentHeight = parentSize.height - insets.top - insets.bottom;

        int count = parent.getComponentCount();

        // Invisible children are skipped and keep whatever bounds they had.
        if(mBothAxes)
        {
            // Simply resizes each component to the parents' size
            for ( int i = 0; i < count; i++)
            {
                Component component = parent.getComponent(i);

                if (component.isVisible())
                {
                    component.setBounds(insets.left, insets.top, parentWidth, parentHeight);
                }
            }
        }
        else
        {
            // Recomputed on every layout, so newly shown or hidden children change the aspect
            // ratio.
            calcPreferred(parent);

            int scaledChildWidth;
            int scaledChildHeight;
            if (mPreferredHeight > 0 && mPreferredWidth > 0)
            {
                // Width the largest child would need if it filled the parent height, and height it
                // would need if it filled the parent width.
                scaledChildWidth = parentHeight * mPreferredWidth / mPreferredHeight;
                scaledChildHeight = parentWidth * mPreferredHeight / mPreferredWidth;
            }
            else
            {
                scaledChildWidth = parentWidth;
                scaledChildHeight = parentHeight;
            }

            // The axis with the smaller, possibly negative, gap is the one that limits. For a 100
            // by 200 parent and a 100 by 100 maximum, gapX is -100 and gapY is 100. So the width
            // is fitted, the scaler is 1.0 and children are centred vertically.
            int gapX = parentWidth - scaledChildWidth;
            int gapY = parentHeight - scaledChildHeight;

            // Determine if we're going to have vertical or horizontal spacers
            boolean fitHorizontal = gapX < gapY;

            // Calculate a Scaler
            double scaler;
            if (fitHorizontal)
            {
                scaler = ((double) parentWidth) / this.mPreferredWidth;
            }
            else
            {
                scaler = ((double) parentHeight) / this.mPreferredHeight;
            }

            for ( int i = 0; i < count; i++)
            {
                Component child = parent.getComponent(i);

                if (child.isVisible())
                {
                    if (this.mPreferredWidth <= 0 || this.mPreferredHeight <= 0)
                    {
                        child.setBounds(insets.left, insets.top, parentWidth, parentHeight);
                        continue;
                    }

                    Dimension preferredSize = child.getPreferredSize();

                    int childWidth = preferredSize.width;
                    int childHeight = preferredSize.height;

                    if (childWidth <= 0)
                    {
                        childWidth = this.mPreferredWidth;
                    }

                    if (childHeight <= 0)
                    {
                        childHeight = this.mPreferredHeight;
                    }

                    // Get Child Location
                    int left = insets.left;
                    int top = insets.top;

                    if (fitHorizontal)
                    {
                        // Each child keeps its own preferred size times the shared scaler, so
                        // smaller children stay in proportion to the largest and are centred along
                        // the spare axis. Adding .5 before the cast rounds to nearest.
                        top += (parentHeight - (int) ((childHeight * scaler) + .5)) / 2;
                    }
                    else
                    {
                        left += (parentWidth - (int) ((childWidth * scaler) + .5)) / 2;
                    }

                    int finalChildHeight = (int) ((childHeight * scaler) + .5);
                    int finalChildWidth = (int) ((childWidth * scaler) + .5);

                    // Set the Child Bounds
                    child.setBounds(left, top, finalChildWidth, finalChildHeight);
                }
            }
        }
    }

    /**
     * Calculate the preferred size, specifically the maximum in each axis.
     * 
     * @param parent
     *            the parent container to common size from.
     */
    protected void calcPreferred(Container parent)
    {
        // Only visible children count. With none, both maximums end up 0.
        int MaxWidth = 0;
        int MaxHeight = 0;

        int count = parent.getComponentCount();

        for ( int i = 0; i < count; i++)
        {
            Component component = parent.getComponent(i);

            if (component.isVisible())
            {
                Dimension size = component.getPreferredSize();

                MaxWidth = Math.max(MaxWidth, size.width);
                MaxHeight = Math.max(MaxHeight, size.height);
            }
        }

        this.mPreferredWidth = MaxWidth;
        this.mPreferredHeight = MaxHeight;
    }

}
