/*
 * Shows an icon in a label wrapped in a JXLayer whose lockable UI draws an animated busy indicator
 * over it while locked. setLoading locks or unlocks the layer, and locking also starts a timer
 * that steps the indicator through eight frames. The factor passed in sets the indicator's size in
 * proportion to the layer width.
 */
package com.dranora.ortho.gui.connectivity.panels.image;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.jxlayer.plaf.ext.LockableUI;
import org.jdesktop.swingx.painter.BusyPainter;

public class ConnectivityImageThumbnail extends JPanel {

    public ConnectivityImageThumbnail(int factor, Icon defaultIcon) {
        super(new BorderLayout());

        mUI = new BusyPainterUI(factor);
        mLabel = new JLabel();
        mLabel.setIcon(defaultIcon);
        mLayer = new JXLayer();
        mLayer.setUI(mUI);
        mLayer.setView(mLabel);
        add(mLayer, BorderLayout.CENTER);

    }

    public void setIcon(Icon icon) {
        mLabel.setIcon(icon);
    }

    public void setLoading(boolean loading) {
        mUI.setLocked(loading);
    }

    /**
     * Lockable layer UI that paints an animated busy indicator while locked.
     */
    private static class BusyPainterUI extends LockableUI implements ActionListener {
        public BusyPainterUI(int factor) {
            mFactor = factor;
            mBusyPainter = new BusyPainter() {

                protected void doPaint(Graphics2D g, Object object, int width, int height) {
                    // Integer division sizes the indicator from the width. With factor 8 and width
                    // 64: unit 8, dots about 5.33 pixels wide, trajectory 32x32, offset (64-32)/2
                    // = 16, so the indicator is centered.
                    int factor = width / mFactor;

                    setPointShape(new Ellipse2D.Double(0, 0, factor / 1.5, factor / 1.5));

                    setTrajectory(new Ellipse2D.Double(0, 0, factor * 4, factor * 4));

                    // A zero width (not yet laid out) skips painting.
                    if (width != 0) {
                        Rectangle r = getTrajectory().getBounds();
                        int tw = width - (r.width) - 2 * r.x;
                        int th = height - (r.height) - 2 * r.y;
                        g.translate(tw / 2, th / 2);
                        super.doPaint(g, object, width, height);
                    }
                }

            };

            // Fires every 100 ms, but only between setLocked(true) and setLocked(false).
            mTimer = new Timer(100, this);
        }

        protected void paintLayer(Graphics2D g2, JXLayer<JComponent> l) {
            // paint the layer as is
            if (isLocked()) {
                super.paintLayer(g2, l);
                // then paint the glass pane over it
                mBusyPainter.paint(g2, l, l.getWidth(), l.getHeight());
            }
        }

        public void setLocked(boolean isLocked) {
            super.setLocked(isLocked);
            if (isLocked) {
                mTimer.start();
            } else {
                mTimer.stop();
            }
        }

        public void actionPerformed(ActionEvent e) {
            // Cycles frames 0 to 7; setDirty(true) makes the layer repaint with the new frame.
            mFrameNumber = (mFrameNumber + 1) % 8;
            mBusyPainter.setFrame(mFrameNumber);
            setDirty(true);
        }

        private BusyPainter mBusyPainter;

        private Timer mTimer;
        private int mFrameNumber;
        private int mFactor = 0;
    }

    private JXLayer mLayer;
    private LockableUI mUI;
    private JLabel mLabel;

}
