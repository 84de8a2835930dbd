/*
 * Keeps a shape's nodes in two views: an ArrayList, which fixes their order and the first node,
 * and a doubly linked chain through each node's front and back links, which the enumerators and
 * the segment code walk. insertNode sets the links for every new node, and appendPoint, setPoints,
 * reverse, splitSegment and both copy paths all go through it, so the two views stay in step. A
 * closed shape also links its last node back to its first. Subclasses supply makeSegment, which a
 * node calls on its owner when a link is set on a side that has no segment yet.
 */
package com.dranora.mechanics.bendy.model;

import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.util.DebugUtils;

import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class BasicFlexibleShape implements FlexibleShape
{
    /**
     * Index 0 is where node enumerators and forward segment enumerators start, and the last entry
     * is where reverse segment enumerators start.
     */
    private ArrayList mNodes;
    /**
     * When true, the last node's front link and the first node's back link point at each other,
     * and makePath closes the path.
     */
    private boolean mClosed;

    protected BasicFlexibleShape(boolean closed)
    {
        mClosed = closed;
        mNodes = new ArrayList();
    }

    /**
     * Each source node is passed to appendPoint only as a point, so the copy gets its own new or
     * pooled nodes at the same locations, owned by this shape.
     */
    protected BasicFlexibleShape(BasicFlexibleShape other)
    {
        this(other.mClosed);
        NodeEnumerator e = other.getNodeEnumerator();
        while (e.hasNext()) {
            FlexibleShapeNode node = e.next();
            appendPoint(node);
        }
    }

    /**
     * Each non-null node goes back to the shared pool through deAllocate, which also clears its
     * links and segments. Removing through the iterator keeps the list walk valid.
     */
    public void dispose()
    {
        if (mNodes != null) {
            Iterator i = mNodes.iterator();
            while (i.hasNext()) {
                FlexibleShapeNode node = (FlexibleShapeNode) i.next();
                if (node != null) {
                    node.deAllocate();
                    i.remove();
                }
            }
        }
    }


    /**
     * @return The number of nodes in this flexible shape
     */
    public int getNodeCount()
    {
        return mNodes.size();
    }

    /**
     * @param nodeIndex
     *            The zero based index of the requested node
     * @return The node with the given index
     */
    public FlexibleShapeNode getNode(int nodeIndex)
    {
        return (FlexibleShapeNode) mNodes.get(nodeIndex);
    }


    /**
     * Joins the neighbours on either side to each other before the node is dropped. For an end
     * node of an open shape one neighbour is null, so the other neighbour's link on that side
     * becomes null and its segment on that side is dropped. The node is then pooled for reuse.
     */
    public void removeNode(FlexibleShapeNode target)
    {
        FlexibleShapeNode prev = target.backward();
        FlexibleShapeNode next = target.forward();
        if (prev != null) {
            prev.setFrontLink(next);
        }
        if (next != null) {
            next.setBackLink(prev);
        }
        mNodes.remove(target);
        target.deAllocate();
    }

    /**
     * Add a new node to the shape, splitting a segment
     *
     * @param target
     *            the node to insert the new point at/befor, null for end/wrap
     * @param newNode
     *            the new node to insert
     */
    public void insertNode(FlexibleShapeNode target, FlexibleShapeNode newNode)
    {
        // Append case. Example: closed [A,B] plus C gives B->C and C->A, and A's back link becomes
        // C. If the list is empty and the shape is closed, the new node is linked to itself both
        // ways.
        if (target == null) {
            int nodeCount = mNodes.size();
            FlexibleShapeNode end = (nodeCount > 0 ? (FlexibleShapeNode) mNodes.get(nodeCount - 1) : null);
            if (end != null) {
                end.setFrontLink(newNode);
                newNode.setBackLink(end);
            }
            if (mClosed) {
                FlexibleShapeNode start = (nodeCount > 0 ? (FlexibleShapeNode) mNodes.get(0) : newNode);
                start.setBackLink(newNode);
                newNode.setFrontLink(start);
            }
            mNodes.add(newNode);
        } else {
            // Insert-before case. Example: [A,B,C] with target B and new node N links A->N->B and
            // gives the list [A,N,B,C]. If target is the first node of a closed shape, prev is the
            // last node and N becomes the new list head.
            FlexibleShapeNode prev = target.backward();
            newNode.setFrontLink(target);
            target.setBackLink(newNode);
            newNode.setBackLink(prev);
            if (prev != null) {
                prev.setFrontLink(newNode);
            }
            // lastIndexOf matches nodes by identity, because nodes override equals that way. If
            // target is not in the list, the new node goes at the end of the list even though its
            // links place it before target.
            int targetIndex = mNodes.lastIndexOf(target);
            if (targetIndex < 0) {
                mNodes.add(newNode);
            } else {
                mNodes.add(targetIndex, newNode);
            }
        }
    }

    /**
     * Append a simple point to the end of the shape
     */
    public void appendPoint(UPoint point)
    {
        // The point is used only for its location; allocate supplies a fresh or pooled node owned
        // by this shape.
        insertNode(null, FlexibleShapeNode.allocate(this, point));
    }

    /**
     * Replace the nodes of the shape with the given points
     */
    public void setPoints(UPoint[] points)
    {
        // dispose pools all current nodes first, so nodes taken from this shape earlier are no
        // longer part of it.
        dispose();
        for (int i = 0; i < points.length; i++) {
            appendPoint(points[i]);
        }
    }

    /**
     * @return A java.awt.geom.GeneralPath formed by this shape
     */
    public GeneralPath makePath()
    {
        GeneralPath path = new GeneralPath();
        NodeEnumerator nE = getNodeEnumerator();
        boolean hasContent = false;
        // The first node starts the subpath and each later node adds a straight edge, with
        // coordinates narrowed to float. closePath is applied only for a closed shape that has at
        // least one node.
        if (nE.hasNext()) {
            FlexibleShapeNode node = nE.next();
            path.moveTo((float) node.x, (float) node.y);
            hasContent = true;
        }
        while (nE.hasNext()) {
            FlexibleShapeNode node = nE.next();
            path.lineTo((float) node.x, (float) node.y);
            hasContent = true;
        }
        if ((mClosed) && (hasContent)) {
            path.closePath();
        }
        return path;
    }

    /**
     * @return An enumerator for moving through the nodes
     */
    public NodeEnumerator getNodeEnumerator()
    {
        if (!mNodes.isEmpty()) {
            return new NodeEnumerator((FlexibleShapeNode) mNodes.get(0));
        } else {
            return new NodeEnumerator(null);
        }
    }

    /**
     * Apply a simple translation to the shape
     *
     * @param dX
     *            the change in display coordinates
     * @param dY
     *            the change in display coordinates
     */
    public void translate(double dX, double dY)
    {
        NodeEnumerator e = getNodeEnumerator();
        while (e.hasNext()) {
            FlexibleShapeNode node = e.next();
            node.translate(dX, dY, 0.0);
        }
    }

    /**
     * @return An Enumerator for iterating through the segments in either direction
     */
    public SegmentEnumerator getSegmentEnumerator(Direction direction)
    {
        // A reverse walk starts at the last list node and follows back links; a forward walk
        // starts at index 0.
        if (!mNodes.isEmpty()) {
            if (direction == Direction.REVERSE) {
                return new SegmentEnumerator(this, (FlexibleShapeNode) mNodes.get(mNodes.size() - 1), direction);
            } else {
                return new SegmentEnumerator(this, (FlexibleShapeNode) mNodes.get(0), direction);
            }
        } else {
            return new SegmentEnumerator(this, null, direction);
        }
    }

    /**
     * Reverse the direction of the Flexible Shape
     *
     * @param currSeg
     *            The current segment being worked on
     * @return A new current segment if required
     */
    public Segment reverse(Segment currSeg)
    {
        // The nodes keep their identity, but every link is cleared and then rebuilt by appending
        // the nodes in reverse list order, so [A,B,C] becomes [C,B,A] with C->B->A. Clearing links
        // nulls each node's segments, so makeSegment creates new Segment objects and currSeg is
        // attached to neither node any more. The returned segment runs from currSeg's old end B to
        // its old end A.
        FlexibleShapeNode newStart = currSeg.getEndB();
        FlexibleShapeNode oldStart = currSeg.getEndA();
        ArrayList copy = new ArrayList();
        Iterator i = mNodes.iterator();
        while (i.hasNext()) {
            copy.add(i.next());
        }
        mNodes.clear();
        for (int index = copy.size() - 1; index > -1; index--) {
            FlexibleShapeNode node = (FlexibleShapeNode) copy.get(index);
            node.clearLinks();
            insertNode(null, node);
        }
        return makeSegment(newStart, oldStart);
    }

    public void splitSegment(Segment target, FlexibleShapeNode newNode)
    {
        // The new node goes before end B, which places it between the two ends when end B is end
        // A's front neighbour. It is not inserted when isCloseTo reports it near either end.
        if (!newNode.isCloseTo(target.getEndA()) && !newNode.isCloseTo(target.getEndB()))
        {
            insertNode(target.getEndB(), newNode);
        }
    }

    protected void copy(BasicFlexibleShape newShape)
    {
        // The closed flag is copied before any point is appended, because insertNode reads
        // newShape's mClosed to decide whether to wrap the last node round to the first.
        newShape.mNodes.clear();
        newShape.mClosed = mClosed;
        NodeEnumerator e = getNodeEnumerator();
        while (e.hasNext()) {
            FlexibleShapeNode node = e.next();
            newShape.appendPoint(node);
        }
    }


    public void printDiagnostics(String label, int spacing)
    {
        DebugUtils.println(DranoRaDebugControl.BENDING, label + " type=" + (mClosed ? "closed" : "open") + ", nodeCount=" + getNodeCount());
        // The post-decrement prints spacing+1 spaces: with spacing 2 it prints at 2, 1 and 0,
        // three spaces in all.
        while (spacing-- >= 0) {
            DebugUtils.print(DranoRaDebugControl.BENDING, " ");
        }
        int count = 0;
        SegmentEnumerator e = getSegmentEnumerator(Direction.FORWARD);
        if (e.hasNext()) {
            Segment seg = e.next();
            DebugUtils.print(DranoRaDebugControl.BENDING, " <" + seg.getEndA() + ">");
            DebugUtils.print(DranoRaDebugControl.BENDING, " <" + seg.getEndB() + ">");
            // count holds the number of nodes printed. For n nodes the segment walk yields n-1
            // segments: the first one sets count to 2 and each of the other n-2 adds one, ending
            // at n. A one-node shape has no segment and takes the empty branch.
            count = 2;
            while (e.hasNext()) {
                // Logs an error for each segment printed once count has passed 50.
                if (count++ > 50) {
                    Log.reportError("BasicFlexibleShape.insertNode() More than 50 node Enumerations on " + mNodes.size() + " nodes.");
                }
                seg = e.next();
                DebugUtils.print(DranoRaDebugControl.BENDING, " <" + seg.getEndB() + ">");
            }
            if (count != mNodes.size()) {
                Log.reportError("BasicFlexibleShape.insertNode() Num node Enumerations " + count + " != num nudes " + mNodes.size() + ".");
            }
        } else {
            DebugUtils.print(DranoRaDebugControl.BENDING, " empty");
        }
        DebugUtils.println(DranoRaDebugControl.BENDING, "");
    }
}
