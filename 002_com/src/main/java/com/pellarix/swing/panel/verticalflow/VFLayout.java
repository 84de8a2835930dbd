/*
 * Sizes and places the children of an MTLVerticalFlowPanel in one column, and every child gets the
 * full inner width. preferredLayoutSize and minimumLayoutSize sum the visible children's heights
 * with a gap between each, take the widest width, and add the insets plus a gap on each side.
 * layoutContainer works in three passes over the panel's sorted entries. Entries that cannot
 * shrink take their height at once, adaptive entries share what is left in proportion to their
 * preferred heights, bounded by their minimums and, for FIXED_ADAPTIVE, their maximums, and each
 * visible entry is then stacked from top to bottom.
 */
package com.pellarix.swing.panel.verticalflow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * FlowLayout subclass that stacks components top-to-bottom and honors hgap/vgap.
 */
class VFLayout extends FlowLayout {

    /**
     * The layout math reads only these gap copies, and setHgap and setVgap keep them in step with
     * FlowLayout's own values.
     */
    private int mHorizontalGap;
    private int mVerticalGap;

    public VFLayout() {
        this(0, 0, 0);
    }

    /**
     * The alignment goes to FlowLayout, but the gaps are stored only here and are not passed to
     * the superclass.
     */
    public VFLayout(int align, int hgap, int vgap) {
        setAlignment(align);
        mHorizontalGap = hgap;
        mVerticalGap = vgap;
    }

    public void setHgap(int hgap) {
        super.setHgap(hgap);
        mHorizontalGap = hgap;
    }

    public void setVgap(int vgap) {
        super.setVgap(vgap);
        mVerticalGap = vgap;
    }

    /**
     * For example, two visible children 100x20 and 80x30 with hgap 4, vgap 5 and zero insets give
     * 100+8 = 108 wide and 20+5+30+10 = 65 high. Hidden children add nothing.
     */
    public Dimension preferredLayoutSize(Container target) {
        Dimension tarsiz = new Dimension(0, 0);
        int visibleCount = 0;

        for (int i = 0; i < target.getComponentCount(); i++) {
            Component m = target.getComponent(i);

            if (m.isVisible()) {
                Dimension d = m.getPreferredSize();
                tarsiz.width = Math.max(tarsiz.width, d.width);

                // The post-increment adds a gap before every visible child except the first.
                if (visibleCount++ > 0) {
                    tarsiz.height += mVerticalGap;
                }

                tarsiz.height += d.height;
            }
        }

        Insets insets = target.getInsets();
        tarsiz.width += insets.left + insets.right + mHorizontalGap * 2;
        tarsiz.height += insets.top + insets.bottom + mVerticalGap * 2;
        return tarsiz;
    }

    public Dimension minimumLayoutSize(Container target) {
        Dimension tarsiz = new Dimension(0, 0);
        int visibleCount = 0;

        for (int i = 0; i < target.getComponentCount(); i++) {
            Component m = target.getComponent(i);

            if (m.isVisible()) {
                Dimension d = m.getMinimumSize();
                tarsiz.width = Math.max(tarsiz.width, d.width);

                if (visibleCount++ > 0) {
                    tarsiz.height += mVerticalGap;
                }

                tarsiz.height += d.height;
            }
        }

        Insets insets = target.getInsets();
        tarsiz.width += insets.left + insets.right + mHorizontalGap * 2;
        tarsiz.height += insets.top + insets.bottom + mVerticalGap * 2;
        return tarsiz;
    }

    public void layoutContainer(Container target) {

        // Only an MTLVerticalFlowPanel supplies the package-private iterator of entries carrying
        // position and mode.
        if (!(target instanceof MTLVerticalFlowPanel)) {
            throw new IllegalStateException("MTLCollapsibleLayout.layoutContainer() " +
                                            "Target container can only be a " +
                                            "MTLCollapsiblePaneContainer.");
        }

        MTLVerticalFlowPanel container = (MTLVerticalFlowPanel)target;
        Insets insets = container.getInsets();

        // Every child gets this full inner width.
        int maxWidth = container.getSize().width - (insets.left + insets.right + mHorizontalGap * 2);
        // Starts as the inner height and shrinks below by the gaps between children and by each
        // height already settled.
        int availableHeight = container.getSize().height -
                              (insets.top + insets.bottom + mVerticalGap * 2);

        int adaptivePreferredHeight = 0;
        int adaptiveMinHeight = 0;
        List<VFLayoutComponent> adaptiveList = new ArrayList<VFLayoutComponent>();

        // part 1:  Calculate the total preferred height and available height.
        //          Set fixed sizes now since we know exactly what they should be.
        //          Keep a list of all adaptive components for future resizing if needed.

        Iterator<VFLayoutComponent> iterator = container.iterator();
        VFLayoutComponent component;
        int visibleCount = 0;
        while (iterator.hasNext()) {

            component = iterator.next();
            if (component.isVisible()) {
                if (visibleCount++ > 0) {
                    availableHeight -= mVerticalGap;
                }
                int sizeHeight = component.getSize().height;
                int prefHeight = component.getPreferredSize().height;
                int minHeight = component.getMinimumSize().height;

                // FIXED entries take their preferred height even when that overruns the available
                // space.
                if (component.getLayoutMode() == VFMode.FIXED) {
                    component.setSize(maxWidth, prefHeight);
                    availableHeight = availableHeight - prefHeight;
                } else if (component.getLayoutMode() == VFMode.FIXED_ADAPTIVE) {
                    // A FIXED_ADAPTIVE entry that can shrink, with preferred above minimum, joins
                    // the shared pool; otherwise it keeps its preferred height.
                    if (prefHeight > minHeight) {
                        adaptiveList.add(component);
                        adaptivePreferredHeight += prefHeight;
                        adaptiveMinHeight += minHeight;
                    } else {
                        component.setSize(maxWidth, prefHeight);
                        availableHeight = availableHeight - prefHeight;
                    }
                } else {
                    // Any other mode joins the pool when it can shrink; otherwise it is set to its
                    // minimum height.
                    if (prefHeight > minHeight) {
                        adaptiveList.add(component);
                        adaptivePreferredHeight += prefHeight;
                        adaptiveMinHeight += minHeight;
                    } else {
                        component.setSize(maxWidth, minHeight);
                        availableHeight = availableHeight - minHeight;
                    }
                }
            }
        }

        // part 2:  Resize the adaptive components and get the final heights.
        //          Stop sizing if we run out of adaptive components

        List<VFLayoutComponent> layoutAdaptiveList = adaptiveList;
        // This working budget, and adaptivePreferredHeight, drop by each entry that gets clamped,
        // so later passes share only what the unclamped entries can use.
        int layoutAvailableHeight = availableHeight;
        boolean hasLayoutProblem = true;
        // Both flags start true so the loop runs at least once whenever the pool is not empty.
        boolean hasFixedLayoutProblem = true;

        while ((hasLayoutProblem || hasFixedLayoutProblem) && (!layoutAdaptiveList.isEmpty())) {
            hasLayoutProblem = false;
            hasFixedLayoutProblem = false;

            int newHeight;
            List<VFLayoutComponent> newAdaptiveList = new ArrayList<VFLayoutComponent>();

            // Example: budget 100 and pool preferred heights 80 and 40 (total 120, minimums 10 and
            // 50) give a factor of about 0.83, so 66 and 33. The 33 is below 50, so it is clamped
            // to 50, leaving 50 for 80 preferred. The next pass gives the first entry 50, nothing
            // is clamped, and the loop ends with 50 + 50 = 100.
            final double resizeFactor = (double)layoutAvailableHeight / adaptivePreferredHeight;

            for (VFLayoutComponent comp : layoutAdaptiveList) {
                // compute new size
                newHeight = (int)(comp.getPreferredSize().height * resizeFactor);

                // compare to minimum and maximum sizes
                if (newHeight < comp.getMinimumSize().height) {
                    // Clamped to its minimum, this entry leaves the pool, and its height and
                    // preferred height come out of the shared totals.
                    newHeight = comp.getMinimumSize().height;
                    layoutAvailableHeight -= newHeight;
                    adaptivePreferredHeight -= comp.getPreferredSize().height;
                    hasLayoutProblem = true;
                } else if ((comp.getLayoutMode() == VFMode.FIXED_ADAPTIVE) &&
                           (newHeight >= comp.getMaximumSize().height)) {
                    // Only FIXED_ADAPTIVE entries are capped at their maximum height, and they
                    // then leave the pool the same way.
                    newHeight = comp.getMaximumSize().height;
                    layoutAvailableHeight -= newHeight;
                    adaptivePreferredHeight -= comp.getPreferredSize().height;
                    hasFixedLayoutProblem = true;
                } else {
                    // Unclamped entries stay for another pass, and the size set below may be
                    // replaced then.
                    newAdaptiveList.add(comp);
                }

                // set the new size in the component.
                comp.setSize(maxWidth, newHeight);
            }
            // The loop stops after a pass that clamps nothing, or once the pool is empty.
            layoutAdaptiveList = newAdaptiveList;
        }

        // not even the minimum heights fit: scale all adaptive components down proportionally
        if (hasLayoutProblem && layoutAdaptiveList.isEmpty() && (adaptiveMinHeight > 0)) {

            // Here availableHeight is the original budget and adaptiveList holds every pool entry,
            // so each one is scaled from its minimum. For example, budget 60 and minimums 40 and
            // 40 give 0.75, so 30 each.
            final double resizeFactor = (double)availableHeight / adaptiveMinHeight;

            for (VFLayoutComponent comp : adaptiveList) {
                final int newHeight = (int) (comp.getMinimumSize().height * resizeFactor);
                comp.setSize(maxWidth, newHeight);
            }
        }

        // part 3:  Now we know the sizes of all components, this is easy to lay out.
        //          Position the sizes in their correct location with the correct hgap/vgaps.

        int y = insets.top + mVerticalGap;
        // Placement starts one gap inside the insets on both axes.
        int x = insets.left + mHorizontalGap;

        iterator = container.iterator();
        while (iterator.hasNext()) {
            component = iterator.next();
            if (component.isVisible()) {
                component.setLocation(x, y);
                // Sorted order puts TOP entries highest, and each visible entry moves the next one
                // down by its height plus vgap.
                y += (mVerticalGap + component.getSize().height);
            }
        }
    }

    private String debugClassName(Object object) {
        String clazz = object.getClass().getName();
        int pos = clazz.lastIndexOf(".");
        if (pos > 0) {
            clazz = clazz.substring(pos + 1);
        }
        return clazz;
    }
}
