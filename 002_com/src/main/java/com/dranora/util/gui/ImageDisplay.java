/*
 * Shows a non-modal, scrollable dialog that displays one stage of an image processor's test
 * images. The outer class keeps the stage number, and the dialog reads it each time the processor
 * notifies it as an Observer. The dialog then fetches that stage's image and passes it, with the
 * processor's capped display size, to the drawing panel. The panel holds either a RenderedImage or
 * a RenderableImage and paints whichever it has. Closing the window unregisters the observer and
 * drops the panel, so later notifications are ignored.
 */
package com.dranora.util.gui;

import com.dranora.image.ImageProcessor;
import com.dranora.ortho.geometry.DDimension;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ImageDisplay {

    private ImageDialog mDialog;
    /**
     * The processing stage whose test image this display shows; the dialog reads it on every
     * notification.
     */
    private int mImageStage;

    public ImageDisplay(String title, Frame parentFrame, ImageProcessor imageProcessor, int imageStage, Object image) {

        mImageStage = imageStage;
        // Passing this lets the dialog reach mImageStage. The dialog becomes visible inside its
        // constructor, before it has a processor.
        mDialog = new ImageDialog(title, parentFrame, this);
        mDialog.setImageProcessor(imageProcessor, image);
    }

    private static class ImageDialog extends JDialog implements Observer {

        private GraphDrawing mGraphPanel;
        private ImageProcessor mImageProcessor;
        private ImageDisplay mParentImageDisplay; 

        public ImageDialog(String title, Frame parentFrame, ImageDisplay parentImageDisplay) {
            super(parentFrame, false);

            mParentImageDisplay = parentImageDisplay;
            setTitle(title);

            Container content = getContentPane();
            content.setLayout(new BorderLayout());

            mGraphPanel = new GraphDrawing();
            // The panel's preferred size, set in refresh, lets the scroll pane offer scroll bars
            // when the image exceeds the 500 by 300 window.
            JScrollPane scrollPane = new JScrollPane(mGraphPanel);
            content.add(scrollPane, BorderLayout.CENTER);

            setBounds(20, 20, 500, 300);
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
                        mImageProcessor.deleteObserver(ImageDialog.this);
                    }
                    // After this, refresh does nothing, so the hidden dialog stops redrawing.
                    mGraphPanel = null;
                    setVisible(false);
                }
            });

            setVisible(true);
        }

        protected void setImageProcessor(ImageProcessor imageProcessor, Object image) {
            mImageProcessor = imageProcessor;
            mImageProcessor.addObserver(this);
            // The supplied image is shown at once; this path, unlike update, does not ask the
            // processor for a test image.
            if (image != null) {
                refresh(image);
            }
        }

        public void update(Observable observable, Object arg) {

            if (arg instanceof ImageProcessor) {
                // Retrieve the image to display
                ImageProcessor imageProcessor = (ImageProcessor) arg;
                // The image comes from the notifying processor, while refresh reads the display
                // size from the stored mImageProcessor.
                Object image = imageProcessor.getTestImage(mParentImageDisplay.mImageStage);

                refresh(image);
            }
        }

        protected void refresh(Object image) {
            if (mGraphPanel != null) {
                // Calculate the dimensions at which to display the image
                DDimension displayDim = mImageProcessor.getCappedDisplaySize();

                // The casts drop fractional parts of the capped size; for example, 640.7 becomes
                // 640.
                mGraphPanel.refresh(image, (int) displayDim.width, (int) displayDim.height);
            }
        }
    }


    private static class GraphDrawing extends JPanel {

        private RenderedImage mRenderedImg;
        private RenderableImage mRenderableImg;
        private Dimension mSize;

        /**
        * Creates a Class that renders a RenderedImage or a RenderableImage
        * within the bounds of the window
        */
        public GraphDrawing() {
            
        }

        public void refresh(Object image, int w, int h) {
            mSize = new Dimension(w, h);

            // Both references are cleared first so only the new image is painted. A null or
            // unrecognised object leaves the panel blank and keeps its previous preferred size.
            mRenderedImg = null;
            mRenderableImg = null;

            if (image != null) {
                if (image instanceof RenderedImage) {
                    mRenderedImg = (RenderedImage) image;
                    setPreferredSize(mSize);
                }
                else if (image instanceof RenderableImage) {
                    mRenderableImg = (RenderableImage) image;
                    setPreferredSize(mSize);
                }
            }
            // revalidate makes the scroll pane lay out again for the new preferred size before the
            // repaint.
            revalidate();
            repaint();
        }

        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            Graphics2D g2d = (Graphics2D) g;

            if (mRenderedImg != null) {
                paintRenderedImage(g2d, mRenderedImg);
            }
            else if (mRenderableImg != null) {
                paintRenderableImage(g2d, mRenderableImg);
            }
        }

        private void paintRenderedImage(Graphics2D g2d, RenderedImage image) {

            // Draw it along with an Affine Transformation (a no
            // op in this case).
            if ((image.getWidth() > 0) && (image.getHeight() > 0)) {
                // The identity transform draws the image at the panel origin, one image pixel per
                // device unit.
                g2d.drawRenderedImage(image, new AffineTransform());
            }
        }

        private void paintRenderableImage(Graphics2D g2d, RenderableImage image) {

            Rectangle bounds = getBounds();
            int w = bounds.width;
            int h = bounds.height;

            AffineTransform trans = AffineTransform.getTranslateInstance(0, 0);
            trans.scale(w, h);
            // Renders at the size stored by the last refresh rather than the panel bounds, then
            // paints the result like any RenderedImage.
            RenderedImage ren = image.createScaledRendering(mSize.width, mSize.height, null);
            paintRenderedImage(g2d, ren);
        }
    }
}
