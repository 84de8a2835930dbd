package com.dranora.image.featurefinder;

import java.awt.Point;

/**
* The FeaturePoint class is used to define a unique point on the internal
* machinery of a feature extractor.  Through this point we can locate the
* next and previous feature points and also determine if the point extends
* outside the image boundaries.
*/
public class FeaturePoint {
    /**
     * mPrevious and mNext link points into a chain. Each setter changes only this point's own
     * link, so both neighbours must be updated to keep the chain consistent.
     */
    private Point mPosition;
    private boolean mOnEdge;
    private boolean mOutsideBounds;
    private FeaturePoint mPrevious;
    private FeaturePoint mNext;

    /**
* This creates a new FeaturePoint from a Point, linked to its previous and
* next points.
*
* @param position the location of the feature point
* @param previous the previous feature point, or null if there is none.
* @param next the next feature point, or null if there is none.
*/
    public FeaturePoint(Point position, FeaturePoint previous, FeaturePoint next) {
        // This is checked only when assertions are enabled; a null position would make toString
        // fail.
        assert position!=null;
        mPosition = position;
        mOnEdge = false;
        mOutsideBounds = false;
        mPrevious = previous;
        mNext = next;
    }

    /**
* This creates a new FeaturePoint from a pair of integer values.
*
* @param x the x position of the point.
* @param y the y position of the point.
*/
    public FeaturePoint(int x, int y) {
        // This creates an unlinked point, which isDisposed reports as disposed because it has no
        // next point.
        mPosition = new Point(x, y);
        mOnEdge = false;
        mOutsideBounds = false;
        mPrevious = null;
        mNext = null;
    }

    /**
     * Dropping the links stops chained points from keeping each other reachable; afterwards
     * getPosition returns null.
     */
    protected void dispose() {
        mNext = null;
        mPrevious = null;
        mPosition = null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        // Flags appear only when one is set, e.g. "[EX 3,4]" for an edge point outside the bounds,
        // otherwise "[3,4]".
        if (isOnEdge() || isOutsideBoundry() || isDisposed()) {
            sb.append(isOnEdge() ? "E" : "");
            sb.append(isOutsideBoundry() ? "X" : "");
            sb.append(isDisposed() ? "-" : "");
            sb.append(" ");
        }
        Point position = getPosition();
        if (position != null) {
            sb.append(position.x);
            sb.append(",");
            sb.append(position.y);
        }
        sb.append("]");
        return sb.toString();
    }

    /**
* This returns the pixel position of the point.
*
* @return the coordinates of this feature point.
*/
    final public Point getPosition() {
        return mPosition;
    }

    /**
* This returns the previous feature point in the chain or null if there is no
* previous point.
*/
    final public FeaturePoint getPrevious() {
        return mPrevious;
    }

    final public FeaturePoint getNext() {
        return mNext;
    }

    final protected boolean isOnEdge() {
        return mOnEdge;
    }

    final protected void setOnEdge(boolean onEdge) {
        mOnEdge = onEdge;
    }

    final protected boolean isOutsideBoundry() {
        return mOutsideBounds;
    }

    final protected void setOutsideBoundry(boolean onBounds) {
        mOutsideBounds = onBounds;
    }

    final protected void setPosition(Point position) {
        assert position!=null;
        mPosition = position;
    }

    final protected void setPrevious(FeaturePoint previous) {
        mPrevious = previous;
    }

    final protected void setNext(FeaturePoint next) {
        mNext = next;
    }

    /**
     * This is true for any point without a next neighbour, including the last point of a live
     * chain.
     */
    final protected boolean isDisposed() {
        return mNext==null;
    }
}
