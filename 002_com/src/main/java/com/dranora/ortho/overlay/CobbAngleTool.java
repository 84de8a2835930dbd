/*
 * Places and edits a Cobb angle overlay made of four handles that form two lines, A and B, each
 * with a reference and a rotation end, and drawn by a CobbAngleFigure that also computes the angle
 * between them. While the tool is being created, the handle being placed moves the figure through
 * its creation stages, and the other three handles are laid out around it so that both lines show
 * from the start. When the tool is dragged as a body, updateBounds first builds the hit areas.
 * startBodyDrag then picks line A, line B or the joiner line from those areas, and
 * continueBodyDrag moves only the handles of that part. All figure state is transient, so
 * restoreToAction rebuilds it after an archive restore.
 */
package com.dranora.ortho.overlay;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Displayable;
import com.dranora.display.api.DrawingModel;
import com.dranora.gui.propertiesdialog.types.BooleanPropertyType;
import com.dranora.gui.propertiesdialog.types.StringPropertyType;
import com.dranora.ortho.figure.CobbAngleFigure;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.overlay.incremental.FixedIncrementalCreationManager;
import com.dranora.ortho.overlay.incremental.IncrementalCreationManager;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;

import java.awt.Shape;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Observable;

public class CobbAngleTool extends AbstractTool implements MeterActionListener {
    /**
     * Indices into mHandles: lines A and B each use a reference handle followed by a rotation
     * handle, so A is 0..1 and B is 2..3.
     */
    public static final int LINE_A_REF = 0;
    public static final int LINE_A_ROT = 1;
    public static final int LINE_B_REF = 2;
    public static final int LINE_B_ROT = 3;
    public static final int HANDLE_COUNT = 4;
    /**
     * Which part of the figure a body drag moves; the value is chosen in startBodyDrag and read in
     * continueBodyDrag.
     */
    private static final int NO_DRAG = 0;
    private static final int LINE_A_DRAG = 1;
    private static final int LINE_B_DRAG = 2;
    private static final int LABEL_LINE_DRAG = 3;

    /**
     * Passed to every CobbAngleFigure this tool creates.
     */
    private static final double BAR_LENGTH = 30.;

    protected transient CobbAngleFigure mCobbFigure;

    /**
     * Handle indices chosen by startCreate; -1 means none has been assigned yet.
     */
    private transient int mCreationAnchor = -1;
    private transient int mCreationFloater1 = -1;
    private transient int mCreationFloater2 = -1;

    /**
     * Hit areas for each line and for the joiner line, rebuilt on each updateBounds call;
     * startBodyDrag reads them and needs updateBounds to have run first.
     */
    private transient Boundary mLineABounds;
    private transient Boundary mLineBBounds;
    private transient Shape mLabelLineBounds;
    private transient int mDraggingComponent;
    /**
     * Offset in display coordinates from the grabbed part's reference handle to the point where
     * the drag started.
     */
    private transient DPoint mRefVect;

    public CobbAngleTool(DrawingModel model, DPoint refA, DPoint rotA, DPoint refB, DPoint rotB) { this(model, refA, rotA, refB, rotB, null); }

    /**
     * The handle order here must match the index constants, because the figure is built from those
     * same indices.
     */
    public CobbAngleTool(DrawingModel model, DPoint refA, DPoint rotA, DPoint refB, DPoint rotB, String toolTip) {
        super(model);
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        mHandles = new Handle[HANDLE_COUNT]; // ref A, rot A, ref B, rot B
        mHandles[LINE_A_REF] = new Handle(model, refA);
        mHandles[LINE_A_ROT] = new Handle(model, rotA);
        mHandles[LINE_B_REF] = new Handle(model, refB);
        mHandles[LINE_B_ROT] = new Handle(model, rotB);

        mCobbFigure = new CobbAngleFigure(LINE_A_REF, LINE_A_ROT, LINE_B_REF, LINE_B_ROT, BAR_LENGTH);
        mFigureList.addFigure(mCobbFigure);
    }

    public CobbAngleTool(DrawingModel model, UPoint refA, UPoint rotA, UPoint refB, UPoint rotB) { this(model, refA, rotA, refB, rotB, null); }

    public CobbAngleTool(DrawingModel model, UPoint refA, UPoint rotA, UPoint refB, UPoint rotB, String toolTip) {
        super(model);
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        mHandles = new Handle[HANDLE_COUNT]; // ref A, rot A, ref B, rot B
        mHandles[LINE_A_REF] = new Handle(model, refA);
        mHandles[LINE_A_ROT] = new Handle(model, rotA);
        mHandles[LINE_B_REF] = new Handle(model, refB);
        mHandles[LINE_B_ROT] = new Handle(model, rotB);

        mCobbFigure = new CobbAngleFigure(LINE_A_REF, LINE_A_ROT, LINE_B_REF, LINE_B_ROT, BAR_LENGTH);
        mFigureList.addFigure(mCobbFigure);
    }

    /**
     * Only sets properties, so handles and mCobbFigure stay unset here; restoreToAction creates
     * the figure.
     */
    public CobbAngleTool() {
        setProperties(new ToolProperties());
    }

    @Override
    public void moveNode(int nodeNum, DPoint newPos) {
        super.moveNode(nodeNum, newPos);

        // The stage follows the index of the moved node: 0, 1 and 2 map to STAGE_0..STAGE_2, and
        // index 3 or any higher value maps to COMPLETE.
        switch (nodeNum) {
        case LINE_A_REF:
            mCobbFigure.setIncrementalCreationStage(CobbAngleFigure.CreationStage.STAGE_0);
            break;
        case LINE_A_ROT:
            mCobbFigure.setIncrementalCreationStage(CobbAngleFigure.CreationStage.STAGE_1);
            break;
        case LINE_B_REF:
            mCobbFigure.setIncrementalCreationStage(CobbAngleFigure.CreationStage.STAGE_2);
            break;
        default:
            mCobbFigure.setIncrementalCreationStage(CobbAngleFigure.CreationStage.COMPLETE);
            break;
        }
    }

    @Override
    public void finishIncrementalCreation() {
        mCobbFigure.setIncrementalCreationStage(CobbAngleFigure.CreationStage.COMPLETE);
    }

    @Override
    public void updateFromProperties(Observable o, Object arg) {
        super.updateFromProperties(o, arg);
        boolean showmeters = BooleanPropertyType.getValue(getProperties(), ToolProperties.SHOW_METERS);

        // setChanged is called only when the SHOW_METERS value differs from what the figure
        // already shows, so repeated property updates with the same value do not mark the tool
        // changed.
        if (mCobbFigure.getMeasuresVisible() != showmeters) {
            mCobbFigure.setMeasuresVisible(showmeters);
            setChanged();
        }

        if (updateAnnotation()) {
            setChanged();
        }
    }

    @Override
    protected boolean updateAnnotation() {
        boolean changed = super.updateAnnotation();
        final String label = StringPropertyType.getValue(getProperties(), ToolProperties.LABEL);

        // The annotation is replaced only when a label is set, the figure has text, and the label
        // differs from the current annotation; otherwise changed keeps the superclass result.
        if (label != null && mCobbFigure.getText() != null && !mCobbFigure.getAnnotation().equals(label)) {
            mCobbFigure.setAnnotation(label, getView());
            changed = true;
        }
        return changed;
    }

    @Override
    public String getTooltip() {
        return StringPropertyType.getValue(getProperties(), ToolProperties.LABEL);
    }

    @Override
    protected int getArchiveKey() {
        return TOOL_COBB_ANGLE_ARC;
    }

    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException,
        IOException {
        switch (restore.getClassID()) {
        // The record is read past and dropped, so none of its data reaches the tool.
        case COBB_ANGLE_FORMAT_ARC: // skip this
            restore.skipKnownObject();
            break;

        default:
            super.restoreObjectArchiveData(restore);
            break;
        }
    }

    @Override
    public void restoreToAction(Object view) {
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        // The figure is transient and does not come back from the archive, so it is recreated and
        // registered before the superclass restore runs.
        mCobbFigure = new CobbAngleFigure(LINE_A_REF, LINE_A_ROT, LINE_B_REF, LINE_B_ROT, BAR_LENGTH);
        mFigureList.addFigure(mCobbFigure);

        super.restoreToAction(view);

        // Need to reset creation helpers for incremental creation
        mCreationAnchor = -1;
        mCreationFloater1 = -1;
        mCreationFloater2 = -1;

        // The measurement and annotation are recomputed from the restored handles and properties.
        updateMeasurements();
        updateAnnotation();
    }

    @Override
    public void updateMeasurements() {
        // The null check makes this call a no-op once dispose has cleared the figure.
        if (mCobbFigure != null) {
            mCobbFigure.updateValue(mHandles);
        }
    }

    @Override
    public double getMeasure() {
        // calculateAngle returns radians, so for example a result of PI/2 is reported as 90.
        return Math.toDegrees(mCobbFigure.calculateAngle(mHandles));
    }

    public void addActionListener(ActionListener listener) {
        // A null listener is replaced by this tool itself, since it implements
        // MeterActionListener.
        if (listener == null) {
            listener = this;
        }
        mCobbFigure.addActionListener(listener);
    }

    @Override
    public void dispose() {
        // The figure reference is cleared after disposal, so later calls that use it without a
        // null check must not run after dispose.
        DisposeUtils.dispose(new MTLDisposable[]{mCobbFigure});
        mCobbFigure = null;
        super.dispose();
    }

    public boolean hasActionListener() {
        return mCobbFigure.hasActionListener();
    }

    public Displayable.MeasureType getMeasureType() {
        return Displayable.MeasureType.ANGLE_MEASURE_TYPE;
    }

    // ----------------------------------------------------------------------------
    // START: incremental creation code

    @Override
    public void startCreate(boolean shiftDown, int hitX, int hitY) {
        super.startCreate(shiftDown, hitX, hitY);
        // These determine which handles act as anchor and floaters while the
        // dragged handle is being placed
        mCreationAnchor = -1;
        mCreationFloater1 = -1;
        mCreationFloater2 = -1;
        // Fills the free slots in index order from the handles other than the dragged one; for
        // example, dragging handle 1 gives anchor 0, floater1 2 and floater2 3, and dragging
        // handle 0 gives anchor 1 with floaters 2 and 3.
        for (int i = 0; i < HANDLE_COUNT; i++) {
            if (i != mDragHandleIndex) {
                if (mCreationAnchor == -1) {
                    mCreationAnchor = i;
                } else if (mCreationFloater1 == -1) {
                    mCreationFloater1 = i;
                } else {
                    mCreationFloater2 = i;
                }
            }
        }
    }

    @Override
    public void continueCreate(boolean shiftDown, int hitX, int hitY) {
        super.continueCreate(shiftDown, hitX, hitY);
        if (mDragState == 3) {
            UPoint anchor = mHandles[mCreationAnchor].getUserPoint();
            UPoint drag = mHandles[mDragHandleIndex].getUserPoint();
            UPoint mid = Geometry.midPoint(anchor, drag);
            // r is the length of the line from anchor to drag; at zero the direction is undefined,
            // so the floaters keep their current positions.
            double r = Geometry.distance(anchor, drag);
            if (r > 0) {
                double angle = Geometry.angle(anchor, drag);
                // Place the second line towards the vertical centre of the panel
                DDimension size = getDrawingModel().getDrawingPanelSize();
                double threshold = size.height / 2.0;
                // The offset direction is the line direction turned a quarter turn one way or the
                // other, chosen by comparing the anchor's display y with half the panel height.
                if (mHandles[mCreationAnchor].getDisplayPoint().y > threshold) {
                    angle += Math.PI / 2;
                } else {
                    angle -= Math.PI / 2;
                }
                // Do the rotation
                UPoint midfloatingLine = Geometry.getPolarPoint(mid, angle, r);
                UPoint p3 = Geometry.getPolarPoint(midfloatingLine, angle - Math.PI / 2, r / 2);
                UPoint p4 = Geometry.getPolarPoint(midfloatingLine, angle + Math.PI / 2, r / 2);

                mHandles[mCreationFloater1].setUserPoint(p3);
                mHandles[mCreationFloater2].setUserPoint(p4);
            }
        }
    }

    @Override
    protected IncrementalCreationManager createCreationManager() {
        // Creation places exactly HANDLE_COUNT handles.
        return new FixedIncrementalCreationManager(this, HANDLE_COUNT);
    }

    // END: incremental creation code
    // ----------------------------------------------------------------------------
    // START: drag code

    @Override
    protected Boundary updateBounds() {
        // The per-line boundaries are kept in fields as well as merged into the returned one, so
        // body drags can tell which line was hit.
        Boundary boundary = new Boundary();
        mLineABounds = new Boundary();
        mLineABounds.addShape(STROKE_FACTORY.createStrokedShape(mCobbFigure.makeLineAShape(mHandles)));
        mLineABounds.addShape(STROKE_FACTORY.createStrokedShape(mCobbFigure.makeLineABars(mHandles)));
        boundary.addBoundary(mLineABounds);

        mLineBBounds = new Boundary();
        mLineBBounds.addShape(STROKE_FACTORY.createStrokedShape(mCobbFigure.makeLineBShape(mHandles)));
        mLineBBounds.addShape(STROKE_FACTORY.createStrokedShape(mCobbFigure.makeLineBBars(mHandles)));
        boundary.addBoundary(mLineBBounds);

        // The joiner line between the two lines is the hit area that moves the whole figure.
        mLabelLineBounds = STROKE_FACTORY.createStrokedShape(mCobbFigure.makeJoinerShape(mHandles));
        boundary.addShape(mLabelLineBounds);

        return boundary;
    }

    @Override
    protected void startBodyDrag(boolean shiftDown, boolean specialDrag, int hitX, int hitY) {
        super.startBodyDrag(shiftDown, specialDrag, hitX, hitY);

        // Hits are tested in the order A, B, joiner, so a point inside both line areas selects
        // line A. The offset is taken from the reference handle of the line that will move; the
        // joiner uses line A's reference handle.
        if (mLineABounds.contains(hitX, hitY)) {
            mDraggingComponent = LINE_A_DRAG;
            DPoint pointA = mHandles[LINE_A_REF].getDisplayPoint();
            mRefVect.x = hitX - pointA.x;
            mRefVect.y = hitY - pointA.y;
        } else if (mLineBBounds.contains(hitX, hitY)) {
            mDraggingComponent = LINE_B_DRAG;
            DPoint pointB = mHandles[LINE_B_REF].getDisplayPoint();
            mRefVect.x = hitX - pointB.x;
            mRefVect.y = hitY - pointB.y;
        } else if (mLabelLineBounds.contains(hitX, hitY)) {
            mDraggingComponent = LABEL_LINE_DRAG;
            DPoint pointA = mHandles[LINE_A_REF].getDisplayPoint();
            mRefVect.x = hitX - pointA.x;
            mRefVect.y = hitY - pointA.y;
        } else {
            // No part was hit, so no component is chosen here and mDragState is set to 1.
            mDragState = 1;
        }
    }

    @Override
    protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY) {
        double relX;
        double relY;
        DPoint p;
        double dX;
        double dY;

        switch (mDraggingComponent) {

        case LINE_A_DRAG:
            // The delta is incremental, because the reference handle has already moved on earlier
            // events. For example, with the reference handle at (100,50) and the grab at (110,55),
            // mRefVect is (10,5); a hit at (115,60) gives rel (15,10) and a delta of (5,5), after
            // which the handle is at (105,55) and the offset is again (10,5).
            p = mHandles[LINE_A_REF].getDisplayPoint();
            relX = hitX - p.x;
            relY = hitY - p.y;
            dX = relX - mRefVect.x;
            dY = relY - mRefVect.y;
            moveLineA(dX, dY);
            break;

        case LINE_B_DRAG:
            p = mHandles[LINE_B_REF].getDisplayPoint();
            relX = hitX - p.x;
            relY = hitY - p.y;
            dX = relX - mRefVect.x;
            dY = relY - mRefVect.y;
            moveLineB(dX, dY);
            break;

        case LABEL_LINE_DRAG:
            p = mHandles[LINE_A_REF].getDisplayPoint();
            relX = hitX - p.x;
            relY = hitY - p.y;
            dX = relX - mRefVect.x;
            dY = relY - mRefVect.y;
            moveAll(dX, dY);
            break;

        default:
            break;
        }
    }

    /**
     * Shifts only handles LINE_A_REF..LINE_A_ROT in display coordinates, so line B stays where it
     * is.
     */
    private void moveLineA(double dX, double dY) {
        for (int i = LINE_A_REF; i <= LINE_A_ROT; i++) {
            DPoint p = mHandles[i].getDisplayPoint();
            mHandles[i].setDisplayPoint(p.x + dX, p.y + dY);
        }
    }

    /**
     * Shifts only handles LINE_B_REF..LINE_B_ROT.
     */
    private void moveLineB(double dX, double dY) {
        for (int i = LINE_B_REF; i <= LINE_B_ROT; i++) {
            DPoint p = mHandles[i].getDisplayPoint();
            mHandles[i].setDisplayPoint(p.x + dX, p.y + dY);
        }
    }

    /**
     * Shifts all four handles by the same delta, which keeps the measured angle unchanged.
     */
    private void moveAll(double dX, double dY) {
        for (int i = LINE_A_REF; i < HANDLE_COUNT; i++) {
            DPoint p = mHandles[i].getDisplayPoint();
            mHandles[i].setDisplayPoint(p.x + dX, p.y + dY);
        }
    }

    // END: drag code
    // ----------------------------------------------------------------------------
}
