/*
 * Contract for a shape built from linked FlexibleShapeNode objects, with operations to build,
 * edit, walk, move and reverse it and to turn it into a GeneralPath.
 */
package com.dranora.mechanics.bendy.model;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.ortho.geometry.UPoint;

import java.awt.geom.GeneralPath;

public interface FlexibleShape extends MTLDisposable
{
    public static final int OPEN = 1000;
    public static final int CLOSED = 1001;

    public void setPoints(UPoint[] p);

    public void appendPoint(UPoint p);

    public void insertNode(FlexibleShapeNode target, FlexibleShapeNode newNode);

    public int getNodeCount();

    public FlexibleShapeNode getNode(int nodeIndex);

    public void removeNode(FlexibleShapeNode target);

    public GeneralPath makePath();

    public NodeEnumerator getNodeEnumerator();

    public void translate(double dX, double dY);

    public SegmentEnumerator getSegmentEnumerator(Direction direction);

    /**
     * A node calls this on its owner to create the segment for a newly set link, passing itself as
     * the first end.
     */
    public Segment makeSegment(FlexibleShapeNode p1, FlexibleShapeNode p2);

    public void splitSegment(Segment target, FlexibleShapeNode newNode);

    public Segment reverse(Segment currSeg);
}
