/*
 * Measures a polyline and shows its summed length in a floating meter label placed between the
 * first and the last visible handle. Handle 0 is the hidden meter anchor, and every later handle i
 * (i ≥ 2) ends the segment that starts at handle i−1. Each segment gets a FigSet: a LineFigure for
 * drawing and a stroked hot region for hit tests. rebuildFigures keeps the FigSets in step with
 * the handle array. updateTotalLengthMeter (via setDerived) recomputes the sum and moves the
 * anchor, so callers that add, delete or move handles run both through update and setDerived.
 */
package com.dranora.ortho.overlay;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.display.api.Displayable;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.types.BooleanPropertyType;
import com.dranora.gui.propertiesdialog.types.StringPropertyType;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.LabelFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.MeterDisplay;
import com.dranora.ortho.figure.OVDisplay;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.overlay.incremental.BasicIncrementalCreationManager;
import com.dranora.ortho.overlay.incremental.IncrementalCreationManager;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;

import java.awt.Shape;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;
import java.util.Observable;

/**
 * TotalLength provides a line composed of one or more segments with a meter
 * that displays the total length. This is implemented as a polyline with a
 * floating meter (LabelFigure) added to it. The meter is tied to handle 0,
 * which is invisible and kept at the midpoint between the first and the last
 * segment handle. Handles 1 &amp; 2 are the first segment; handles 2-3 are the
 * second segment; etc.
 */
public class TotalLength extends AbstractTool implements MeterActionListener {
    /**
     * Supplies the meter tooltip text ("total_length_meter") and the text shown when the scale is
     * not in the calibrated state ("unscaled").
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle
        .getBundle("com.dranora.ortho.overlay.ResBundle");

    /**
     * canDelNode keeps at least this many visible handles, so at least one segment always remains.
     */
    private static final int MIN_NODE_COUNT = 2;
    /**
     * Segment n runs from handle n+1 to handle n+2, so index arithmetic below steps back by this
     * amount to reach a segment's start handle.
     */
    private static final int HANDLES_PER_JOINT = 1; // Neighboring handles per
                                                    // joint. 1 == conjoining
                                                    // point.
    private static final int ANGLE_LABEL = 0; // handle where the meter label
                                              // is displayed
    private static final int ROOT_H = HANDLES_PER_JOINT; // root handle for
                                                         // indicator line.
    private static final int INIT_HANDLE_COUNT = 2;

    private FigSet[] mFigs;
    private LabelFigure mTotalMeter;
    private LineFigure mTotalMeterLine;
    /**
     * Handle indices of the segment picked by startBodyDrag, or -1 when the press missed every
     * segment; not serialized.
     */
    private transient int mSegMoveStart;
    private transient int mSegMoveEnd;

    /** Creates a TotalLength. */
    public TotalLength(final DrawingModel m, final DPoint p1_u,
        final DPoint p2_u,
        @SuppressWarnings("unused") final String derivedMode) {
        super(m);
        // Starts with only the hidden anchor and the root, both at p1_u, so no segment exists
        // until createNode appends handles.
        mHandles = new Handle[INIT_HANDLE_COUNT];
        mHandles[ANGLE_LABEL] = new Handle(m, p1_u);
        // The meter handle is not shown:
        mHandles[ANGLE_LABEL].setVisible(false);
        mHandles[ROOT_H] = new Handle(m, p1_u);
        // Runs setDerived before the meter exists, so at this point only lengths are summed (zero
        // with two handles) and nothing is displayed; rebuildFigures then creates and lists the
        // meter.
        init();
    }

    public TotalLength() {
        super();
        setProperties(new ToolProperties());
        // Unlike rebuildFigures, this does not add the meter to mFigureList; restoreToAction adds
        // it after restoring.
        mTotalMeter = new LabelFigure(ANGLE_LABEL, new MeterDisplay("???"));
        mTotalMeter.setToolTipText(mResBundle.getString("total_length_meter"));
    }

    public void addActionListener(ActionListener l) {
        // A null listener makes the tool itself, as a MeterActionListener, receive the meter's
        // actions.
        if (l == null) {
            l = this;
        }
        mTotalMeter.addActionListener(l);
    }
    
    public boolean hasActionListener() {
        return mTotalMeter.hasActionListener();
    }

    public Displayable.MeasureType getMeasureType() {
        return Displayable.MeasureType.LINEAR_MEASURE_TYPE;
    }
    
    /** This tool does not support drag creation. */
    public boolean isDragCreatable() {
        return false;
    }

    public void update(final Observable anOb, final Object o) {
        // Figures are rebuilt before completeChange and super.update so that any handle count
        // change is reflected before observers are notified.
        updateIndicatorRoots();
        rebuildFigures();
        completeChange();
        super.update(anOb, o);
    }

    /** Update from the tool properties */
    public void updateFromProperties(final Observable anOb, final Object o) {
        super.updateFromProperties(anOb, o);
        final boolean showmeters = BooleanPropertyType.getValue(getProperties(),
            ToolProperties.SHOW_METERS);
        // Marks the tool changed only when the flag actually differs, which avoids needless
        // redraws.
        if (showmeters != mTotalMeter.getMeasuresVisible()) {
            mTotalMeter.setMeasuresVisible(showmeters);
            setChanged();
        }
        if (updateAnnotation()) {
            setChanged();
        }
    }

    protected boolean updateAnnotation() {
        boolean changed = super.updateAnnotation();
        final String label = StringPropertyType.getValue(getProperties(),
            ToolProperties.LABEL);
        // The label is copied only when there is a label, the meter already shows text, and its
        // annotation differs.
        if ((label != null) && (mTotalMeter.getText() != null)
            && !mTotalMeter.getAnnotation().equals(label)) {
            mTotalMeter.setAnnotation(label, getView());
            changed = true;
        }
        return changed;
    }

    public String getTooltip() {
        return StringPropertyType.getValue(getProperties(),
            ToolProperties.LABEL);
    }

    public void restoreToAction(final Object view) {
        updateIndicatorRoots();
        rebuildFigures();
        // Needed because a meter built by the no-arg constructor was never put into the figure
        // list, and rebuildFigures adds it only when it creates it.
        mFigureList.addFigure(mTotalMeter);
        super.restoreToAction(view);
        // Runs after super.restoreToAction so the meter text and anchor are computed from the
        // restored view.
        updateTotalLengthMeter();
        updateAnnotation();
    }
    
    public void dispose() {
        DisposeUtils.dispose(new MTLDisposable[]{mTotalMeter, mTotalMeterLine});
        mTotalMeter = null;
        mTotalMeterLine = null;
        // The FigSets are dropped without individual disposal; only the meter and its line are
        // disposed here.
        mFigs = null;
        super.dispose();
    }

    public boolean createNode(final int xnn, final DPoint hitPoint) {
        boolean nodeAdded;
        // Any node number above the anchor appends the hit point as a new end handle; the result
        // is true for every xnn.
        if (xnn > ANGLE_LABEL) {
            final Handle furthestNode = new Handle(getDrawingModel(), hitPoint);
            furthestNode.setDisplayStyle(Handle.STANDARD_STYLE);
            final int endPrecedingSegment = mHandles.length-1;
            addHandle(furthestNode, endPrecedingSegment);
            // update rebuilds FigSets for the new handle count before setDerived recomputes the
            // total.
            update(null, null);
            setDerived();
        }
        nodeAdded = true;
        return nodeAdded;
    }

    /**
     * Remembers the handles of the hit segment so that moveMe moves just
     * that segment.
     */
    public void startBodyDrag(final boolean constrain, final boolean duplicate,
        final int x, final int y) {
        super.startBodyDrag(constrain, duplicate, x, y);
        // The press point is used as display coordinates, as the hot regions are built from
        // display points.
        final FigureSet fig = findHitSegment(new DPoint(x, y));
        if (fig == null) {
            mSegMoveStart = -1;
            mSegMoveEnd = -1;
        }
        else {
            mSegMoveStart = fig.getFirstHandleIndex();
            mSegMoveEnd = fig.getLastHandleIndex();
        }
    }

    public void moveMe(final int dx, final int dy) {
        // Only the two end handles of the picked segment move, each from its position in
        // mFirstHitPoints; neighbouring segments share those handles and so stretch. When the
        // press missed every segment, nothing moves.
        if ((mSegMoveStart >= ANGLE_LABEL) && (mSegMoveEnd >= ANGLE_LABEL)) {
            mHandles[mSegMoveStart].setDisplayPoint(
                mFirstHitPoints[mSegMoveStart].x + dx,
                mFirstHitPoints[mSegMoveStart].y + dy);
            mHandles[mSegMoveEnd].setDisplayPoint(
                mFirstHitPoints[mSegMoveEnd].x + dx,
                mFirstHitPoints[mSegMoveEnd].y + dy);
            setDerived();
        }
    }

    /**
     * Returns the persistent type for this class.
     */
    protected int getArchiveKey() {
        return TOOL_TOTAL_LENGTH_ARC;
    };

    protected IncrementalCreationManager createCreationManager() {
        // Creation proceeds handle by handle and stops on the END_HANDLE condition, starting from
        // INIT_HANDLE_COUNT handles.
        return new BasicIncrementalCreationManager(this,
            BasicIncrementalCreationManager.TerminationCondition.END_HANDLE, INIT_HANDLE_COUNT);
    }

    public boolean canAddNodeAt(final DPoint hp) {
        final FigureSet fig = findHitSegment(hp);
        // A node may be inserted only on a point inside a segment's stroked hot region.
        return (fig != null);
    }

    /**
     * Set positions of derived points here ("derived points" are point
     * positions that are derived from other point positions)
     */
    protected void setDerived() {
        updateTotalLengthMeter();
    }

    private void updateTotalLengthMeter() {
        double totLen = 0;
        double rawLen = 0;
        // Sums each segment from handle indx−1 to indx. Example: mm points at handles 1, 2, 3 of
        // (0,0), (3,4), (3,10) give 5 + 6 = 11. The user-unit sum rawLen is kept in parallel for
        // MeterDisplay.
        for (int indx = ANGLE_LABEL + INIT_HANDLE_COUNT; indx < mHandles.length; indx++) {
            final UPoint startU = mHandles[indx - HANDLES_PER_JOINT].getUserPoint();
            final MPoint startM = mHandles[indx - HANDLES_PER_JOINT].getMmPoint();
            final UPoint endU = mHandles[indx].getUserPoint();
            final MPoint endM = mHandles[indx].getMmPoint();
            totLen += startM.distance(endM);
            rawLen += startU.distance(endU);
        }

        if (mTotalMeter != null) {
            final UPoint root = mHandles[ROOT_H].getUserPoint();
            final UPoint end = mHandles[mHandles.length - 1].getUserPoint();
            // Keeps the hidden anchor at the midpoint of the root and the last handle, e.g. (0,0)
            // and (3,10) put it at (1.5,5).
            mHandles[ANGLE_LABEL].setUserPoint(root.midPoint(end));
            final Scaling scale = getDrawingModel().getScaling();
            final int calibrated = scale.getCalibratedStatus();
            final String approx;
            if (scale.isUncalibrated()) {
                approx = Measurements.APPROX_DISPLAY;
            }
            else {
                approx = "";
            }
            String content = mResBundle.getString("unscaled");
            // Only calibrated status 3 shows a number; every other status keeps the "unscaled"
            // text. The approx prefix is non-empty only when the scaling reports uncalibrated.
            if (calibrated == 3) {
                content = approx + Measurements.formatValue(totLen, 1, true);
            }
            mTotalMeter.setText(content);
            final OVDisplay displayMeter = mTotalMeter.getDisplay();
            // A MeterDisplay receives both sums and the uncalibrated flag; other displays get only
            // the mm total.
            if (displayMeter instanceof MeterDisplay) {
                ((MeterDisplay)displayMeter).setValue(totLen, rawLen, 
                    scale.isUncalibrated(), getView());
            }
            else {
                mTotalMeter.setValue(totLen);
            }
        }
    }

    protected Boundary updateBounds() {
        final Boundary bounds = new Boundary(super.updateBounds());
        for (int figN = 0; figN < mFigs.length; figN++) {
            final FigSet curr = mFigs[figN];
            // Each segment adds its stroked outline, so the bounds include the line width around
            // every segment.
            bounds.addBoundary(curr.getBounds(mHandles));
        }
        // Bounds recalculation also refreshes the meter, keeping its anchor and text current after
        // any handle change.
        setDerived();
        return bounds;
    }

    protected void rebuildFigures() {
        if (mTotalMeter == null) {
            mTotalMeter = new LabelFigure(ANGLE_LABEL, new MeterDisplay(
                ""));
            mTotalMeter
                .setToolTipText(mResBundle.getString("total_length_meter"));
            mFigureList.addFigure(mTotalMeter);
        }
        // The old meter line and segment lines are removed and disposed before new ones are built,
        // so the figure list never holds stale figures for deleted handles.
        if (mTotalMeterLine != null) {
            mFigureList.removeFigure(mTotalMeterLine);
            mTotalMeterLine.dispose();
            mTotalMeterLine = null;
        }

        if (mFigs != null) {
            for (int figN = 0; figN < mFigs.length; figN++) {
                final FigSet curr = mFigs[figN];
                mFigureList.removeFigure(curr.mLine);
                curr.dispose();
            }
        }
        // One segment per handle past the first two: 4 handles give (4−2)/1 = 2 segments.
        int neededFigs = (mHandles.length - INIT_HANDLE_COUNT)/HANDLES_PER_JOINT;
        if (neededFigs > 0) {
            // The meter line spans from the root (handle 1) to the last handle; it exists only
            // when at least one segment exists.
            mTotalMeterLine = new LineFigure(ANGLE_LABEL + HANDLES_PER_JOINT,
                mHandles.length - HANDLES_PER_JOINT, INIT_HANDLE_COUNT);
            mFigureList.addFigure(mTotalMeterLine);
        }
        
        mFigs = new FigSet[neededFigs];

        final ItemProperties props = getProperties();
        // Set the style for the root handle, then for the rest:
        mHandles[ROOT_H].setDisplayStyle(Handle.STANDARD_STYLE);
        for (int handleN = INIT_HANDLE_COUNT; handleN < mHandles.length; handleN++) {
            // Example with 4 handles: handleN 2 gives segment 0 from handle 1 to 2, and handleN 3
            // gives segment 1 from 2 to 3.
            final int figN = (handleN - INIT_HANDLE_COUNT) / HANDLES_PER_JOINT;
            final int srcI = handleN - HANDLES_PER_JOINT;
            final int endI = handleN;
            final FigSet curr = new FigSet(srcI, endI, props);
            mFigs[figN] = curr;
            mFigureList.addFigure(curr.mLine);
            mHandles[handleN]
                .setDisplayStyle(Handle.STANDARD_STYLE);
        }
    }

    public boolean canDelNode(@SuppressWarnings("unused") final int nodeNum) {
        // The hidden meter handle is not counted.
        return (mHandles.length - 1 > MIN_NODE_COUNT);
    }

    public boolean deleteNode(final int hdlResult) {
        boolean nodeDeleted = false;
        nodeDeleted = deleteHandle(hdlResult);
        if (nodeDeleted) {
            // setDerived reads only handles, so it is valid before update rebuilds the FigSets for
            // the reduced count.
            setDerived();
            update(null, null);
        }
        return nodeDeleted;
    }

    public boolean addNode(final DPoint hp) {
        boolean nodeAdded = false;
        final FigureSet fig = findHitSegment(hp);
        if (fig != null) {
            final int toInsert = 0;
            final Handle newGuy = new Handle(getDrawingModel(), hp);
            newGuy.setColourAncestor(this);
            newGuy.setDisplayStyle(Handle.STANDARD_STYLE);
            // The hit segment's start handle index is passed as the insert position; toInsert adds
            // no offset.
            final int endPrecedingSegment = fig.precedingSegmentLastHandleIndex();
            addHandle(newGuy, endPrecedingSegment+toInsert);
            nodeAdded = true;
        }
        if (nodeAdded) {
            setDerived();
            update(null, null);
        }
        return nodeAdded;
    }

    /** Returns segment on which hp falls or null */
    protected FigureSet findHitSegment(final DPoint hp) {
        FigureSet fig = null;
        // Returns the first segment in index order whose stroked region contains the point
        // truncated to int, so where regions overlap the lower segment wins.
        for (int figN = 0; figN < mFigs.length; figN++) {
            if (mFigs[figN].getBounds(mHandles)
                .contains((int)hp.x, (int)hp.y)) {
                fig = mFigs[figN];
                break;
            }
        }
        return fig;
    }

    private void init() {
        setDerived();
        updateIndicatorRoots();
        rebuildFigures(); 
    }

    protected interface FigureSet {
        /**
         * Return the index of the segment's start handle.
         */
        int getFirstHandleIndex();

        /**
         * Return the index of the segment's end handle.
         */
        int getLastHandleIndex();

        /**
         * What handle would precede a new segment that is attached to this
         * existing segment?
         */
        int precedingSegmentLastHandleIndex();

        /**
         * Answer the bounds of my figure.
         * 
         * @param h Array of handles
         * @return the bounds of the figure
         */
        Boundary getBounds(Handle[] h);
    }

    private static class FigSet implements FigureSet {
        protected LineFigure mLine;
        private SegmentHotRegion mHotRegion;

        /**
         * props is accepted but not read; the line and the hot region share the same two handle
         * indices.
         */
        private FigSet(final int handle1, final int handle2, @SuppressWarnings("unused") final ItemProperties props) {
            mLine = new LineFigure(handle1, handle2);
            mHotRegion = new SegmentHotRegion(handle1, handle2);
        }

        public void dispose() {
            DisposeUtils.dispose(new MTLDisposable[]{mLine});
            mLine = null;
            mHotRegion = null;
        }

        public Boundary getBounds(final Handle[] h) {
            final Boundary boundary = new Boundary();
            boundary.addShape(mHotRegion.getBounds(h));
            return boundary;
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
    }

    private static class SegmentHotRegion {

        private int mStartHandle;
        private int mEndHandle;

        public SegmentHotRegion(final int startHandle, final int endHandle) {
            mStartHandle = startHandle;
            mEndHandle = endHandle;
        }

        public Shape getBounds(final Handle[] h) {
            final GeneralPath path = new GeneralPath();
            final DPoint start = h[mStartHandle].getDisplayPoint();
            final DPoint end = h[mEndHandle].getDisplayPoint();
            path.moveTo((float)start.x, (float)start.y);
            path.lineTo((float)end.x, (float)end.y);
            // A plain two-point path encloses no area, so contains() on it would fail; the stroked
            // outline gives the segment a width for hit tests.
            return DisplayListItem.STROKE_FACTORY.createStrokedShape(path);
        }

        public int precedingSegmentEnd() {
            // A new node on this segment is placed relative to its start handle.
            return mStartHandle;
        }
    }
}
