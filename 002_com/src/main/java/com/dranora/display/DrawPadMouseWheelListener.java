/*
 * Routes mouse-wheel events on the drawing contents to one of three listeners chosen by modifier
 * keys: Ctrl zooms, Alt scrolls horizontally, and anything else scrolls vertically. A small
 * builder gathers the three listeners, and the dispatcher refuses construction unless all three
 * were set. The zoom listener throttles bursts of wheel events, and the horizontal listener steps
 * a scroll bar one unit at a time.
 */
package com.dranora.display;

import com.pellarix.common.util.validation.ParameterValidation;
import com.dranora.ortho.geometry.DPoint;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

class DrawPadMouseWheelListener implements MouseWheelListener {

    private final MouseWheelListener mVerticalScroll;
    private final MouseWheelListener mHorizontalScroll;
    private final MouseWheelListener mZoom;

     /**
      * All three builder setters must have been called first; a builder with any listener left
      * null fails the null check here.
      */
     DrawPadMouseWheelListener(ListenerBuilder listenerBuilder) throws NullPointerException {
        mVerticalScroll = listenerBuilder.mVerticalScroll;
        mHorizontalScroll = listenerBuilder.mHorizontalScroll;
        mZoom = listenerBuilder.mZoom;
        ParameterValidation.checkNotNull(new Object[]{mVerticalScroll, mHorizontalScroll, mZoom});
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        // Ctrl is checked before Alt, so Ctrl+Alt zooms; the event is consumed whichever listener
        // ran.
        if(e.isControlDown())
            mZoom.mouseWheelMoved(e);
         else if(e.isAltDown())
            mHorizontalScroll.mouseWheelMoved(e);
         else
            mVerticalScroll.mouseWheelMoved(e);
        e.consume();
    }

    static class ListenerBuilder {
        private MouseWheelListener mVerticalScroll;
        private MouseWheelListener mHorizontalScroll;
        private MouseWheelListener mZoom;

         void setVerticalScrollListener(MouseWheelListener verticalScroll) throws NullPointerException {
            ParameterValidation.checkNotNull(new Object[]{verticalScroll});
            mVerticalScroll = verticalScroll;
        }

         void setHorizonalScrollListener(MouseWheelListener horizonalScroll) throws NullPointerException {
            ParameterValidation.checkNotNull(new Object[]{horizonalScroll});
            mHorizontalScroll = horizonalScroll;
        }

         void setZoomListener(MouseWheelListener zoom) throws NullPointerException {
            ParameterValidation.checkNotNull(new Object[]{zoom});
            mZoom = zoom;
        }
    }

    static class ZoomListener implements MouseWheelListener {
        private static final byte WHEEL_INERTIA_CAP = 100;
        private final ImageDrawPadContents mPad;
        private long mLastScrollTime;

        ZoomListener(ImageDrawPadContents imageDrawPadContents) throws NullPointerException {
            ParameterValidation.checkNotNull(new Object[]{imageDrawPadContents});
            mPad = imageDrawPadContents;
        }

        public void mouseWheelMoved(MouseWheelEvent e) {
            long scrollTime = e.getWhen();

            // Events within 100 ms of the last accepted one are dropped; with events at 1000, 1050
            // and 1120 ms only the first and third zoom, because the gap is measured from the last
            // accepted time. The stored time starts at zero, so the first event passes for any
            // timestamp above 100.
            if(scrollTime - mLastScrollTime > WHEEL_INERTIA_CAP) {
                mLastScrollTime = scrollTime;
                // The cursor position is stored and centered before zooming; the zoom amount is
                // -120 for a negative wheel rotation and -110 otherwise.
                mPad.setRecentClick(new DPoint(e.getX(), e.getY()));
                mPad.recentClickCentered();
                int wheelFactor = e.getWheelRotation() < 0?-120:-110;
                mPad.zoomContents((double)wheelFactor, false);
            }

        }
    }

    static class HorizontalScrollListener implements MouseWheelListener {
        private final JScrollPane mScrollPane;

        HorizontalScrollListener(JScrollPane scrollPane) throws NullPointerException {
            ParameterValidation.checkNotNull(new Object[]{scrollPane});
            mScrollPane = scrollPane;
        }

        public void mouseWheelMoved(MouseWheelEvent e) {
            JScrollBar toScroll = mScrollPane.getHorizontalScrollBar();
            // Scrolls only when wheel scrolling is enabled on the pane, the horizontal bar exists
            // and is shown, and the event carries a nonzero scroll amount.
            if(mScrollPane.isWheelScrollingEnabled() && toScroll != null && toScroll.isVisible() && e.getScrollAmount() != 0)
                scrollByUnits(toScroll, e.getWheelRotation(), Math.abs(e.getUnitsToScroll()));
        }

        /**
         * Moves the bar one unit increment per unit, signed by the wheel direction; a rotation of
         * 1 with 3 units and a unit increment of 16 advances the value by 48.
         */
        private void scrollByUnits(JScrollBar scrollbar, int direction, int units) {
            for(int i = 0; i < units; ++i) {
                int momentDelta = direction > 0?scrollbar.getUnitIncrement(direction):-scrollbar.getUnitIncrement(direction);
                scrollbar.setValue(scrollbar.getValue() + momentDelta);
            }
        }
    }
}
