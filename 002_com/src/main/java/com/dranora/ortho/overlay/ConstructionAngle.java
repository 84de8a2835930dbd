/*
 * Places and edits a three-point angle overlay: two arm end handles meet at a crossing-point
 * handle, and an AngleFigure draws them with an optional bisector. The bisector setting comes from
 * the SHOW_BISECTOR property and is cached in a transient flag, so the figure is updated only when
 * the value changes. During creation the third handle follows the dragged one at a fixed 45-degree
 * offset. A body drag either translates the tool or, when started with the right button, rotates
 * both arms about the crossing point. Every rotation step is computed from the positions recorded
 * when the drag started.
 */
package com.dranora.ortho.overlay;

import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingModel;
import com.dranora.gui.propertiesdialog.types.BooleanPropertyType;
import com.dranora.ortho.figure.AngleFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.overlay.incremental.FixedIncrementalCreationManager;
import com.dranora.ortho.overlay.incremental.IncrementalCreationManager;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Observable;

public class ConstructionAngle extends AbstractTool {
    /**
     * Indices into mHandles; the crossing point is the vertex that both arms share.
     */
    public static final int POINT_1 = 0;
    public static final int CROSSING_POINT = 1;
    public static final int POINT_2 = 2;
    public static final int HANDLE_COUNT = 3;

    /**
     * Last bisector setting pushed to the figure, compared against the property value to detect a
     * change.
     */
    private transient boolean tShowBisector;

    /**
     * Chosen in startCreate from the handles not being dragged; -1 means unassigned.
     */
    private transient int mCreationAnchor = -1;
    private transient int mCreationFloater = -1;

    private transient AngleFigure mFig;
    /**
     * True between a right-button startBodyDrag and the end or clear of that drag.
     */
    private transient boolean mIsRotating = false;
    /**
     * Scratch point that rotateMe reuses for each angle calculation.
     */
    private transient DPoint mTmpD = new DPoint();

    public ConstructionAngle(DrawingModel model, DPoint p1, DPoint cross, DPoint p2) {
        super(model);
        mHandles = new Handle[HANDLE_COUNT];
        mHandles[POINT_1] = new Handle(model, p1);
        mHandles[CROSSING_POINT] = new Handle(model, cross);
        mHandles[POINT_2] = new Handle(model, p2);

        mFig = new AngleFigure(POINT_1, CROSSING_POINT, POINT_2);
        mFigureList.addFigure(mFig);
    }

    public ConstructionAngle(DrawingModel model, UPoint p1, UPoint cross, UPoint p2) {
        super(model);
        mHandles = new Handle[HANDLE_COUNT];
        mHandles[POINT_1] = new Handle(model, p1);
        mHandles[CROSSING_POINT] = new Handle(model, cross);
        mHandles[POINT_2] = new Handle(model, p2);

        mFig = new AngleFigure(POINT_1, CROSSING_POINT, POINT_2);
        mFigureList.addFigure(mFig);
    }

    /**
     * Only sets properties; mFig is created later by restoreToAction.
     */
    public ConstructionAngle() {
        setProperties(new ToolProperties());
    }

    @Override
    public void updateFromProperties(Observable o, Object arg) {
        super.updateFromProperties(o, arg);

        boolean bisector = BooleanPropertyType.getValue(getProperties(), ToolProperties.SHOW_BISECTOR);

        if (tShowBisector != bisector) {
            tShowBisector = bisector;
            mFig.showBisector(tShowBisector);
            setChanged();
        }
    }

    @Override
    protected int getArchiveKey() {
        return TOOL_CONSTRUCTION_ANGLE_ARC;
    }

    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException,
        IOException {
        switch (restore.getClassID()) {
        case CONSTR_ANG_BISECTOR_ARC:
            // restoreToAction later sets the flag again from the SHOW_BISECTOR property.
            tShowBisector = restore.readBoolean();
            break;

        default:
            super.restoreObjectArchiveData(restore);
            break;
        }
    }

    @Override
    public void restoreToAction(Object view) {
        // The figure is transient and is recreated before the superclass restore runs.
        mFig = new AngleFigure(POINT_1, CROSSING_POINT, POINT_2);
        mFigureList.addFigure(mFig);
        super.restoreToAction(view);

        // Need to reset creation helpers for incremental creation
        mCreationAnchor = -1;
        mCreationFloater = -1;

        tShowBisector = BooleanPropertyType.getValue(getProperties(), ToolProperties.SHOW_BISECTOR);
        mFig.showBisector(tShowBisector);
    }

    @Override
    public void startCreate(boolean shiftDown, int hitX, int hitY) {
        super.startCreate(shiftDown, hitX, hitY);
        // These determine which handles act as anchor and floater while the
        // dragged handle is being placed
        mCreationAnchor = -1;
        mCreationFloater = -1;
        // The first free index becomes the anchor and the second the floater; for example,
        // dragging index 2 gives anchor 0 and floater 1.
        for (int i = 0; i < HANDLE_COUNT; i++) {
            if (i != mDragHandleIndex) {
                if (mCreationAnchor == -1)
                    mCreationAnchor = i;
                else
                    mCreationFloater = i;
            }
        }
    }

    @Override
    public void continueCreate(boolean shiftDown, int hitX, int hitY) {
        super.continueCreate(shiftDown, hitX, hitY);
        if (mDragState == 3) {
            UPoint anchor = mHandles[mCreationAnchor].getUserPoint();
            UPoint drag = mHandles[mDragHandleIndex].getUserPoint();
            if (anchor.distance(drag) > 0) {
                ULine m = new ULine(anchor, drag);
                // The floater lies as far from the anchor as the dragged handle does, with its
                // direction turned 45 degrees, so a 20-unit anchor–drag line places the floater 20
                // units from the anchor at that line's angle plus PI/4.
                double angle = Math.toRadians(45) + m.getAngle();
                UPoint i = Geometry.getPolarPoint(anchor, angle, m.getLength());

                mHandles[mCreationFloater].setUserPoint(i);
            }
        }
    }

    @Override
    protected void startBodyDrag(boolean shiftDown, boolean rightButton, int hitX, int hitY) {
        super.startBodyDrag(shiftDown, rightButton, hitX, hitY);
        // The right button selects rotation, which draws a rotation marker from the hit to the
        // crossing point's position at drag start.
        mIsRotating = rightButton;
        if (mIsRotating) {
            mFig.setRotatePoints(hitX, hitY, mFirstHitPoints[CROSSING_POINT].x, mFirstHitPoints[CROSSING_POINT].y);
        }
    }

    @Override
    protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY) {
        // These are total offsets from the first hit, not per-event steps.
        int deltaX = hitX - mFirstHitX;
        int deltaY = hitY - mFirstHitY;

        if (mIsRotating) {
            mFig.setRotatePoints(hitX, hitY, mFirstHitPoints[CROSSING_POINT].x, mFirstHitPoints[CROSSING_POINT].y);
            rotateMe(hitX, hitY);
        } else {
            moveMe(deltaX, deltaY);
        }
    }

    @Override
    protected void endBodyDrag(boolean shiftDown) {
        // Removes the rotation marker only if one was set, then returns to translate mode for the
        // next drag.
        if (mIsRotating) {
            mFig.killRotatePoints();
        }
        mIsRotating = false;
    }

    @Override
    protected void clearBodyDrag(boolean shiftDown) {
        // Same cleanup as endBodyDrag, so a cancelled rotation leaves no marker behind.
        if (mIsRotating) {
            mFig.killRotatePoints();
        }
        mIsRotating = false;
    }

    @Override
    protected IncrementalCreationManager createCreationManager() {
        return new FixedIncrementalCreationManager(this, HANDLE_COUNT);
    }

    // Bounds cover both arms, the bisector if shown, and the rotation line while rotating
    @Override
    protected Boundary updateBounds() {
        DPoint p1 = mHandles[POINT_1].getDisplayPoint();
        DPoint cross = mHandles[CROSSING_POINT].getDisplayPoint();
        DPoint p2 = mHandles[POINT_2].getDisplayPoint();
        GeneralPath path = new GeneralPath();
        path.moveTo((float) p1.x, (float) p1.y);
        path.lineTo((float) cross.x, (float) cross.y);
        path.lineTo((float) p2.x, (float) p2.y);
        // Reads the property directly rather than the cached flag.
        if (BooleanPropertyType.getValue(getProperties(), ToolProperties.SHOW_BISECTOR)) {
            DPoint bisector = mFig.getBisectorPoint(p1, cross, p2);
            path.moveTo((float) cross.x, (float) cross.y);
            path.lineTo((float) bisector.x, (float) bisector.y);
        }
        // The rotation line is added only while a rotate point exists.
        if (mIsRotating) {
            DPoint rotatePoint = mFig.getRotatePoint();
            if (rotatePoint != null) {
                path.moveTo((float) cross.x, (float) cross.y);
                path.lineTo((float) rotatePoint.x, (float) rotatePoint.y);
            }
        }
        return new Boundary(STROKE_FACTORY.createStrokedShape(path));
    }

    protected void rotateMe(int hitX, int hitY) {
        // Works from the display positions recorded at drag start, so each event applies the whole
        // rotation again instead of adding to the previous one. For example, a hit angle that
        // moves from 0.5 to 0.8 rad gives a delta of 0.3; an arm that was at 1.0 rad with length
        // 40 is placed at 1.3 rad, still 40 away, while the crossing point stays where it was.
        DPoint center = mFirstHitPoints[CROSSING_POINT];

        mTmpD.x = hitX;
        mTmpD.y = hitY;
        double hitAng = Geometry.angle(center, mTmpD); // from center to click point

        mTmpD.x = mFirstHitX;
        mTmpD.y = mFirstHitY;
        double angDelta = hitAng - Geometry.angle(center, mTmpD);

        // rotate both arm end points around the crossing point
        double origAng = Geometry.angle(mFirstHitPoints[CROSSING_POINT], mFirstHitPoints[POINT_1]);
        double len = Geometry.distance(mFirstHitPoints[CROSSING_POINT], mFirstHitPoints[POINT_1]);
        mHandles[POINT_1].setDisplayPoint(Geometry.getPolarPoint(mFirstHitPoints[CROSSING_POINT], origAng + angDelta, len));

        origAng = Geometry.angle(mFirstHitPoints[CROSSING_POINT], mFirstHitPoints[POINT_2]);
        len = Geometry.distance(mFirstHitPoints[CROSSING_POINT], mFirstHitPoints[POINT_2]);
        mHandles[POINT_2].setDisplayPoint(Geometry.getPolarPoint(mFirstHitPoints[CROSSING_POINT], origAng + angDelta, len));
    }
}
