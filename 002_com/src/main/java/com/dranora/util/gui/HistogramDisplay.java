/*
 * Shows a non-modal dialog that plots an image processor's source histogram as a filled blue step
 * shape, overlays its lookup table as a red line, and draws a grey ramp along the bottom. The
 * outer class only builds the dialog and hands it the processor. The dialog registers as an
 * Observer, and each notification that carries a processor with a lookup table rebuilds both paths
 * in the panel and repaints. Closing the window unregisters the observer and drops the panel,
 * after which notifications draw nothing.
 */
package com.dranora.util.gui;

import com.dranora.image.ImageProcessor;
import com.dranora.image.LookUpTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class HistogramDisplay {

    private HistogramDialog mDialog;

    public HistogramDisplay(String title, Frame parentFrame, ImageProcessor imageProcessor, 
        Component extraControlPanel) {

        // Area and curve start null, so the panel begins with empty paths; setImageProcessor fills
        // them straight after by calling update directly. The dialog is already visible at that
        // point, because its constructor shows it.
        mDialog = new HistogramDialog(title, parentFrame, null, null, extraControlPanel);
        mDialog.setImageProcessor(imageProcessor);
    }

    private static class HistogramDialog extends JDialog implements Observer {

        private GraphDrawing mGraphPanel;
        private ImageProcessor mImageProcessor; 

        public HistogramDialog(String title, Frame parentFrame, int[] area, int[] curve, Component extraControlPanel) {
            super(parentFrame, false);
            setTitle(title);

            Container content = getContentPane();
            content.setLayout(new BorderLayout());

            // The negative flag starts false; the first update replaces it with the processor's
            // value.
            mGraphPanel = new GraphDrawing(area, curve, false);
            content.add(mGraphPanel, BorderLayout.CENTER);
            if (extraControlPanel != null) {
                content.add(extraControlPanel, BorderLayout.NORTH);
            }

            setBounds(20, 20, 500, 300);

            // The listener below handles closing so the dialog can detach from the processor
            // before hiding; the dialog is hidden, not disposed.
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

            addWindowListener(new WindowListener() {

                public void windowActivated(WindowEvent e) {}
                public void windowDeactivated(WindowEvent e) {}
                public void windowIconified(WindowEvent e) {}
                public void windowDeiconified(WindowEvent e) {}
                public void windowOpened(WindowEvent e) {}
                public void windowClosed(WindowEvent e) {}

                public void windowClosing(WindowEvent e) {
                    if (mImageProcessor != null) {
                        mImageProcessor.deleteObserver(HistogramDialog.this);
                    }
                    // Once this is cleared, refresh ignores any notification still delivered, so a
                    // hidden dialog never repaints.
                    mGraphPanel = null;
                    setVisible(false);
                }
            });

            setVisible(true);
        }

        public void setImageProcessor(ImageProcessor imageProcessor) {
            mImageProcessor = imageProcessor;
            mImageProcessor.addObserver(this);
            // Calling update with the processor itself draws the first plot without waiting for a
            // notification.
            update(null, imageProcessor);
        }

        public void update(Observable observable, Object arg) {

            // Other argument types, and a processor without a lookup table or short table, leave
            // the plot as it is.
            if (arg instanceof ImageProcessor) {
                ImageProcessor imageProcessor = (ImageProcessor) arg;
                LookUpTable lut = imageProcessor.getLUT();
                if (lut != null) {
                    short[] shortLut = lut.getShortLut();
                    if (shortLut != null) {
                        int[] table = new int[shortLut.length];
                        for (int i = 0; i < shortLut.length; i++) {
                            // Masking reads each short as unsigned, so a stored -1 becomes 65535
                            // rather than a negative height.
                            table[i] = shortLut[i] & 0xffff;
                        }
                        int[] histogram = imageProcessor.getSourceHistogram();
                        refresh(histogram, table, imageProcessor.isNegative());
                    }
                }
            }
        }

        protected void refresh(int[] area, int[] curve, boolean isNegative) {
            if (mGraphPanel != null) {
                mGraphPanel.refresh(area, curve, isNegative);
            }
        }
    }


    private static class GraphDrawing extends JPanel {

        private GeneralPath mArea;
        private GeneralPath mCurve;
        private boolean mIsNegative;

        public GraphDrawing(int[] area, int[] curve, boolean isNegative) {
            mIsNegative = isNegative;
            makeArea(area);
            makeCurve(curve);
        }

        public void refresh(int[] area, int[] curve, boolean isNegative) {
            mIsNegative = isNegative;
            makeArea(area);
            makeCurve(curve);
            repaint();
        }

        @Override
        public void paintComponent(Graphics graphics) {
            super.paintComponent(graphics);
            Color savedDrawingColor = graphics.getColor();
            Graphics2D g2d = (Graphics2D) graphics;

            Rectangle bounds = getBounds();

            // This is the area displayed graphically
            Rectangle areaBounds = mArea.getBounds();
            if ((areaBounds.width > 0) && (areaBounds.height > 0)) {
                // The shape's bounding width and height are stretched to the panel less 5 pixels
                // on each side; a 500-wide panel and a 256-wide histogram give scaleX = 490/256,
                // about 1.91.
                float scaleX = (bounds.width - 10f) / areaBounds.width; 
                float scaleY = (bounds.height - 10f) / areaBounds.height; 
                // Translating to the bottom-left margin and scaling y by a negative factor makes
                // larger values rise upward, whereas screen y grows downward.
                AffineTransform trans = AffineTransform.getTranslateInstance(5.0, bounds.height - 5);
                trans.scale(scaleX, -scaleY);
                Shape displayArea = mArea.createTransformedShape(trans);
                graphics.setColor(Color.BLUE);
                g2d.fill(displayArea);
            }

            // This is the curve
            Rectangle curveBounds = mCurve.getBounds();
            if ((curveBounds.width > 0) && (curveBounds.height > 0)) {
                // The curve is scaled by its own bounds, so it fills the panel independently of
                // the histogram and the two do not share a vertical scale.
                float scaleX = (bounds.width - 10f) / curveBounds.width; 
                float scaleY = (bounds.height - 10f) / curveBounds.height; 
                AffineTransform trans = AffineTransform.getTranslateInstance(5.0, bounds.height - 5);
                trans.scale(scaleX, -scaleY);
                Shape displayCurve = mCurve.createTransformedShape(trans);
                graphics.setColor(Color.RED);
                g2d.draw(displayCurve);
            }

            // The 2-pixel grey ramp sits inside the 5-pixel bottom margin, beneath the plotted
            // data.
            int y1 = bounds.height - 2;
            int y2 = bounds.height - 4;
            for (int x = 0; x < bounds.width - 10; x++) {
                // Maps each column onto 0..255; on a 500-wide panel column 245 gives 245*255/490 =
                // 127. The negative flag flips the ramp so it runs from white to black.
                int grey =  ((x * 255 / (bounds.width - 10)) & 0xff);
                if (mIsNegative) {
                    grey = 255 - grey;
                }
                graphics.setColor(new Color(grey, grey, grey));
                graphics.drawLine(5 + x, y1, 5 + x, y2);
            }

            // Restores the colour so later painting with the same Graphics is unaffected.
            graphics.setColor(savedDrawingColor);
        }

        private void makeArea(int[] area) {
            mArea = new GeneralPath();
            if (area != null) {
                // Bins share a 256-unit axis: 64 bins give binWidth 4, pos starts at 2, and each
                // bin adds a flat top from pos to pos+4 at its count, so the last edge ends at
                // 258.
                int binWidth = 256 / area.length;
                float pos = binWidth / 2.0f;
                mArea.moveTo(pos, 0);
                for (int i = 0; i < area.length; i++) {
                    float pos2 = pos + binWidth;
                    float datum = area[i];
                    mArea.lineTo(pos, datum);
                    mArea.lineTo(pos2, datum);
                    pos = pos2;
                }
                // Dropping back to zero and closing the path makes a fillable region whose base is
                // y = 0.
                mArea.lineTo(pos, 0);
                mArea.closePath();
            }
        }

        private void makeCurve(int[] curve) {
            // A null curve leaves an empty path whose zero-size bounds make paintComponent skip
            // it. Otherwise x is the table index and y the table value, so a 256-entry table spans
            // x from 0 to 255.
            mCurve = new GeneralPath();
            if (curve != null) {
                mCurve.moveTo(0, curve[0]);
                for (int i = 1; i < curve.length; i++) {
                    mCurve.lineTo(i, curve[i]);
                }
            }
        }
    }
}
