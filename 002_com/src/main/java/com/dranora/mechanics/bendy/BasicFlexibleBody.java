package com.dranora.mechanics.bendy;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.mechanics.bendy.model.BasicFlexibleShape;
import com.dranora.mechanics.bendy.model.Direction;
import com.dranora.mechanics.bendy.model.FlexibleShapeNode;
import com.dranora.mechanics.bendy.model.NodeEnumerator;
import com.dranora.mechanics.bendy.model.Segment;
import com.dranora.mechanics.bendy.model.SegmentEnumerator;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.geometry.Angle;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.OVTransform;
import com.dranora.ortho.geometry.ParallelLinesException;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.UVector;
import com.dranora.util.DebugUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

public class BasicFlexibleBody extends BasicFlexibleShape implements FlexibleBody {

    /**
     * This is used only to build the blade line printed in debug output.
     */
    private static final int VERY_LONG = 1000;

    private BasicFlexibleEdge mEdge;

    /**
     * This holds FixedEnd and FloatingEnd entries for drawing. Entries are only ever added in this
     * class, so the list grows with each bend while diagnostics are on.
     */
    transient private ArrayList mDebugSegmentEnds = new ArrayList();


    //====================================================================================
    //  constructors
    //====================================================================================

    public BasicFlexibleBody(UPoint[] points) {
        super(true);

        setPoints(points);
    }

    public BasicFlexibleBody(UPoint[] points, BasicFlexibleEdge flexibleEdge) {
        super(true);

        setPoints(points);
        mEdge = flexibleEdge;
    }

    public BasicFlexibleBody(BasicFlexibleBody other){
        super (other);
        // The copy gets its own clone of the edge, bound to the copy, so disposing either body
        // leaves the other's edge intact.
        mEdge = other.mEdge == null ? null : new BasicFlexibleEdge(other.mEdge, this);
    }

    /**
     * This returns the live list, not a copy.
     */
    public Collection getCutEnds() {
        return mDebugSegmentEnds;
    }

    @Override
    public void dispose() {
        super.dispose();
        DisposeUtils.dispose(new MTLDisposable[]{mEdge});
        // Nulling the field keeps translate and later wraps from using the disposed edge.
        mEdge = null;
    }

    public void setEdge(BasicFlexibleEdge edge){
        // The current edge is disposed before the new one replaces it.
        DisposeUtils.dispose(new MTLDisposable[]{mEdge});
        mEdge = edge;
    }

    public BasicFlexibleEdge getEdge(){
        return mEdge;
    }

    @Override
    public void translate(double dX, double dY) {
        super.translate(dX, dY);

        // The edge moves with the body so later contact searches stay aligned with it.
        if (mEdge != null) {
            mEdge.translate(dX, dY);
        }
    }

    public void drawDiagnostics(Graphics graphics, OVTransform toDisplay) {
        DPoint p = new DPoint();
        GeneralPath path = new GeneralPath();
        Point2D out;
        UPoint curr;
        float x, y;
        boolean first = true;

        NodeEnumerator e = getNodeEnumerator();
        while (e.hasNext()) {
            curr = e.next();
            out = toDisplay.transform(curr, p);

            if (first) {
                x = (float) out.getX();
                y = (float) out.getY();
                // The first node is marked by a small triangle about 4 display units across. The
                // path then restarts at the node itself so the outline begins there.
                path.moveTo(x - 2, y - 2);
                path.lineTo(x + 2, y - 2);
                path.lineTo(x, y + 2);
                path.closePath();
                path.moveTo(x, y);
                first = false;
            } else {
                path.lineTo((float) out.getX(), (float) out.getY());
            }
        }

        // This joins the last node back to the first.
        path.closePath();

        // Drawing goes to a copy of the graphics, so the caller's graphics state is left
        // unchanged.
        Graphics2D g2d = (Graphics2D)graphics.create();
        g2d.draw(path);

        //==================================
        //  Diagnostics
        //==================================

        Object curr1;
        for (Iterator i = mDebugSegmentEnds.iterator(); i.hasNext();) {
            curr1 = i.next();
            // Only CutEnd entries are drawn, and any other object is skipped.
            if (curr1 instanceof CutEnd) {
                ((CutEnd)curr1).drawDiagnostics(g2d, toDisplay);
            }
        }
        g2d.dispose();
    }

    //======================================================================================
    //  bending
    //======================================================================================

    /**
     * Allow the stock shape object to weave around the supplied tool, bending
     * as required.
     */
    public void wrapAround(Anvil anvil) {
        //  Move this shape along until it touches the anvil then get the points of contact

        TouchSpec touch = moveToTouchAnvil(anvil);

        // Introduce nodes at the point of contact

        FlexibleShapeNode stockNode = breakSegment(touch.getStockSeg(),
                                                     touch.getAnvilSeg(),
                                                     touch.getTouchPoint());

        // anvilNode stays null unless the touch is at an anvil segment end. bendAround then makes
        // no bend.
        FlexibleShapeNode anvilNode = null;
        if (touch.getTouchPoint().isCloseTo(touch.getAnvilSeg().getEndA())) {
            anvilNode = touch.getAnvilSeg().getEndA();
        } else if (touch.getTouchPoint().isCloseTo(touch.getAnvilSeg().getEndB())) {
            anvilNode = touch.getAnvilSeg().getEndB();
        }

        // And finally bend around

        bendAround(stockNode, anvilNode, touch.getTouchPoint());
    }


    //======================================================================================
    //  bend helpers
    //======================================================================================

    public Segment makeSegment(FlexibleShapeNode a, FlexibleShapeNode b){
        // makeFlexibleEdge and bendTowards cast this body's segments to StockSegment, so segments
        // made here must stay of that type.
        return new StockSegment (a, b);
    }

    /*
     * Cut the body segment at the blade. If makeTwo is set, two coincident nodes are
     * inserted, one for either side of the blade, otherwise only one.
     * If there is no crossing, or it lies at end A, return null.
     */
    protected FlexibleShapeNode cutSegment(Segment seg, BladeLine blade, boolean makeTwo) {
        FlexibleShapeNode cut = null;

        ULine segLine = seg.getLine();
        UPoint cutPoint = blade.crossingInBoundsOf(segLine);

        // A crossing at end A returns null, and nothing is inserted.
        if ((cutPoint != null) && !cutPoint.isCloseTo(seg.getEndA())) {
            if (cutPoint.isCloseTo(seg.getEndB())) {
                // A crossing at end B gives the coincident pair by adding one node beside end B.
                // Without makeTwo, end B itself is returned and nothing is added.
                if (makeTwo) {
                    cut = FlexibleShapeNode.allocate(this, cutPoint);
                    insertNode(seg.getEndB(), cut);
                } else {
                    cut = seg.getEndB();
                }
            } else {
                FlexibleShapeNode second;
                if (makeTwo) {
                    cut = FlexibleShapeNode.allocate(this, cutPoint);
                    second = FlexibleShapeNode.allocate(this, cutPoint);
                    insertNode(seg.getEndB(), second);
                    insertNode(second, cut);
                } else {
                    cut = FlexibleShapeNode.allocate(this, cutPoint);
                    insertNode(seg.getEndB(), cut);
                }
            }
        }

        return cut;
    }

    /**
     * Bend the supplied stock about the supplied blade line. Bend by the
     * given angle but not beyond the nodes that have been fixed.
     */
    public void bendAt(BladeLine blade, double bendAngle, ArrayList fixedNodes) {
        if (DebugUtils.isSignatureActive(DranoRaDebugControl.BENDING)) {
            DebugUtils.println(DranoRaDebugControl.BENDING,
                 " BasicFlexibleBody.bendAt( blade=" + blade +
                                        ", bendAngle=" + Angle.asString(bendAngle));
            printDiagnostics("  before", 2);
        }

        // Angles that normalise to about zero leave the body unchanged. No "after" diagnostics are
        // printed in that case.
        if (Geometry.closeToZero(Geometry.normaliseAngle(bendAngle))) {
            DebugUtils.println(DranoRaDebugControl.BENDING,
                   "   NO BEND. bendAngle=" + Angle.asString(bendAngle));
        } else {
            // All rotations in this method are about the blade's start point.
            UPoint pivot = blade.getStartPoint();
            boolean compress;   // else stretch
            // These nodes are already in their bent position. The second pass skips them so they
            // are never rotated twice.
            ArrayList preRotatedNodes = new ArrayList();

            // This enumerator is handed to compressingBend, so nodes deleted mid-walk are removed
            // through it rather than behind its back.
            SegmentEnumerator bodyEnum = getSegmentEnumerator(Direction.FORWARD);
            while (bodyEnum.hasNext()) {

                Segment bodySeg = bodyEnum.next();
                FlexibleShapeNode endA = bodySeg.getEndA();
                FlexibleShapeNode endB = bodySeg.getEndB();

                // A segment is skipped only when both of its ends are fixed. A segment with one
                // fixed end can still be cut.
                if (!(fixedNodes.contains(endA) && fixedNodes.contains(endB))) {
                    ULine bodySegLine = bodySeg.getLine();
                    UPoint provisionalCutPoint = blade.crossingInBoundsOf(bodySegLine);

                    // A null crossing means the blade misses this segment. A zero-length segment
                    // gives no usable line, so it is also skipped.
                    if ((provisionalCutPoint != null) && !Geometry.closeToZero(bodySegLine.getLength())) {
                        // ParallelLinesException and IdenticalPointsException end work on this
                        // segment only. The walk then goes on with the next segment.
                        try {   // this section involves angles and distances

                            // Both ends build the same pair of cut lines, offset from the blade by
                            // -bendAngle/2 and +bendAngle/2. For example, a bend of 0.6 rad gives
                            // offsets of -0.3 and +0.3. Crossing failures thrown here are caught
                            // below and leave this segment unbent.
                            FixedEnd fixedEnd = new FixedEnd(blade, bodySeg, bendAngle);
                            FloatingEnd floatingEnd = new FloatingEnd(blade, bodySeg, bendAngle);

                            DebugUtils.println(DranoRaDebugControl.BENDING,
                                    "     Body Seg="+bodySeg+", FIXED="+fixedEnd+", FLOAT="+floatingEnd);

                            // Cut ends are kept only while this diagnostic signature is active.
                            if (DebugUtils.isSignatureActive(DranoRaDebugControl.SHOW_BENDING_DIAGNOSTICS)) {
                                mDebugSegmentEnds.add(fixedEnd);
                                mDebugSegmentEnds.add(floatingEnd);
                            }

                            // It is possible for either cut point to be null if the bend is
                            // exactly at the node end. If that is the case we don't want the segment
                            UPoint fixedCut = fixedEnd.getCutPoint();
                            UPoint floatingCut = floatingEnd.getCutPoint();

                            // Both cut points are non-null past this test, and compressingBend
                            // relies on that when it reads them.
                            if (fixedCut != null && floatingCut != null) {
                                // When the two cut points coincide there is nothing to compress or
                                // stretch. A single node is cut in, and it is not added to
                                // preRotatedNodes.
                                if (fixedCut.isCloseTo(floatingCut)) {
                                    // a kink
                                    FlexibleShapeNode cutNode = cutSegment(bodySeg, blade, false);
                                    DebugUtils.println(DranoRaDebugControl.BENDING,
                                            "      Pivot. Only one point Added." + cutNode);
                                } else {
                                    //----------------------------------------------------------------------------
                                    //  STRATEGY:   Construct a pair of rotation rays, based on the pivot with
                                    //      angles on either side of the original segment. Assume the -ve ray is
                                    //      on the concave side and the plus ray is on the convex side .
                                    //
                                    //  -- if the blade line crosses under the pivot, i.e on the concave side,
                                    //      we have compression: the bend either makes two or one node coincide
                                    //      in which case we delete a whole chunk of the body.
                                    //  -- if it crosses on the opposite side we have stretching. We need two
                                    //      extra nodes to describe the blade. This is kind of a mess since
                                    //      (a) the extra nodes touch and (b) the fixed non-coincident nodes are
                                    //      within the pivot angle.
                                    //-----------------------------------------------------------------------------
                                    //  set the rotation rays

                                    double origSegAngle = bodySegLine.getAngle();

                                    // FAR puts both ray ends well outside the body. fx lies behind
                                    // the pivot along the original direction and fl lies ahead of
                                    // it along the bent direction. The line between them crosses
                                    // the blade on the concave side.
                                    final double FAR = 1000;
                                    UPoint fx = pivot.polarPoint(origSegAngle, -FAR);
                                    UPoint fl = pivot.polarPoint(origSegAngle + bendAngle, FAR);

                                    ULine concavityLine = new ULine(fx, fl);
                                    UPoint concavityPoint = concavityLine.crossing(blade);

                                    // The bend compresses when the pivot and the crossing of the
                                    // concavity line with the blade lie on the same side of the
                                    // segment line. Otherwise the segment is stretched.
                                    compress = bodySegLine.sameSide(pivot, concavityPoint);

                                    FlexibleShapeNode rotatedNode;

                                    if (compress) {
                                        rotatedNode = compressingBend(bodySeg, bodyEnum, fixedEnd, floatingEnd,
                                                                        blade);
                                    } else {
                                        // Only the fixed-side cut node is returned. The floating
                                        // cut node is placed by the second pass like any other
                                        // node.
                                        rotatedNode = stretchingBend(bodySeg, fixedEnd, blade);
                                    }

                                    // A null result means the segment was not cut, so nothing is
                                    // marked as pre-rotated.
                                    if (rotatedNode != null) {
                                        preRotatedNodes.add(rotatedNode);
                                    }
                                }
                            }
                        } catch (ParallelLinesException ple) {
                        } catch (IdenticalPointsException ipe) {
                        }
                    }
                }
            }  // end bodyEnum while

            // The second pass runs only if the first pass placed at least one node.
            if (!preRotatedNodes.isEmpty()) {
                boolean firstNode = true;
                double r, angle;
                FlexibleShapeNode node;

                DebugUtils.println(DranoRaDebugControl.BENDING,
                        "      pivot=" + pivot + ", requiredBend=" + Angle.asString(bendAngle));

                //==============================================================================
                //  rotate the nodes marked as moving. Need to catch the special cases, where
                //      (a)  The pivot and the node coincide - . The fixedEnd angle is zero and
                //           the rotation brings that node into line with the later one. The floating
                //           end is the same as the pivot. This situation can only arise in the first segment.
                //      (b)  The node is on the later side of the cut line so that it is shifted the whole
                //           requiredBend. It alone must be rotated. This case applies to subsequent segments except
                //           if we happen to pass the blade line ( as in a multiply bent box ) and then
                //           get blade influence again. In that case, the nodes should not be rotated.
                //==============================================================================

                SegmentEnumerator e = getSegmentEnumerator(Direction.FORWARD);
                while (e.hasNext()) {
                    Segment currSeg = e.next();

                    // End A of the first segment is handled once here. Every later end A is the
                    // previous segment's end B.
                    if (firstNode) {
                        firstNode = false;
                        node = currSeg.getEndA();
                        if (!preRotatedNodes.contains(node)) {
                            if (!fixedNodes.contains(node)) {
                                if (blade.isOnLateSide(node)) {
                                    r = pivot.distance(node);
                                    // A node exactly at the pivot has no defined angle, so it is
                                    // placed on a copy of the pivot.
                                    if (r > 0) {
                                        // Same rotation as for later nodes: keep the radius and
                                        // add the full bend to the node's angle about the pivot.
                                        angle = pivot.angle(node) + bendAngle;

                                        DebugUtils.println(DranoRaDebugControl.BENDING,
                                            "         first pivot=" + pivot + ", node=" + node +
                                            ", rotAng=" + Angle.asString(angle) +
                                            ", pre=" + Angle.asString(pivot.angle(node)));

                                        UPoint rotated = pivot.polarPoint(angle, r);
                                        node.setLocation(rotated);
                                    } else {
                                        node.setLocation(new UPoint(pivot));
                                    }
                                    preRotatedNodes.add(node);
                                } else {
                                    // An early-side start node becomes fixed in the caller's list
                                    // as well.
                                    fixedNodes.add(node);
                                }
                            }
                        }
                    }

                    node = currSeg.getEndB();
                    if (!preRotatedNodes.contains(node)) {
                        if (!fixedNodes.contains(node)) {
                            if (blade.isOnLateSide(node)) {
                                r = pivot.distance(node);
                                if (!Geometry.closeToZero(r)) {
                                    // A late-side node keeps its distance from the pivot and turns
                                    // by the full bend. For example, a node 10 from the pivot at
                                    // angle 0 with a bend of π/2 moves to distance 10 at angle
                                    // π/2.
                                    angle = pivot.angle(node) + bendAngle;

                                    DebugUtils.println(DranoRaDebugControl.BENDING,
                                        "         late pivot=" + pivot + ", node=" + node +
                                        ", rotAng=" + Angle.asString(angle) +
                                        ", pre=" + Angle.asString(pivot.angle(node)));

                                    UPoint rotated = pivot.polarPoint(angle, r);
                                    node.setLocation(rotated);
                                } else {
                                    // We want the node to end at the pivot
                                    node.setLocation(pivot);
                                }

                                preRotatedNodes.add(node);
                            } else {
                                // fixedNodes is the caller's list. Early-side nodes are added to
                                // it here, so the caller sees them as fixed after this call.
                                fixedNodes.add(node);
                            }
                        }
                    }
                }
            }
            if (DebugUtils.isSignatureActive(DranoRaDebugControl.BENDING)) {
                printDiagnostics("  after", 2);
            }
        }
    }


    //=======================================================================================
    //  REVIEW
    //=======================================================================================

    /* Move this object so that the supplied anvil will contact it and return the touch specification.
     */
    private TouchSpec moveToTouchAnvil(Anvil anvil) {

        // The following code may look a bit confusing but it generates an edge shape to follow at this point
        if (mEdge == null) {
            // The edge is built lazily on first contact and reused on every later wrap.
            mEdge = makeFlexibleEdge(anvil);
        }

        TouchSpec touch = mEdge.findBestContact(anvil);

        UVector fromClosest = touch.getVector();
        // The vector is compared by reference. Only the NO_INFLUENCE object itself means "do not
        // move".
        if (fromClosest != Segment.NO_INFLUENCE) {
            translate(fromClosest.getX(), fromClosest.getY());
        }

        return touch;
    }


    /** Returns an edge shape for this body, made from the ends of the stock segment
     *  that lies closest to the anvil.
     */
    private BasicFlexibleEdge makeFlexibleEdge(Anvil anvil) {
        BasicFlexibleEdge edge = new BasicFlexibleEdge(this);

        // Starting at MAX_VALUE lets the first influencing pair win. Because the test is strict, a
        // tie keeps the earlier stock segment.
        double smallestDist = Double.MAX_VALUE;
        StockSegment.Influence currInfluence = null;
        StockSegment touchingStockSeg = null;
        UVector curr;
        AnvilSegment anvilSeg;

        //
        //  for every segment on this object, get the translation to each anvil segment.
        //  select the smallest one.
        //

        for (SegmentEnumerator s = getSegmentEnumerator(Direction.FORWARD); s.hasNext();) {
            StockSegment stockSeg = (StockSegment) s.next();
            for (SegmentEnumerator a = anvil.getSegmentEnumerator(Direction.FORWARD);
                                                                        a.hasNext();) {
                anvilSeg = (AnvilSegment) a.next();
                currInfluence = stockSeg.vectorTo(anvilSeg);
                curr = currInfluence.getTranslationVector();
                if (curr != Segment.NO_INFLUENCE) {
                    double dist = curr.magnitude();
                    if (smallestDist > dist) {
                        smallestDist = dist;
                        touchingStockSeg = stockSeg;
                    }
                }
            }
        }

        // If no stock segment influences any anvil segment, the edge is returned with no nodes.
        if (touchingStockSeg != null) {
            edge.insertNode(null, FlexibleShapeNode.allocate(edge, touchingStockSeg.getEndA()) );
            edge.insertNode(null, FlexibleShapeNode.allocate(edge, touchingStockSeg.getEndB()) );
        }

        return edge;
    }


    //---------------------------------------------------------------------------------------------------
    protected FlexibleShapeNode compressingBend(Segment cutBodySegment, SegmentEnumerator bodyEnum,
                                                FixedEnd fixedEnd, FloatingEnd floatingEnd,
                                                BladeLine primaryBlade) {
        FlexibleShapeNode cutNode = cutSegment(cutBodySegment, primaryBlade, false);
        if(cutNode == null) { // REVIEW: Has cutSegment returned null due to coincident ends?
            DebugUtils.println(DranoRaDebugControl.BENDING, "   cutNode is null");
        } else {
            FlexibleShapeNode floatingNode = floatingEnd.getBodySegmentNode();
            FlexibleShapeNode fixedNode = fixedEnd.getBodySegmentNode();
            // laterNode is whichever original end follows the cut node, and earlyNode is the
            // other. The direction of elimination is chosen from these.
            FlexibleShapeNode laterNode = (cutNode.forward() == floatingNode ? floatingNode : fixedNode);
            FlexibleShapeNode earlyNode = (cutNode.forward() == floatingNode ? fixedNode : floatingNode);

            BladeLine fixedCutLine = fixedEnd.getCutLine();
            BladeLine floatingCutLine = floatingEnd.getCutLine();

            DebugUtils.println(DranoRaDebugControl.BENDING, "     BasicFlexibleBody.compressingBend() body: "
                    + earlyNode + "->" + laterNode + ", fixedCut=" + fixedCutLine
                    + ", floatCut=" + floatingCutLine);


            //-- test the fixed end. If that is not on the segment, we must eliminate forward or backward

            boolean fixedIsOnSeg = fixedEnd.getCutPoint().isBetween(fixedNode, floatingNode);

            if (!fixedIsOnSeg) {
                DebugUtils.println(DranoRaDebugControl.BENDING, "      compress ELIMINATE FIXED");

                boolean forwards = (fixedNode == laterNode);

                if (forwards) {
                    // fixedNode is replaced by the node the elimination returns, so the floating
                    // test below measures against the shortened body.
                    fixedNode = eliminateForwards(bodyEnum, laterNode, fixedCutLine);
                } else {
                    fixedNode = eliminateBackwards(bodyEnum, earlyNode, fixedCutLine);
                }
            }

            //-----------------------------------------------------------------------------------
            //-- test the floating end. If that is not on the segment, we must eliminate forward or backward
            //-----------------------------------------------------------------------------------

            boolean floatingIsOnSeg = floatingEnd.getCutPoint().isBetween(fixedNode, floatingNode);
            if (!floatingIsOnSeg) {
                DebugUtils.println(DranoRaDebugControl.BENDING, "      compress ELIMINATE FLOATING");

                boolean forwards = (floatingNode == laterNode);

                if (forwards) {
                    floatingNode = eliminateForwards(bodyEnum, laterNode, floatingCutLine);
                } else {
                    floatingNode = eliminateBackwards(bodyEnum, earlyNode, floatingCutLine);
                }
            }


            //---------------------------------------------------------------------------------
            //  adjust position of last remaining node to the cutline
            //---------------------------------------------------------------------------------
            ULine bodySegLine = cutBodySegment.getLine();
            // The cut node ends where the fixed cut line crosses the segment. A crossing failure
            // here is caught in bendAt.
            cutNode.setLocation(fixedCutLine.crossing(bodySegLine));

            DebugUtils.println(DranoRaDebugControl.BENDING, "      compress SINGLE. Added "+cutNode);
        }

        return cutNode;
    }

    //--------------------------------------------------------------------------------------------------------
    /** When we stretch, we create two nodes: one is at the fixed cut point and the other at the
     * floating end.
     * @return - the cut node on the fixed side, or null if the segment was not cut */

    protected FlexibleShapeNode stretchingBend(Segment cutBodySegment, FixedEnd fixedEnd,
                                               BladeLine primaryBlade) {
        FlexibleShapeNode firstCutNode = null;
        FlexibleShapeNode secondCutNode = null;
        FlexibleShapeNode fixedCutNode = null;
        FlexibleShapeNode floatingCutNode = null;
        FlexibleShapeNode fixedNode = null;

        // makeTwo inserts a coincident pair. The returned node's forward neighbour is taken as the
        // second node of the pair.
        firstCutNode = cutSegment(cutBodySegment, primaryBlade, true);

        if (firstCutNode != null) {
            secondCutNode = firstCutNode.forward();
        }

        if (firstCutNode != null && secondCutNode != null) {
            //-------------------------------------------------------------------------------
            //  One of the cut nodes (and therefore one cut line) is connected
            //  to the fixed node.
            //-------------------------------------------------------------------------------

            fixedNode = fixedEnd.getBodySegmentNode();

            // The cut node adjoining the fixed node takes the fixed cut line, and the other takes
            // the floating one.
            if (fixedNode.forward() == firstCutNode) {
                fixedCutNode = firstCutNode;
                floatingCutNode = secondCutNode;
            } else {
                fixedCutNode = secondCutNode;
                floatingCutNode = firstCutNode;
            }

            DebugUtils.println(DranoRaDebugControl.BENDING,
                    "      stretch. Added fixed=" + fixedCutNode + " & floating=" +
                                    floatingCutNode + ", bladeLine=" +
                                    new ULine(primaryBlade.getStartPoint(), primaryBlade.getAngle(), VERY_LONG));
        }

        return fixedCutNode;
    }

    //-----------------------------------------------------------------------------------------------------------------
    /**
     * Search forwards from the start node until the blade crosses a segment, then remove that segment's start node.
     * @param startNode - will be moved to the crossing point
     * @param blade - the cut line, shortened to end at the crossing point
     * @return the node following the removed node, or the start node if there was no crossing
     */
    protected FlexibleShapeNode eliminateForwards(SegmentEnumerator segEnum, FlexibleShapeNode startNode, BladeLine blade) {
        if (DebugUtils.isSignatureActive(DranoRaDebugControl.BENDING)) {
            printDiagnostics("        BasicFlexibleBody.eliminateForwards( start=" + startNode + ", cut=" + blade + ")", 4);
        }

        FlexibleShapeNode srchNode = startNode, nxt;
        // The walk goes forward segment by segment until the blade crosses one or the walk returns
        // to startNode. With no crossing, startNode is returned unchanged.
        Segment srchSeg = startNode.getSegment(Direction.FORWARD);
        UPoint lateCut;

        do {// check segment
            lateCut = blade.crossingInBoundsOf(srchSeg.getLine());
            if (lateCut != null) {
                // The blade object passed in is shortened in place to end at the crossing. In
                // compressingBend this is the end's own cut line.
                blade.setLine(blade.getStartPoint(), lateCut);
                startNode.setLocation(blade.getEndPoint());
                // The neighbour is read before removal, while the node's links are still intact.
                nxt = srchNode.forward();
                // With no enumerator the node is removed directly. Otherwise it goes through the
                // enumerator so the enumerator stays valid.
                if (segEnum == null) {
                    removeNode(srchNode);
                    if (DebugUtils.isSignatureActive(DranoRaDebugControl.BENDING)) {
                        printDiagnostics("         removed " + srchNode, 6);
                    }
                } else {
                    segEnum.removeNode(srchNode);
                    if (DebugUtils.isSignatureActive(DranoRaDebugControl.BENDING)) {
                        printDiagnostics("         removed (E)" + srchNode, 6);
                    }
                }
                srchNode = nxt;
                break;
            }
            srchNode = srchSeg.getEndB(); // move on
            srchSeg = srchNode.getSegment(Direction.FORWARD);
        } while (srchNode != startNode);

        if (DebugUtils.isSignatureActive(DranoRaDebugControl.BENDING)) {
            printDiagnostics("        Done:", 4);
        }

        return srchNode;
    }

    //---------------------------------------------------------------------------------------------------------
    /** Search backwards from the start node until the blade intersects a segment.
     * The start node is moved to the crossing point, the node of the crossed segment is removed,
     * and the node before it is returned (or the start node if there was no crossing) */
    protected FlexibleShapeNode eliminateBackwards(SegmentEnumerator segEnum, FlexibleShapeNode startNode, BladeLine blade) {
        if (DebugUtils.isSignatureActive(DranoRaDebugControl.BENDING)) {
            printDiagnostics("        BasicFlexibleBody.eliminateBackwards( start=" + startNode + ", cut=" + blade + ")", 4);
        }
        FlexibleShapeNode srchNode = startNode, prev;
        Segment srchSeg = startNode.getSegment(Direction.REVERSE);
        UPoint earlyCut;

        // When startNode has no reverse segment, nothing is searched and startNode is returned.
        if (srchSeg != null) {
            do {// check segment
                earlyCut = blade.crossingInBoundsOf(srchSeg.getLine());
                if (earlyCut != null) { // ends here - remove the search node
                    blade.setLine(blade.getStartPoint(), earlyCut);
                    startNode.setLocation(blade.getEndPoint());
                    // The previous node is captured before removal, for the same reason as in
                    // eliminateForwards.
                    prev = srchNode.backward();

                    if (segEnum == null) {
                        removeNode(srchNode);
                        if (DebugUtils.isSignatureActive(DranoRaDebugControl.BENDING)) {
                            printDiagnostics("         removed " + srchNode, 6);
                        }
                    }
                    else {
                        segEnum.removeNode(srchNode);
                        if (DebugUtils.isSignatureActive(DranoRaDebugControl.BENDING)) {
                            printDiagnostics("         removed (E)" + srchNode, 6);
                        }
                    }
                    srchNode = prev;
                    break;
                }
                srchNode = srchSeg.getEndB(); // move on
                srchSeg = srchNode.getSegment(Direction.REVERSE);
            } while (srchNode != startNode);
        }

        if (DebugUtils.isSignatureActive(DranoRaDebugControl.BENDING)) {
            printDiagnostics("        Done:", 4);
        }

        return srchNode;
    }


    //======================================================================================
    //  helpers
    //======================================================================================

    /** Bend this stock object around the anvil until the anvil node is not confined
     *  by the stock object.
     */
    protected void bendAround(FlexibleShapeNode stockNode, FlexibleShapeNode anvilNode, UPoint touchPoint) {
        SegmentEnumerator stockE, anvilE;

        // Both directions need an anvil node. A touch inside an anvil segment leaves the body
        // unbent.
        if (anvilNode != null) {
            // Bend in the forwards direction

            if (stockNode != null) {
                stockE = new SegmentEnumerator(this, stockNode, Direction.FORWARD);
                anvilE = new SegmentEnumerator(mEdge, anvilNode, Direction.FORWARD);
                bendTowards(stockE, anvilE, touchPoint);
            }

            // Bend in the backwards direction
            if (stockNode != null) {
                stockE = new SegmentEnumerator(this, stockNode, Direction.REVERSE);
                anvilE = new SegmentEnumerator(mEdge, anvilNode, Direction.REVERSE);
                bendTowards(stockE, anvilE, touchPoint);
            }
        }
    }

    protected void bendTowards(SegmentEnumerator stockE, SegmentEnumerator anvilE, UPoint touchPoint) {
        StockSegment stockSeg = (StockSegment) stockE.getCurrentSegment();
        AnvilSegment anvilSeg = (AnvilSegment) anvilE.getCurrentSegment();
        FlexibleShapeNode stockNode, subsequentNode, stockPivotNode, anvilEnd, stockEnd;
        double stockAng, anvilAng, angle, toAnvilEnd, toStockEnd;

        if (stockSeg != null && anvilSeg != null) {
            stockNode = stockSeg.getEndA();
            subsequentNode = stockSeg.getEndB();

            if (subsequentNode != null) {
                // A touch at the anvil segment's end B means contact continues along the next
                // anvil segment.
                if (touchPoint.isCloseTo(anvilSeg.getEndB())) {
                    anvilSeg = (AnvilSegment) anvilE.next();
                }

                if (anvilSeg != null) {
                    // The pivot must be a stock node at the touch point. If none exists, bending
                    // in this direction stops.
                    stockPivotNode = stockSeg.findCoincidentEnd(touchPoint);

                    if (stockPivotNode != null) {
                        // If the anvil segment already ends at the pivot, bending continues
                        // against the next anvil segment.
                        if (anvilSeg.getEndB().isCloseTo(stockPivotNode)) {
                            anvilSeg = (AnvilSegment) anvilE.next();
                        }

                        if (anvilSeg != null) {
                            anvilEnd = anvilSeg.getEndB();
                            stockAng = Geometry.angle(subsequentNode, stockNode);
                            anvilAng = Geometry.angle(anvilEnd, anvilSeg.getEndA());
                            // The bend is the turn from the stock segment's direction to the anvil
                            // segment's direction, both measured from the later node to the
                            // earlier one. For example, a stock angle of 0.2 rad and an anvil
                            // angle of 0.5 rad give a bend of 0.3 rad.
                            angle = anvilAng - stockAng;

                            //  Do the bending now

                            mEdge.bendAbout(stockE, angle);

                            stockEnd = stockPivotNode.forward();
                            if (stockEnd != null) {
                                // When the anvil end meets the next stock node, bending carries on
                                // from that node directly.
                                if (anvilEnd.isCloseTo(stockEnd)) {
                                    // Recurse now at the next point of contact

                                    bendTowards(stockE, anvilE, stockEnd);
                                } else {
                                    // Choose to contact the anvil end or the stock end, whichever is closest
                                    // and recurse on that then return
                                    toAnvilEnd = Geometry.distance(stockPivotNode, anvilEnd);
                                    toStockEnd = Geometry.distance(stockPivotNode, stockEnd);
                                    // Otherwise the nearer of the two ends becomes the next
                                    // contact. If the anvil end is nearer, the stock segment is
                                    // split there first.
                                    if (toStockEnd < toAnvilEnd) {
                                        bendTowards(stockE, anvilE, stockEnd);
                                    } else {
                                        stockEnd = breakSegment(stockSeg, anvilSeg, anvilEnd); // touch point
                                        bendTowards(stockE, anvilE, stockEnd);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A number of possibilities - choice of four or more end points.
     * and two different segments, one stock and one anvil. If the stock segment passes through
     * the touch point at one of its ends, return that stock segment node.
     * In all other cases, split the stock segment so as to have an intermediate node that
     * is co-incident with the touch point. If the anvil segment is parallel to the stock segment,
     * an anvil end point lying within the stock segment is used instead of the touch point.
     */
    protected FlexibleShapeNode breakSegment(StockSegment stockSeg, AnvilSegment anvilSeg, UPoint touchPoint) {
        FlexibleShapeNode touchingNode = null;

        // Any null argument gives a null result.
        if (stockSeg != null && anvilSeg != null && touchPoint != null) {
            ULine stockLine = stockSeg.getLine();
            ULine anvilLine = anvilSeg.getLine();
            FlexibleShapeNode stockA = stockSeg.getEndA();
            FlexibleShapeNode stockB = stockSeg.getEndB();

            // Parallel segments have no single crossing. An anvil end lying within the stock
            // segment is used as the contact instead.
            if (stockLine.isParallelTo(anvilLine)) {
                UPoint anvilA = anvilSeg.getEndA();
                UPoint anvilB = anvilSeg.getEndB();

                // We assume that one of the anvil coords lies in the stock line
                if (stockLine.isInsideBounds(anvilA)) {
                    // An existing stock end close to the contact is reused and no node is added.
                    if (anvilA.isCloseTo(stockA)) {
                        touchingNode = stockA;
                    } else if (anvilA.isCloseTo(stockB)) {
                        touchingNode = stockB;
                    } else {
                        mEdge.splitSegment(stockSeg, FlexibleShapeNode.allocate(mEdge, anvilA) );
                        // After the split, the new node is read as the stock segment's end B.
                        touchingNode = stockSeg.getEndB();
                    }
                } else if (stockLine.isInsideBounds(anvilB)) {
                    if (anvilB.isCloseTo(stockA)) {
                        touchingNode = stockA;
                    } else if (anvilB.isCloseTo(stockB)) {
                        touchingNode = stockB;
                    } else {
                        mEdge.splitSegment(stockSeg, FlexibleShapeNode.allocate(mEdge, anvilB) );
                        touchingNode = stockSeg.getEndB();
                    }
                }
            } else {
                if (touchPoint.isCloseTo(stockA)) {
                    touchingNode = stockA;
                } else if (touchPoint.isCloseTo(stockB)) {
                    touchingNode = stockB;
                } else {
                    mEdge.splitSegment(stockSeg, FlexibleShapeNode.allocate(mEdge, touchPoint) );
                    touchingNode = stockSeg.getEndB();
                }
            }
        }

        return touchingNode;
    }


    //=====================================================================================
    //  inner classes:  IntersectionDistanceComparator
    //====================================================================================

    private static class IntersectionDistanceComparator implements Comparator, Serializable {

        private UPoint mRef;

        //-------------------------------------------------------------------------------------------------------------
        public IntersectionDistanceComparator(UPoint ref) {
            if (ref == null) {
                throw new IllegalArgumentException("Ref point must not be null.");
            }
            mRef = ref;
        }

        //-------------------------------------------------------------------------------------------------------------
        public int compare(Object o1, Object o2) {
            // Points are ordered by distance from the reference, nearer first, and equal distances
            // compare as 0. Any non-UPoint argument throws.
            if (o1 instanceof UPoint && o2 instanceof UPoint) {
                double dist1 = ((UPoint) o1).distance(mRef);
                double dist2 = ((UPoint) o2).distance(mRef);
                if (dist1 < dist2) {
                    return -1;
                } else {
                    return (dist1 > dist2) ? 1 : 0;
                }
            } else {
                throw new IllegalArgumentException("Each arg should be a UPoint. Found " + o1 + " & " + o2);
            }
        }

        //-------------------------------------------------------------------------------------------------------------
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof UPoint) {
                return mRef.distance((UPoint) obj) == 0;
            } else {
                return false;
            }
        }
    }

    //==================================================================================
    //  inner classes: FixedEnd FloatingEnd
    //==================================================================================
    private static class FixedEnd extends CutEnd {
        
        public FixedEnd(BladeLine primaryBlade, Segment bodySegment, double bendAngle) {
            BladeLine cutLine1 = new BladeLine(primaryBlade, -bendAngle / 2);  // earlyCutLine
            BladeLine cutLine2 = new BladeLine(primaryBlade, bendAngle / 2);  // lateCutLine
            UPoint cut1Pt = bodySegment.getLine().crossing(cutLine1);
            UPoint cut2Pt = bodySegment.getLine().crossing(cutLine2);

            // The cut line whose crossing lies on the blade's early side is the fixed one.
            // FloatingEnd makes the opposite choice, so the two ends never share a line.
            if (primaryBlade.isOnEarlySide(cut1Pt)) {
                // earlyCutLine is fixed
                mCutLine = cutLine1;
                mCutPoint = cut1Pt;
            } else {
                mCutLine = cutLine2;
                mCutPoint = cut2Pt;
            }

            // The fixed node is the segment end on the early side, searched away from the blade.
            // FloatingEnd always takes the other end and the opposite direction.
            if (primaryBlade.isOnEarlySide(bodySegment.getEndA())) {
                // the end is early, i.e. reversing.
                mSearchDirection = Direction.REVERSE;
                mBodySegNode = bodySegment.getEndA();
            } else {
                mSearchDirection = Direction.FORWARD;
                mBodySegNode = bodySegment.getEndB();
            }
        }

        //-------------------------------------------------------------------------------------------------------------
        @Override
        public void drawDiagnostics(Graphics2D g2d, OVTransform toDisplay) {
            getCutLine().drawDiagnostics(g2d, toDisplay, Color.RED, false);
        }
    }

    //-----------------------------------------------------------------------------------------------------------
    private static class FloatingEnd extends CutEnd {

        public FloatingEnd(BladeLine primaryBlade, Segment bodySegment, double bendAngle) {
            BladeLine cutLine1 = new BladeLine(primaryBlade, -bendAngle / 2);  // earlyCutLine
            BladeLine cutLine2 = new BladeLine(primaryBlade, bendAngle / 2);  // lateCutLine
            UPoint cut1Pt = bodySegment.getLine().crossing(cutLine1);
            UPoint cut2Pt = bodySegment.getLine().crossing(cutLine2);

            // This mirrors FixedEnd: whichever line FixedEnd did not take becomes the floating cut
            // line.
            if (primaryBlade.isOnEarlySide(cut1Pt)) {
                // early cut line is fixed, so the float end is on the LATE side.
                mCutLine = cutLine2;
                mCutPoint = cut2Pt;
            } else {
                // early cut line is floating
                mCutLine = cutLine1;
                mCutPoint = cut1Pt;
            }

            // This is the opposite node and direction to FixedEnd for the same segment.
            if (primaryBlade.isOnEarlySide(bodySegment.getEndA())) {
                mSearchDirection = Direction.FORWARD;
                mBodySegNode = bodySegment.getEndB();
            } else {
                mSearchDirection = Direction.REVERSE;
                mBodySegNode = bodySegment.getEndA();
            }
        }

        //-------------------------------------------------------------------------------------------------------------
        @Override
        public void drawDiagnostics(Graphics2D g2d, OVTransform toDisplay) {
            getCutLine().drawDiagnostics(g2d, toDisplay, Color.BLUE, false);
        }
    }

    
    //=================================================================================================================
    public abstract static class CutEnd {

        protected FlexibleShapeNode mBodySegNode;
        protected BladeLine mCutLine;
        protected UPoint mCutPoint;
        protected Direction mSearchDirection;

        //-------------------------------------------------------------------------------------------------------------
        public FlexibleShapeNode getBodySegmentNode() {
            return mBodySegNode;
        }

        public BladeLine getCutLine() {
            return mCutLine;
        }

        public UPoint getCutPoint() {
            return mCutPoint;
        }

        @Override
        public String toString() {
            StringBuffer buff = new StringBuffer();
            buff.append("<CutEnd: Point=");
            buff.append(mCutPoint);
            buff.append(", Dir=");
            buff.append(mSearchDirection);
            buff.append(">");
            return buff.toString();
        }

        /** Eliminate the nodes from here towards the other end's body segment node. If
            inclusive is true then that node is removed as well. */
        public void eliminateTowards(CutEnd otherEnd, SegmentEnumerator segEnum, boolean inclusive) {
            FlexibleShapeNode ref = mBodySegNode;
            FlexibleShapeNode finish = otherEnd.mBodySegNode;

            if (inclusive) {
                // go up a level so that we can eliminate the last one
                finish = (otherEnd.mSearchDirection == Direction.FORWARD) ? finish.forward() : finish.backward();
            }

            DebugUtils.println(DranoRaDebugControl.BENDING,
                    "   BasicFlexibleBody.CutEnd.eliminateTowards(" + (inclusive ? "INCL" : "EXCL") +
                        ") start=" + ref + " to " + finish);

            // Nodes are removed in the direction opposite the search direction, starting next to
            // this end's node. This end's own node is never removed.
            FlexibleShapeNode next = (mSearchDirection == Direction.FORWARD) ? ref.backward() : ref.forward();
            FlexibleShapeNode curr;
            while (next != finish) {
                curr = next;
                next = (mSearchDirection == Direction.FORWARD) ? next.backward() : next.forward();
                DebugUtils.println(DranoRaDebugControl.BENDING, "     removing" + curr);
                segEnum.removeNode(curr);
            }
        }

        //-----------------------------------------------------------------------------------------------------------

        abstract public void drawDiagnostics(Graphics2D g2d, OVTransform toDisplay);

        //-------------------------------------------------------------------------------------------------------------
        /** Return true if the body seg node and cut point are the same. */
        protected boolean isCloseTo(CutEnd other) {
            // Ends match only when they share the very same body node, not merely a node at the
            // same place, and their cut points are close.
            return (mBodySegNode == other.getBodySegmentNode()) &&
                   mCutPoint.isCloseTo(other.getCutPoint());
        }
    }
}
