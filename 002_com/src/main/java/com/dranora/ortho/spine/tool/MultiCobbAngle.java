package com.dranora.ortho.spine.tool;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.display.api.DrawingModel;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AbstractLabelFigure;
import com.dranora.ortho.figure.AbstractMeterFigure;
import com.dranora.ortho.figure.CobbAngleFigure;
import com.dranora.ortho.figure.CobbLineFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.FigureList;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.overlay.AbstractMultiAngleTool;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.overlay.incremental.BasicIncrementalCreationManager;
import com.dranora.ortho.overlay.incremental.IncrementalCreationManager;

import java.awt.Shape;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.lang.ref.WeakReference;

/**
 * A chain of end bars, each described by three consecutive handles; each pair of neighbouring bars
 * yields one Cobb angle figure.
 */
public class MultiCobbAngle extends AbstractMultiAngleTool {
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.spine.tool.ResBundle");
    /**
     * Creation needs at least two nodes, since one end bar alone gives no angle.
     */
    private static final int MIN_NODE_COUNT = 2;
    protected static final int LEFT_H = 0; // Left bottom corner of cobb
    protected static final int RIGHT_H = 1; // Right bottom corner of cobb
    protected static final int ROOT_H = 2; // Mid point between cobb's bottom corners
    /**
     * Node n owns handles 3n, 3n+1 and 3n+2 (left, right, root), so 9 handles make 3 nodes.
     */
    private static final int HANDLES_PER_JOINT = 3;
    /**
     * Each new end bar has its left and right ends this far from its root on either side, in
     * millimetres when calibrated and in display pixels otherwise.
     */
    private static final int DEFAULT_WIDTH_MM = 20;
    /**
     * End-bar length goes through mmToUsr, so it is in user units, unlike the width, which goes
     * through mmToPix.
     */
    private static final int DEFAULT_ENDBAR_MM = 10;
    private static final int DEFAULT_WIDTH_PX = 40;
    private static final int DEFAULT_ENDBAR_PX = 20;
    /**
     * One node per handle triple; rebuildFigures replaces the array whenever the triple count
     * changes.
     */
    private MultiAngleNode[] mNodes;
    /**
     * Set by startBodyDrag and read by moveMe; it is empty when the press hit no segment.
     */
    private transient MultiAngleNode[] mDraggingNodes;
    /**
     * Weak, so this tool does not keep the creation manager alive.
     */
    private transient WeakReference<BasicIncrementalCreationManager> tCreationManager;

    public MultiCobbAngle(DrawingModel model, DPoint start, DPoint end,
            String toolTip) {
        super(model, start, end);
        init();
    }

    public MultiCobbAngle(DrawingModel model, UPoint start, UPoint end,
            String toolTip) {
        super(model, start, end);
        init();
    }

    public MultiCobbAngle() {
    }

    protected boolean updateAnnotation() {
        String multiAngleKey = "multi_cobb_angle";
        return updateAnnotation(mResBundle, multiAngleKey);
    }

    /**
     * Is this tool creatable by dragging out the end handle?
     */
    public boolean isDragCreatable() {
        return false;
    }

    public void dispose() {
        if (mNodes != null) {
            for (int figN = 0; figN < mNodes.length; figN++) {
                // Only nodes after the first carry a meter, so both the node and its meter may be
                // null.
                AbstractLabelFigure meter = (mNodes[figN] == null) ? null
                        : mNodes[figN].getMeter();
                if (meter != null) {
                    meter.dispose();
                }
            }
            mNodes = null;
        }
        super.dispose();
    }

    public void moveCreatedNode(boolean shiftDown, boolean rightButton, DPoint hitPoint) {
        // place the left and right anchor points either side of the root to form
        // a sensibly sized initial cobb angle
        int baseH = mHandles.length - HANDLES_PER_JOINT;
        // The last triple is the node being placed.
        DPoint root = mHandles[baseH + ROOT_H].getDisplayPoint();
        // When the root and hit point nearly coincide there is no usable axis, so the bar keeps
        // its current position.
        if (!root.isCloseTo(hitPoint)) {
            double defaultPxSize = DEFAULT_WIDTH_PX;
            double axis = root.angle(hitPoint);
            if (!getDrawingModel().getScaling().isUncalibrated()) {
                defaultPxSize = getDrawingModel().getScaling().mmToPix(
                        DEFAULT_WIDTH_MM);
            }
            // The two ends lie perpendicular to the root-to-hit axis, one on each side at equal
            // distance, so the root stays at their midpoint.
            mHandles[baseH + LEFT_H].setDisplayPoint(root.polarPoint(
                    axis + (Math.PI / 2d), defaultPxSize));
            mHandles[baseH + RIGHT_H].setDisplayPoint(root.polarPoint(
                    axis - (Math.PI / 2d), defaultPxSize));
            // Figures are rebuilt both inside setDerived and again after update.
            setDerived();
            update(null, null);
            rebuildFigures();
        }
    }

    /**
     * Create a new computation node at the given hit location by creating the
     * required number of handles.
     * 
     * @param nodeNum number of the node (0 origin).
     * @return true if a node was added.
     */
    public boolean createNode(int nodeNum, DPoint hitPoint) {
        if (nodeNum == 0) {
            Handle root = new Handle(getDrawingModel(), hitPoint);
            root.setDisplayStyle(Handle.PERISCOPE_STYLE);
        } else {
            Handle left = new Handle(getDrawingModel());
            Handle right = new Handle(getDrawingModel());
            Handle root = new Handle(getDrawingModel(), hitPoint);
            addHandle(left, mHandles.length - 1);
            addHandle(right, mHandles.length - 1);
            addHandle(root, mHandles.length - 1);

            // place the left and right anchor points either side of the hit point
            // to form a sensibly sized initial cobb angle
            int baseH = mHandles.length - HANDLES_PER_JOINT;
            // Base of the previous triple; the new bar's axis runs from that triple's root to the
            // hit point.
            int prevH = baseH - HANDLES_PER_JOINT;
            DPoint prevRoot = mHandles[prevH + ROOT_H].getDisplayPoint();
            if (!prevRoot.isCloseTo(hitPoint)) {
                double defaultPxSize = DEFAULT_WIDTH_PX;
                double axis = prevRoot.angle(hitPoint);
                if (!getDrawingModel().getScaling().isUncalibrated()) {
                    defaultPxSize = getDrawingModel().getScaling().mmToPix(DEFAULT_WIDTH_MM);
                }
                left.setDisplayPoint(hitPoint.polarPoint(axis + (Math.PI / 2d),
                        defaultPxSize));
                right.setDisplayPoint(hitPoint.polarPoint(axis - (Math.PI / 2d),
                        defaultPxSize));
            }
            setDerived();
            update(null, null);
        }
        return true;
    }

    /**
     * Begin creating a handle, positioning the initial handles at the
     * indicated location.
     * 
     * @param shiftDown is the shift key down?
     * @param hitX The x coordinate of the hit point.
     * @param hitY The y coordinate of the hit point.
     */
    public void startCreate(boolean shiftDown, int hitX, int hitY) {
        super.startCreate(shiftDown, hitX, hitY, getEndHandleID());
        // All three first handles start on the press point; setDerived later moves the root to the
        // left/right midpoint.
        mHandles[0].setDisplayPoint(hitX, hitY);
        mHandles[1].setDisplayPoint(hitX, hitY);
        mHandles[2].setDisplayPoint(hitX, hitY);
    }

    /**
     * Continue to drag out a new handle.
     * 
     * @param shiftDown is the shift key down?
     * @param dragX The updated x coordinate.
     * @param dragY The updated y coordinate.
     */
    public void continueCreate(boolean shiftDown, int dragX, int dragY) {
        super.continueCreate(shiftDown, dragX, dragY);
        if (mDragState == 3) {
            setDerived();
        }
    }

    /**
     * Begin to drag from a point not on the handles.
     * 
     * @param shiftDown is the shift key down?
     * @param rightButton did the user hit the right button?
     * @param hitX The x coordinate of the hit point.
     * @param hitY The y coordinate of the hit point.
     */
    public void startBodyDrag(boolean shiftDown, boolean rightButton,
            int hitX, int hitY) {
        super.startBodyDrag(shiftDown, rightButton, hitX, hitY);
        // A hit inside a node's end bar drags that bar alone; a hit on the strip between two roots
        // drags both bars around it.
        MultiAngleNode node = findHitSegment(new DPoint(hitX, hitY));
        if (node == null) {
            mDraggingNodes = new MultiAngleNode[] {};
            setMoveSegment(-1, -1); // Invalidate movement
        } else if (node.getNodeBounds(mHandles).contains(hitX, hitY)) {
            mDraggingNodes = new MultiAngleNode[] { node };
        } else {
            // Hit the segment between two end bars
            int baseH = node.getBaseHandleIndex();
            int prevH = baseH - HANDLES_PER_JOINT;
            if (prevH >= 0) {
                mDraggingNodes = new MultiAngleNode[] {
                        mNodes[prevH / HANDLES_PER_JOINT], node };
            }
        }
    }

    /**
     * Update handle positions during tool move
     * 
     * @param dX the amount to move the object in x
     * @param dY the amount to move the object in y
     */
    public void moveMe(int dX, int dY) {
        // Roots are not moved here; setDerived puts each back at the midpoint of its moved bar.
        // With an empty array nothing moves.
        if (mDraggingNodes.length == 1) {
            int baseH = mDraggingNodes[0].getBaseHandleIndex();
            positionHandle(baseH + LEFT_H, dX, dY);
            positionHandle(baseH + RIGHT_H, dX, dY);
        } else if (mDraggingNodes.length == 2) {
            // Moving both bars by the same offset keeps the angle between them unchanged.
            int prevH = mDraggingNodes[0].getBaseHandleIndex();
            int baseH = mDraggingNodes[1].getBaseHandleIndex();

            // Expand
            positionHandle(prevH + LEFT_H, dX, dY);
            positionHandle(prevH + RIGHT_H, dX, dY);

            // Expand
            positionHandle(baseH + LEFT_H, dX, dY);
            positionHandle(baseH + RIGHT_H, dX, dY);
        }
    }

    protected IncrementalCreationManager createCreationManager() {
        BasicIncrementalCreationManager creationManager = new BasicIncrementalCreationManager(
                this,
                BasicIncrementalCreationManager.TerminationCondition.END_HANDLE,
                MIN_NODE_COUNT);
        // Remembered so restoreToAction can mark this same manager as started.
        tCreationManager = new WeakReference<BasicIncrementalCreationManager>(
                creationManager);
        return creationManager;
    }

    public void restoreToAction(Object view) {
        super.restoreToAction(view);
        BasicIncrementalCreationManager creationManager = tCreationManager
                .get();
        creationManager.setStarted();
    }

    /**
     * Set any derived data on the handles.
     */
    protected void setDerived() {
        // Runs first so that mNodes matches the current handle count before each node indexes into
        // mHandles.
        rebuildFigures();
        if (mNodes != null) {
            double barLen = DEFAULT_ENDBAR_PX;
            if (!getDrawingModel().getScaling().isUncalibrated()) {
                barLen = getDrawingModel().getScaling().mmToUsr(
                        DEFAULT_ENDBAR_MM);
            }
            for (int n = 0; n < mNodes.length; n++) {
                mNodes[n].setDerived(mHandles, barLen);
            }
        }
    }

    /**
     * Rebuild any required figures
     */
    protected void rebuildFigures() {
        int neededNodes = mHandles.length / HANDLES_PER_JOINT;
        // Figures are recreated only when the node count changes; plain handle moves keep the
        // existing figures.
        if (mNodes == null || neededNodes != mNodes.length) {
            removeAllFigures();
            mNodes = new CobbNode[neededNodes];
            double barLen = DEFAULT_ENDBAR_PX;
            if (!getDrawingModel().getScaling().isUncalibrated()) {
                barLen = getDrawingModel().getScaling().mmToUsr(
                        DEFAULT_ENDBAR_MM);
            }
            for (int nodeN = 0; nodeN < neededNodes; nodeN++) {
                // Only the first node shows its previous bar; every created node shows its own
                // bar, because the loop runs only when neededNodes is at least 1.
                boolean prevVis = (nodeN == 0);
                boolean thisVis = (neededNodes >= 1);
                CobbNode curr = new CobbNode(nodeN
                        * HANDLES_PER_JOINT, barLen, prevVis, thisVis);
                curr.addFigures(mFigureList, mHandles, getMeterActionListener());
                mNodes[nodeN] = curr;
            }
        }
    }

    /**
     * Can a new computation node be added at the given location?. A node cannot
     * be added if the point hits one of the end handles.
     * 
     * @param hitPoint the location in display coordinates to check.
     * @return true if an node can be inserted at the point.
     */
    public boolean canAddNodeAt(DPoint hitPoint) {
        MultiAngleNode node = findHitSegment(hitPoint); // Get segment
        // A hit on an end bar counts as hitting a handle, so only the strip between bars accepts a
        // new node.
        boolean hasHitEnd = (node == null) ? false : node.getNodeBounds(
                mHandles).contains((int) hitPoint.x, (int) hitPoint.y);
        return node != null && !hasHitEnd;
    }

    /**
     * Can all the handles that define a node be deleted together?
     * 
     * @param nodeNum number of the computation node to test.
     * @return true if the node can be deleted.
     */
    public boolean canDelNode(int nodeNum) {
        // Only a root handle allows deleting the whole node
        return (nodeNum + 1) % HANDLES_PER_JOINT == 0;
    }

    /**
     * Return the actual number of computation nodes.
     */
    public int getNodeCount() {
        // Based on active handles, so a partly created triple is not counted; for example, 7
        // active handles give 2 nodes.
        return getActiveHandleCount() / HANDLES_PER_JOINT;
    }

    /**
     * Delete the node owning the given handle.
     * 
     * @param handle index of a handle of the node to delete.
     * @return true if the node was deleted
     */
    public boolean deleteNode(int handle) {
        boolean nodeDeleted = false;
        // Moves the index to the left handle (base) of its triple: root 3k+2 drops by 2 and right
        // 3k+1 drops by 1. For example, 7 becomes 6.
        if ((handle + 1) % HANDLES_PER_JOINT == 0) {
            handle -= 2; // Root
        } else if (handle % HANDLES_PER_JOINT != 0
                && (handle - 1) % HANDLES_PER_JOINT == 0) {
            handle -= 1; // Right
        }
        // The same index is deleted three times, which relies on each deletion shifting later
        // handles down, so left, right and root go in turn.
        deleteHandle(handle);
        deleteHandle(handle);
        deleteHandle(handle);
        nodeDeleted = true;
        if (nodeDeleted) {
            setDerived();
            update(null, null);
        }
        return nodeDeleted;
    }

    /**
     * Add a cobb angle at the given point. Replaces the current segment with
     * two new segments
     * 
     * @param hitPoint location to add a new node at.
     * @return true if a node was added.
     */
    public boolean addNode(DPoint hitPoint) {
        boolean nodeAdded = false;
        MultiAngleNode node = findHitSegment(hitPoint);
        if (node != null) {
            boolean hasHitEnd = node.getNodeBounds(mHandles).contains((int) hitPoint.x,
                    (int) hitPoint.y);
            if (!hasHitEnd) {
                // This is the root of the node before the hit segment, e.g. 2 for a strip running
                // from handle 2 to handle 5.
                int endPrecedingSegment = node.precedingSegmentLastHandleIndex();
                Handle root = new Handle(getDrawingModel(), hitPoint);
                // Base of that triple plus ROOT_H, which is the same index as endPrecedingSegment.
                DPoint prevRoot = mHandles[endPrecedingSegment
                        - HANDLES_PER_JOINT + 1 + ROOT_H].getDisplayPoint();
                // With no usable axis, nothing is inserted and the root handle created above is
                // dropped.
                if (!prevRoot.isCloseTo(hitPoint)) {
                    Handle left = new Handle(getDrawingModel());
                    Handle right = new Handle(getDrawingModel());
                    double defaultPxSize = DEFAULT_WIDTH_PX;
                    double axis = prevRoot.angle(hitPoint);
                    if (!getDrawingModel().getScaling().isUncalibrated()) {
                        defaultPxSize = getDrawingModel().getScaling().mmToPix(
                                DEFAULT_WIDTH_MM);
                    }
                    left.setDisplayPoint(hitPoint.polarPoint(axis
                            + (Math.PI / 2d), defaultPxSize));
                    right.setDisplayPoint(hitPoint.polarPoint(
                            axis - (Math.PI / 2d), defaultPxSize));
                    // Inserted as left, right, root at consecutive positions so the new triple
                    // keeps the LEFT_H/RIGHT_H/ROOT_H layout.
                    addHandle(left, endPrecedingSegment + LEFT_H);
                    addHandle(right, endPrecedingSegment + RIGHT_H);
                    addHandle(root, endPrecedingSegment + ROOT_H);
                    nodeAdded = true;
                }
            }
        }
        if (nodeAdded) {
            setDerived();
            update(null, null);
        }
        return nodeAdded;
    }

    protected int getHandlesPerJoint() {
        return HANDLES_PER_JOINT;
    }

    protected MultiAngleNode[] getNodes() {
        return mNodes;
    }

    protected int getEndHandleID() {
        // Root of the last triple; for 9 handles this is 8.
        return mHandles.length - HANDLES_PER_JOINT + ROOT_H;
    }

    /**
     * Position a handle based on the original mouse pressing positions
     * 
     * @param hIndex the index of the original mouse pressing position
     * @param dX the amount to move in x
     * @param dY the amount to move in y
     */
    private final void positionHandle(int hIndex, int dX, int dY) {
        // Offsets apply to the positions at press time, not the current ones, so repeated drag
        // events do not add up.
        DPoint origPos = mFirstHitPoints[hIndex];
        mHandles[hIndex].setDisplayPoint(origPos.x + dX, origPos.y + dY);
    }

    private void init() {
        // Initialize handles
        mHandles = new Handle[HANDLES_PER_JOINT];
        mHandles[LEFT_H] = new Handle(getDrawingModel());
        mHandles[RIGHT_H] = new Handle(getDrawingModel());
        mHandles[ROOT_H] = new Handle(getDrawingModel());

        // Make derived, creating figures
        setDerived();

        // Initialize visibility of cobb tools figures
        updateIndicatorRoots();
        rebuildFigures();

        // Holds a null referent rather than no reference, so the field itself is never null after
        // init.
        tCreationManager = new WeakReference<BasicIncrementalCreationManager>(
                null);
    }

    private static class CobbNode implements MultiAngleNode {
        protected int mBaseH;
        private SegmentHotRegion mHotRegion;
        private Figure mCobbFigure;
        private AbstractMeterFigure mLabel;

        private CobbNode(int baseH, double barLen, boolean showPrev,
                boolean showThis) {
            mBaseH = baseH;
            // The first node has no earlier bar, so it draws only its own line, and its hot region
            // collapses onto its own root.
            int prev = baseH - HANDLES_PER_JOINT;
            if (prev >= 0) {
                // Calculate cobb angle
                CobbAngleFigure cobbFigure = new CobbAngleFigure(prev + LEFT_H,
                        prev + RIGHT_H, baseH + LEFT_H, baseH + RIGHT_H,
                        barLen, showPrev, showThis);
                mLabel = cobbFigure;
                mCobbFigure = cobbFigure;
                // The strip runs from the previous root to this root; hits on it address the
                // segment between the two bars.
                mHotRegion = new SegmentHotRegion(prev + ROOT_H, baseH + ROOT_H);
            } else {
                // Draw initial cobb line
                mCobbFigure = new CobbLineFigure(mBaseH + LEFT_H, mBaseH + RIGHT_H, barLen);
                mHotRegion = new SegmentHotRegion(baseH + ROOT_H, baseH + ROOT_H);
            }
        }

        public void dispose() {
            DisposeUtils.dispose(new MTLDisposable[] { mCobbFigure });
            mCobbFigure = null;
            mHotRegion = null;
        }

        /**
         * Returns hot region Boundary (if any), and endbar bounds
         * 
         * @see com.dranora.ortho.spine.tool.MultiCobbAngle.CobbNode#getNodeBounds(Handle[])
         * @see com.dranora.ortho.spine.tool.MultiCobbAngle.SegmentHotRegion#getBounds(Handle[])
         */
        public Boundary getBounds(Handle[] h) {
            Boundary boundary = new Boundary();
            if (mHotRegion != null) {
                boundary.addShape(mHotRegion.getBounds(h));
            }
            boundary.addBoundary(getNodeBounds(h));
            return boundary;
        }

        /**
         * Returns bounds for the end-bar only.
         * 
         * @see com.dranora.ortho.overlay.AbstractMultiAngleTool.MultiAngleNode#getNodeBounds(Handle[])
         */
        public Boundary getNodeBounds(Handle[] h) {
            Boundary rtn = new Boundary();
            // The stroked end-bar line is the hit area that separates "on a bar" from "on a
            // segment".
            final Line2D endBar = new Line2D.Double(
                    h[mBaseH + LEFT_H].getDisplayPoint(),
                    h[mBaseH + RIGHT_H].getDisplayPoint());
            Shape endBarBounds = DisplayListItem.STROKE_FACTORY
                    .createStrokedShape(endBar);
            rtn.addShape(endBarBounds);
            return rtn;
        }

        public void addFigures(FigureList figList, Handle[] handles,
                ActionListener meterAction) {
            if (mCobbFigure != null) {
                figList.addFigure(mCobbFigure);
            }
        }

        public int getBaseHandleIndex() {
            return mBaseH;
        }

        public int getFirstHandleIndex() {
            return mHotRegion.mStartHandle;
        }

        public int getLastHandleIndex() {
            return mHotRegion.mEndHandle;
        }

        public int precedingSegmentLastHandleIndex() {
            return mHotRegion.precedingSegmentEnd();
        }

        public AbstractMeterFigure getMeter() {
            return mLabel;
        }

        public void removeFigures(FigureList figList) {
            if (mCobbFigure != null) {
                figList.removeFigure(mCobbFigure);
            }
        }

        public void setDerived(Handle[] handles, double barLen) {
            // Get the user points of the end bar
            UPoint left = handles[mBaseH + LEFT_H].getUserPoint();
            UPoint right = handles[mBaseH + RIGHT_H].getUserPoint();
            // Position the midpoint
            UPoint mid = left.midPoint(right);
            // The root is stored in user coordinates as the bar midpoint, so it follows any move
            // of either end.
            handles[mBaseH + ROOT_H].setUserPoint(mid);
        }
    }

    protected int getArchiveKey() {
        return TOOL_MULTI_COBB_ANGLE_ARC;
    }

    private static class SegmentHotRegion {
        private int mStartHandle;
        private int mEndHandle;

        public SegmentHotRegion(int startHandle, int endHandle) {
            mStartHandle = startHandle;
            mEndHandle = endHandle;
        }

        /**
         * Return the region strip including the two handles, or just the
         * handles if startHandle == endhandle
         */
        public Shape getBounds(Handle[] handles) {
            GeneralPath path = new GeneralPath();
            DPoint start = handles[mStartHandle].getDisplayPoint();
            DPoint end = handles[mEndHandle].getDisplayPoint();
            path.moveTo((float) start.x, (float) start.y);
            path.lineTo((float) end.x, (float) end.y);
            return DisplayListItem.STROKE_FACTORY.createStrokedShape(path);
        }

        public int precedingSegmentEnd() {
            // For start 5: 5 - 2 = 3, then 3 + 2 = 5, giving the start handle back, which is the
            // preceding node's root.
            int prevBase = mStartHandle - (HANDLES_PER_JOINT - 1);
            return prevBase + HANDLES_PER_JOINT - 1;
        }
    }
}
