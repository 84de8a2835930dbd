package com.dranora.ortho.figure;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.GeneralPath;

import javax.swing.JPanel;

/**
 * An item used to display an arrow control.
 */
public class ArrowControlDisplay extends JPanel {

    /**
     * The head location.
     */
    protected Point mHead;
    /**
     * The control tail location.
     */
    protected Point mTail;
    /**
     * If true then show the up arrow.
     */
    protected boolean mUpVisible;
    /**
     * If true then show the down arrow.
     */
    protected boolean mDownVisible;


    /**
     * Flag set whenever a display field changes.
     */
    protected boolean displayDirty = true;

    /**
     * Ensure unique identifiers for all ArrowControlDisplay objects.
     */
    private static int mControlCount = 0;

    /**
     * Unique reference to this control.
     */
    private String mUniqueKey;

    /**
     * Create a new ArrowControlDisplay with an arbitrary origin.
     *
     * @param head       the control position.
     * @param tail       the control tail position.
     * @param upVisible   if true then the up arrow is enabled.
     * @param downVisible if true then the down arrow is enabled.
     */
    public ArrowControlDisplay(Point head, Point tail,
                               boolean upVisible, boolean downVisible) {
        mHead = head;
        mTail = tail;
        mUpVisible = upVisible;
        mDownVisible = downVisible;
        // The counter starts at 0, so the first control made gets "ArrowControl0".
        mUniqueKey = "ArrowControl" + mControlCount++;

        // Not opaque, so only the arrow outline covers what lies beneath.
        setOpaque(false);
        setVisible(true);
        setBorder(null);
        setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    /**
     * Create a new ArrowControlDisplay with an origin of "0,0".
     */
    public ArrowControlDisplay() {
        this(new Point(), new Point(1, 1), false, false);
    }

    public void dispose () { removeAll(); }

    public String getUniqueKey() { return mUniqueKey; }
    /**
     * Set the position of the head.  Marks the display dirty if different
     * to the previous state.
     *
     * @param aPoint the required position.
     */
    public void setHeadPoint(Point aPoint) {
        // OR-ing keeps a pending change from being cleared by a later equal value; only prepare
        // clears the flag.
        displayDirty |= !aPoint.equals(mHead);
        mHead = aPoint;
    }

    /**
     * Set the position of the tail.  Marks the display dirty
     * if different to the previous state.
     *
     * @param aPoint the required position.
     */
    public void setTailPoint(Point aPoint) {
        displayDirty |= !aPoint.equals(mTail);
        mTail = aPoint;
    }

    /**
     * Set the visible state of the up arrow.  Set to true if this is
     * to be visible.  Marks the display dirty if different
     * to the previous state.
     *
     * @param val the new visible state.
     */
    public void setUpVisible(boolean val) {
        displayDirty |= (mUpVisible != val);
        mUpVisible = val;
    }

    /**
     * Sets the visible state of the down arrow.  Set to true if this
     * is to be visible.  Marks the display dirty if different to the
     * previous state.
     *
     * @param val the new visible state.
     */
    public void setDownVisible(boolean val) {
        displayDirty |= (mDownVisible != val);
        mDownVisible = val;
    }

    public void prepare(Graphics graphics, boolean opaqueFill) {
        if (displayDirty) {
            // Location and size are reapplied only when something changed; the size is always 20
            // by 40.
            setLocation(mHead.x, mHead.y);
            setSize(20, 40);
            displayDirty = false;
        }
    }

    /**
     * @param graphics the graphics context to draw in.
     */
    @Override
    public void paintComponent(Graphics graphics) {
        // Draw a right-pointing arrow at the component origin
        graphics.setColor(Color.white);
        // In component coordinates, centred on y 20: a shaft from x 0 to 10 with half-height 10,
        // then a head from x 10 to a tip at (20, 20) with half-height 20.
        GeneralPath scanPath = new GeneralPath();
        scanPath.moveTo(0, 30);
        scanPath.lineTo(10, 30);
        scanPath.lineTo(10, 40);
        scanPath.lineTo(20, 20);
        scanPath.lineTo(10, 0);
        scanPath.lineTo(10, 10);
        scanPath.lineTo(0, 10);
        scanPath.closePath();
        ((Graphics2D) graphics).draw(scanPath);
    }

}
