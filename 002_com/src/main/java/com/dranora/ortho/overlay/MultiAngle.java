package com.dranora.ortho.overlay;

import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingModel;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.types.BooleanPropertyType;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AbstractLabelFigure;
import com.dranora.ortho.figure.AbstractMeterFigure;
import com.dranora.ortho.figure.AngleMeterFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.FigureList;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.overlay.incremental.BasicIncrementalCreationManager;
import com.dranora.ortho.overlay.incremental.IncrementalCreationManager;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

/**
 * Polyline tool that measures the angle at each inner vertex. Handles are laid out as start, then
 * one pair per joint (visible root, hidden ext), then end, so the count stays even: 4 for one
 * joint, 6 for two.
 */
public class MultiAngle
    extends AbstractMultiAngleTool
{
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.overlay.ResBundle");

    private static final int MIN_NODE_COUNT = 3;

    protected static final int START_H = 0;
    protected static final int MID_H = 1;
    protected static final int EXT_H = 2;
    protected static final int END_H = 3;

    private static final int HANDLES_PER_JOINT = 2;

    /**
     * One node per segment, handle count / 2 in all; only joint nodes carry a meter and a guide,
     * the final segment's node has neither.
     */
    private MultiAngleNode[] mNodes;

    /**
     * Handle indices resolved in startCreate for the creation drag; they stay -1 until it has run.
     */
    private transient int mStart = -1;
    private transient int mMid = -1;
    private transient int mExt = -1;

    //  method:     constructor
    /**
     *  Constructor.
     */
    public MultiAngle(DrawingModel model, DPoint start, DPoint end, String toolTip)
    {
        super(model, start, end);

        // 1 start + 2 per joint + 1 end gives 4 handles for the single initial joint.
        mHandles = new Handle[1+getHandlesPerJoint()+1];
        mHandles[START_H] = new Handle(model, start);
        mHandles[MID_H] = new Handle(model);
        mHandles[EXT_H] = new Handle(model);
        mHandles[END_H] = new Handle(model, end);

        init();
    } // end constructor

    //  method:     constructor
    /**
     *  Constructor.
     */
    public MultiAngle(DrawingModel model, UPoint start, UPoint end, String toolTip)
    {
        super(model, start, end);

        mHandles = new Handle[1+getHandlesPerJoint()+1];
        mHandles[START_H] = new Handle(model, start);
        mHandles[MID_H] = new Handle(model);
        mHandles[EXT_H] = new Handle(model);
        mHandles[END_H] = new Handle(model, end);

        init();
    } // end constructor

    /**
     *  Serialization constructor.
     */
    public MultiAngle()
    {
    } // end serialization constructor

    //  method:     canAddNodeAt
    /**
     *  Returns whether the tool can have an additional node added to it at
     *  the provided hit point.
     */
    public boolean canAddNodeAt(DPoint hitPoint)
    {
        boolean success = false;
        MultiAngleNode node = findHitSegment(hitPoint);
        if (node != null)
            success = true;
        return success;
    } // end canAddNodeAt

    //  method:     canDelNode
    /**
     *  Returns whether the tool can have the node at the provided node
     *  number deleted.
     */
    public boolean canDelNode(int nodeNum)
    {
        return true;
    } // end canDelNode

    //  method:     getNodeCount
    /**
     *  This method returns the node count for this tool.
     */
    public int getNodeCount()
    {
        return getActiveHandleCount();
    } // end getNodeCount

    //  method:     updateAnnotation
    /**
     *  Update the tool annotation, based on its physical characteristics.
     */
    protected boolean updateAnnotation()
    {
        // Without properties the plain key is used; otherwise the key follows INCLUDED_ANGLE so
        // the annotation names the angle actually measured.
        String multiAngleKey = "multi_angle";
        ItemProperties toolProperties = getProperties();
        if (toolProperties != null) {
            if (BooleanPropertyType.getValue(toolProperties,
                                             ToolProperties.INCLUDED_ANGLE)) {
                multiAngleKey = "multi_angle_inc";
            } else {
                multiAngleKey = "multi_angle_exc";
            }
        }
        return updateAnnotation(mResBundle, multiAngleKey);
    } // end updateAnnotation

    //  method:     isDragCreatable
    /**
     *  Indicates whether the tool is creatable by single click and drag action.
     */
    public boolean isDragCreatable()
    {
        return false;
    }

    //  method:     restoreObjectArchiveData
    /**
     *  Allows an object to read its object specific data.
     */
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
        throws OptionalDataException, ClassNotFoundException, IOException
    {
        switch (restore.getClassID()) {
        // Data under this class ID is read past and discarded; every other ID goes to the
        // superclass.
        case MULTI_ANGLE_FORMAT_ARC :
            restore.skipKnownObject();
            break;
        default :
            super.restoreObjectArchiveData(restore);
            break;
        }
    } // end restoreObjectArchiveData

    //  method:     dispose
    /**
     * Handles any cleanup required by the object after it is no longer
     * needed.
     */
    public void dispose()
    {
        if (mNodes != null)
        {
            for (int figN = 0; figN < mNodes.length; figN+=1)
            {
                AbstractLabelFigure meter = mNodes[figN].getMeter();
                DisposeUtils.dispose(meter);
            }

            mNodes = null;
        }

        super.dispose();
    } // end dispose

    //  method:     createNode
    /**
     *  Creates a tool hit node
     *
     *  @param nodeNum      the handle number
     *  @param hitPoint     the hit point in screen coordinates
     *  @return             false if the node creation was unacceptable and
     *                      should be rejected
     */
    public boolean createNode(int nodeNum, DPoint hitPoint)
    {
        // START_H changes no handle here, but derived handles and figures are still refreshed
        // below.
        if (nodeNum != START_H)
        {
            // Uses mMid from startCreate, which stays -1 until creation has started there.
            if (nodeNum == MID_H)
            {
                // the mid handle and the last handle both follow the hit point
                mHandles[mMid].setDisplayPoint(hitPoint);
                mHandles[mHandles.length - 1].setDisplayPoint(hitPoint);
            }
            else if (nodeNum == EXT_H)
            {
                mHandles[mHandles.length - 1].setDisplayPoint(hitPoint);
            }
            else
            {
                // A later node appends a joint: a hidden ext and a new end go in after the current
                // last handle, keeping the handle count even. The new end starts with the root
                // style; rebuildFigures gives the last handle STANDARD_STYLE.
                Handle end = new Handle(getDrawingModel(), hitPoint);
                end.setDisplayStyle(Handle.PERISCOPE_STYLE);

                Handle ext = new Handle(getDrawingModel());
                ext.setVisible(false);

                int endPrecedingSegment = mHandles.length - 1;
                addHandle(ext, endPrecedingSegment);
                addHandle(end, endPrecedingSegment + 1);
            }
        }

        setDerived();
        update(null, null);

        return true;
    } // end createNode

    //  method:     startCreate
    /**
     *  Starts creation.
     *
     *  @param shiftDown    whether the shift key is held down
     */
    public void startCreate(boolean shiftDown, int hitX, int hitY)
    {
        // todo: replace hard coded namings with constants
        super.startCreate(shiftDown, hitX, hitY, getEndHandleID());

        // Reset so a new creation does not reuse indices from an earlier one.
        mStart = -1;
        mMid = -1;
        mExt = -1;
        // The handles other than the dragged one are taken in array order as start, mid and ext;
        // with four handles and END_H dragged this gives 0, 1 and 2.
        for (int i = 0; i < mHandles.length; i+=1) {
            if (i != mDragHandleIndex) {
                if (mStart == -1) {
                    mStart = i;
                } else if (mMid == -1) {
                    mMid = i;
                } else {
                    mExt = i;
                }
            }
        }
        // All three collapse onto the drag point, so the tool starts as a single point.
        UPoint drag = mHandles[mDragHandleIndex].getUserPoint();
        mHandles[mStart].setUserPoint(drag);
        mHandles[mMid].setUserPoint(drag);
        mHandles[mExt].setUserPoint(drag);
    } // end startCreate

    public void continueCreate(boolean shiftDown, int hitX, int hitY)
    {
        super.continueCreate(shiftDown, hitX, hitY);
        // In drag state 3 the mid handle goes half-way along start to end, turned 0.1 rad off that
        // line so the three points are not collinear. Example: start (0,0), end (10,0) puts mid 5
        // away at 0.1 rad, about (4.98, 0.50).
        if (mDragState == 3)
        {
            UPoint start = mHandles[mStart].getUserPoint();
            UPoint end = mHandles[mDragHandleIndex].getUserPoint();

            double dist = Geometry.distance(start, end);
            double ang = Geometry.angle(start, end);
            UPoint mid = Geometry.getPolarPoint(start, ang + 0.1, dist/2);

            mHandles[mMid].setUserPoint(mid);
            setDerived();
        }
    } // end continueCreate

    //  method:     startBodyDrag
    /**
     *  Starts a body drag
     *
     *  @param shiftDown        whether the shift key is held down
     *  @param right            the right-button flag
     *  @param hitX             the hit x location in screen coordinates
     *  @param hitY             the hit y location in screen coordinates
     */
    public void startBodyDrag(boolean shiftDown, boolean right, int hitX, int hitY)
    {
        super.startBodyDrag(shiftDown, right, hitX, hitY);

        // A body drag on a segment moves only that segment's two handles; -1, -1 when no segment
        // is hit.
        MultiAngleNode node = findHitSegment(new DPoint(hitX, hitY));
        if (node == null)
        {
            setMoveSegment(-1, -1);
        }
        else
        {
            setMoveSegment(node.getFirstHandleIndex(), node.getLastHandleIndex());
        }
    } // end startBodyDrag

    protected IncrementalCreationManager createCreationManager()
    {
        // Creation ends when the end handle is placed and needs at least MIN_NODE_COUNT (3) nodes,
        // enough for one angle.
        return new BasicIncrementalCreationManager(this, BasicIncrementalCreationManager.TerminationCondition.END_HANDLE,
                                                   MIN_NODE_COUNT);
    }

    //  method:     setDerived
    /**
     *  Sets handle position states not influenced by user manipulation.
     */
    protected void setDerived()
    {
        // Walks the roots at 1, 3, 5, ...; each root's ext is put 0.1 user units beyond it along
        // the incoming segment, which starts at START_H for the first root and at the previous
        // root otherwise. Example: start (0,0), root (2,0) gives ext (2.1,0).
        for (int indx = 1; indx < mHandles.length - 1; indx+=getHandlesPerJoint())
        {
            int startI = indx == 1 ? 0 : indx - 2;
            int rootI = indx;
            int extI = indx + 1;

            UPoint start = mHandles[startI].getUserPoint();
            UPoint root = mHandles[rootI].getUserPoint();
            // Coincident points have no direction, so the ext keeps its previous position.
            if (start.distance(root) > 0.0)
            {
                double ang = Geometry.angle(start, root);
                UPoint extPoint = Geometry.getPolarPoint(root, ang, 0.1);
                mHandles[extI].setUserPoint(extPoint);
            }
        }
    } // end setDerived

    //  method:     rebuildFigures
    /**
     *  Rebuilds the tool's figure items.
     */
    protected void rebuildFigures()
    {
        removeAllFigures();

        // Handle count / 2 equals joints + 1, the number of segments; 6 handles give 3 nodes.
        int neededFigs = mHandles.length /getHandlesPerJoint(); 
        mNodes = new AngleNode[neededFigs];

        ItemProperties toolProperties = getProperties();
        mHandles[START_H].setDisplayStyle(Handle.STANDARD_STYLE);
        // One node per joint: segment from the previous root (or start) to this root, with the
        // meter at the root measuring toward the next root or the end, endI = handleN + 2. For
        // handleN = 3: src 1, root 3, ext 4, end 5.
        for (int handleN = 1; handleN < mHandles.length-1; handleN+=getHandlesPerJoint())
        {
            int figN = (handleN-1) / getHandlesPerJoint();
            int srcI = handleN == 1 ? 0 : handleN - 2;
            int rootI = handleN;
            int extI = handleN + 1;
            int endI = handleN + 2;

            AngleNode curr = new AngleNode(srcI, rootI, endI, extI, toolProperties);
            mNodes[figN] = curr;

            curr.getMeter().updateValue(mHandles);
            curr.getMeter().addActionListener(getMeterActionListener());

            mFigureList.addFigure(curr.mGuide);
            mFigureList.addFigure(curr.mLine);
            mFigureList.addFigure(curr.getMeter());

            mHandles[handleN].setDisplayStyle(Handle.PERISCOPE_STYLE);
        }

        // The final segment runs from the last root (length - 3) to the end handle; -1 for end and
        // ext leaves it without meter or guide.
        int lastSrcI = mHandles.length - 3;
        int lastRootI = mHandles.length - 1;

        mHandles[lastRootI].setDisplayStyle(Handle.STANDARD_STYLE);
        AngleNode last = new AngleNode(lastSrcI, lastRootI, -1, -1, toolProperties);
        mNodes[mNodes.length - 1] = last;

        mFigureList.addFigure(last.mLine);
    } // end rebuildFigures

    //  method:     getArchiveKey
    /**
     *	Returns an archive key.  The key is an identifier which is saved
     *	with archive data.  It is initially used to identify the archive
     *	index used for restore.
     *
     * @return      the archive key
     */
    protected int getArchiveKey()
    {
        // Saved with archive data to pick the restore index, so existing archives depend on this
        // value staying fixed.
        return TOOL_MULTI_ANGLE_ARC;
    } // end getArchiveKey

    //  method:     addNode
    /**
     *  Adds a node to the tool
     *
     *  @param hitPoint     the hit point
     */
    public boolean addNode(DPoint hitPoint)
    {
        boolean nodesAdded = false;
        MultiAngleNode node = findHitSegment(hitPoint);

        if (node != null)
        {
            // For the first segment this is START_H, otherwise the hidden ext paired with the
            // segment's start root; the new root and its ext go in together there, so roots and
            // exts stay paired.
            int endPrecedingSegment = node.precedingSegmentLastHandleIndex();

            Handle root = new Handle(getDrawingModel(), hitPoint);
            root.setDisplayStyle(Handle.PERISCOPE_STYLE);

            addHandle(root, endPrecedingSegment + 0);
            Handle ext = new Handle(getDrawingModel());
            ext.setVisible(false);
            addHandle(ext, endPrecedingSegment + 1);
            nodesAdded = true;
        }

        if (nodesAdded)
        {
            // Derived handles and figures are refreshed only when handles were added.
            setDerived();
            update(null, null);
        }

        return nodesAdded;
    } // end addNode

    /**
     * Every index step in this class uses this value, so an override changes the whole handle
     * layout.
     */
    protected int getHandlesPerJoint()
    {
        return HANDLES_PER_JOINT;
    }

    protected MultiAngleNode[] getNodes()
    {
        return mNodes;
    }

    protected int getEndHandleID()
    {
        return END_H;
    }

    private void init()
    {
        // The ext is a derived direction point and stays hidden, while the mid handle is drawn as
        // a root. setDerived runs before rebuildFigures because the meters read handle positions
        // when built.
        mHandles[EXT_H].setVisible(false);
        mHandles[MID_H].setDisplayStyle(Handle.PERISCOPE_STYLE);
        setDerived();
        updateIndicatorRoots();
        rebuildFigures();
    } // end init

    /**
     * Figures for one segment: the line from src to root and its hot region, plus, for a joint, an
     * angle meter at the root and a guide line from root to ext.
     */
    private static class AngleNode
        implements MultiAngleNode
    {
        protected LineFigure mGuide;
        protected LineFigure mLine;

        private AngleMeterFigure mMeter;
        private SegmentHotRegion mHotRegion;

        private AngleNode(int srcH, int rootH, int endH, int extH, ItemProperties toolProperties)
        {
            mLine = new LineFigure(srcH, rootH);
            mHotRegion = new SegmentHotRegion(srcH, rootH);

            // Callers pass -1 for the final segment, which gets only its line and hot region.
            if (endH > 0 && extH > 0)
            {
                // With no properties the excluded angle is used.
                boolean includedAngles = toolProperties != null;
                if (includedAngles)
                {
                    includedAngles = BooleanPropertyType.getValue(toolProperties, ToolProperties.INCLUDED_ANGLE);
                }

                if (includedAngles)
                {
                    // Included angle: between the next segment and the segment back to src.
                    mMeter = new AngleMeterFigure(endH, rootH, srcH);
                    mGuide = new LineFigure(rootH, extH);
                    mGuide.setStrokeTransparency(0.0f);
                }
                else
                {
                    // Excluded angle: between the next segment and the extension of the incoming
                    // one, the turn at the joint.
                    mMeter = new AngleMeterFigure(endH, rootH, extH);
                    mGuide = new LineFigure(rootH, extH);
                    mGuide.setStyle(Figure.DASHED_STYLE);
                }
            }
        }

        public void dispose()
        {
            DisposeUtils.dispose(mGuide, mMeter, mLine);
            mGuide = null;
            mMeter = null;
            mLine = null;
            mHotRegion = null;
        }

        public Boundary getBounds(Handle[] handles)
        {
            Boundary boundary = new Boundary();
            boundary.addShape(mHotRegion.getBounds(handles));
            if (mGuide != null)
            {
                boundary.addBoundary(mGuide.getBounds(handles));
            }
            boundary.addBoundary(mLine.getBounds(handles));
            if (mMeter != null)
            {
                boundary.addShape(mMeter.getLabelBounds());
            }
            
            return boundary;
        }

        /**
         * Same as getLastHandleIndex: the segment's root.
         */
        public int getBaseHandleIndex()
        {
            return mHotRegion.mEndHandle;
        }

        public int getFirstHandleIndex()
        {
            return mHotRegion.mStartHandle;
        }

        public int getLastHandleIndex()
        {
            return mHotRegion.mEndHandle;
        }

        public int precedingSegmentLastHandleIndex()
        {
            return mHotRegion.precedingSegmentEnd();
        }

        public AbstractMeterFigure getMeter()
        {
            return mMeter;
        }

        public void removeFigures(FigureList figList)
        {
            AbstractMeterFigure meter = getMeter();
            // Guide and meter are created together, so the meter check covers both.
            if (meter != null)
            {
                figList.removeFigure(mGuide);
                figList.removeFigure(meter);
            }

            figList.removeFigure(mLine);
        }

        /**
         * Left empty; ext positions are set by MultiAngle.setDerived.
         */
        public void setDerived(Handle[] handles, double barLen)
        {
        }

        public Boundary getNodeBounds(Handle[] handles)
        {
            return new Boundary();
        }

        public boolean allowsAddition()
        {
            return true;
        }
    }

    /**
     * Clickable region of one segment, built in display coordinates.
     */
    private static class SegmentHotRegion
    {
        private int mStartHandle;
        private int mEndHandle;

        public SegmentHotRegion(int startHandle, int endHandle)
        {
            mStartHandle = startHandle;
            mEndHandle = endHandle;
        }

        public Shape getBounds(Handle[] handles)
        {
            GeneralPath path = new GeneralPath();

            DPoint start = handles[mStartHandle].getDisplayPoint();
            DPoint end = handles[mEndHandle].getDisplayPoint();
            path.moveTo((float)start.x, (float)start.y);
            path.lineTo((float)end.x, (float)end.y);

            // Stroked so the region has width around the segment.
            return DisplayListItem.STROKE_FACTORY.createStrokedShape(path);
        }

        public int precedingSegmentEnd()
        {
            // START_H for the first segment, otherwise the ext handle paired with the start root
            // (start + 1); addNode inserts the new pair there.
            return mStartHandle == START_H ? START_H : mStartHandle + 1;
        }
    }
} // end class MultiAngle
