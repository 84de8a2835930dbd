/*
 * Wraps one component in a scroll pane whose scroll bars step by 10 per unit and which has a
 * one-pixel grey line border. The view is kept so that scrollToTop and scrollToBottom can queue a
 * RunnableScrollAllTheWay on the event thread. When that runs, it does nothing while the user
 * drags the vertical bar; otherwise it asks the view to show its top or bottom edge.
 */
package com.dranora.gui;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * A scroll pane with a fixed unit increment and a grey line border.
 *
 */
public class OVScrollPane extends JScrollPane {
    // the JComponent embedded in this JScrollPane
    private JComponent myView;
    public static final int VERTICAL_SCROLLBAR_WIDTH = 20;

    /**
     * Stores the view for getViewComponent, which the scroll runnables use to reach it.
     */
    public OVScrollPane(JComponent embeddedComponent) {
        super(embeddedComponent);
        myView = embeddedComponent;
        getVerticalScrollBar().setUnitIncrement(10);
        getHorizontalScrollBar().setUnitIncrement(10);
        setBorder(OVBorderFactory.createLineBorder(Color.GRAY, 1));
    }

    /**
     * Unlike the one-argument constructor, this one also switches the viewport to backing-store
     * scrolling; the policies are the JScrollPane scroll bar policy constants.
     */
    public OVScrollPane(JComponent embeddedComponent, int vsbPolicy, int hsbPolicy) {
        super(embeddedComponent, vsbPolicy, hsbPolicy);
        myView = embeddedComponent;
        getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
        getVerticalScrollBar().setUnitIncrement(10);
        getHorizontalScrollBar().setUnitIncrement(10);
        setBorder(OVBorderFactory.createLineBorder(Color.GRAY, 1));
    }

    /**
     * The scroll is queued with invokeLater rather than done at once, so it runs on the event
     * dispatch thread after events already pending.
     */
    public void scrollToTop() {
        SwingUtilities.invokeLater(new RunnableScrollAllTheWay(this, RunnableScrollAllTheWay.SCROLL_UP));
    }

    public void scrollToBottom() {
        SwingUtilities.invokeLater(new RunnableScrollAllTheWay(this, RunnableScrollAllTheWay.SCROLL_DOWN));
    }

    private JComponent getViewComponent() {
        return myView;
    }

    /**
     * True only while the vertical bar reports a drag in progress; a null bar counts as not
     * adjusting.
     */
    private boolean isAdjusting() {
        boolean result = false;
        JScrollBar scrollBar = getVerticalScrollBar();
        if (scrollBar != null) {
            if (scrollBar.getValueIsAdjusting()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Carries the target pane and the direction to the event thread; isScrollingUp is compared
     * with SCROLL_UP, so true means top and false means bottom.
     */
    private static class RunnableScrollAllTheWay implements Runnable {
        public static boolean SCROLL_UP = true;
        public static boolean SCROLL_DOWN = false;

        OVScrollPane parentOVScrollPane;
        boolean isScrollingUp;

        public RunnableScrollAllTheWay(OVScrollPane parentScrollPane, boolean shouldScrollToTop) {
            parentOVScrollPane = parentScrollPane;
            isScrollingUp = shouldScrollToTop;
        }

        public void run() {
            // don't do any scrolling while the vertical scroll bar is being dragged
            if (parentOVScrollPane.isAdjusting()) {
                return;
            }
            
            // scroll the view either to its top or to its bottom
            if (isScrollingUp == SCROLL_UP) {
                // A 1x1 rectangle at the origin is enough for scrollRectToVisible to bring the
                // view's top-left corner into the viewport.
                parentOVScrollPane.getViewComponent().scrollRectToVisible(new Rectangle(0, 0, 1, 1));
            } else {
                JComponent componentInView = parentOVScrollPane.getViewComponent();
                // Height is read when the runnable runs, not when it was queued; e.g. a view 500
                // high gives a rectangle starting at y 499, its last row.
                int height = componentInView.getHeight();
                componentInView.scrollRectToVisible(new Rectangle(0, height-1, 1, height));
            }
        }
    }
}
