/*
 * Draws a guide line through two pelvic reference handles, extended across the drawing panel, plus
 * two short perpendicular markers. The markers sit where the left and right acetabular roof
 * handles project onto that line. setDerived computes the guide endpoints and the marker ends from
 * those four handles. updateBounds calls setDerived and caches one stroked hit shape per line, and
 * startBodyDrag uses these shapes to decide what a body drag moves: both pelvic handles, or a
 * single roof handle. Handle drags pass the four reference handles to the superclass
 * rotation-invariance helpers. adjustWidth and adjustHeight clamp only those four handles to the
 * image. The drag fields are transient and restoreToAction recreates them.
 */
package com.dranora.ortho.wizard;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.PostOpActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * Wizard for drawing Perkins lines on both hips.
 */
public class PerkinsLineWizard extends ProsthesisWizard {

    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.ResBundle");

    /**
     * The name of this wizard.
     */
    private static final String WIZARD_NAME = "Perkins_Line_Wizard";

    private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);

    /*
     * begin handle ordering
     */
    /**
     * Left pelvic reference point.
     */
    public static final int PELVIS_LEFT = 0;

    /**
     * Right pelvic reference point.
     */
    public static final int PELVIS_RIGHT = 1;

    /**
     * Left acetabular reference point.
     */
    public static final int ROOF_LEFT = 2;

    /**
     * Right acetabular reference point.
     */
    public static final int ROOF_RIGHT = 3;

    /**
     * Left draggable top.
     */
    public static final int TOP_LEFT = 4;

    /**
     * Left draggable bottom.
     */
    public static final int BOT_LEFT = 5;

    /**
     * Right draggable top.
     */
    public static final int TOP_RIGHT = 6;

    /**
     * Right draggable bottom.
     */
    public static final int BOT_RIGHT = 7;

    /* derives */
    /**
     * Left guide line end.
     */
    public static final int GUIDE_LINE_LEFT = 8;

    /**
     * Right guide line end.
     */
    public static final int GUIDE_LINE_RIGHT = 9;

    /**
     * Handle count.
     */
    public static final int HANDLE_COUNT = 10;

    /*
     * end handle ordering
     */

    /*
     * drag modes
     */
    private static final int NO_DRAG = 0;

    /**
     * Drag modes, tested in this order by startBodyDrag when hit shapes overlap.
     */
    private static final int TRANSISCHIAL_LINE_DRAG = 1;

    private static final int LEFT_LINE_DRAG = 2;

    private static final int RIGHT_LINE_DRAG = 3;

    /* tmp */
    private transient DPoint mRefVect;

    /**
     * Stroked hit shapes in display coordinates, rebuilt by each updateBounds call and read by
     * startBodyDrag.
     */
    private transient Shape mTrLineBounds;

    private transient Shape mLeftBounds;

    private transient Shape mRightBounds;

    private transient int mDraggingComponent;

    /**
     * Creates a new Perkins line wizard.
     */
    public PerkinsLineWizard(TemplatingView drawingModel, int number) {
        // Laterality is fixed to bilateral because one guide covers both hips.
        super(WIZARD_I18N_NAME, drawingModel, HANDLE_COUNT, number, MeasurementLaterality.BILATERAL);
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
    }

    /**
     * mRefVect stays null here until restoreToAction creates it.
     */
    public PerkinsLineWizard() { // Archival support
        super(WIZARD_I18N_NAME);
    }

    public String toString() {
        return WIZARD_NAME;
    }

    protected int getArchiveKey() {
        return WIZARD_PERKINS_LINE_ARC;
    }

    /**
     * Resets the drag state and re-registers the three figures before the superclass restore;
     * buildHandlesList is the only other caller of addFigures.
     */
    public void restoreToAction(Object drawingModel) { // Restore to an action
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        addFigures();
        super.restoreToAction(drawingModel);
    }

    @Override
    protected WorkflowStage[] getAppropriateWorkflowStages() {
        return new WorkflowStage[]{WorkflowStage.PLANNING, WorkflowStage.POSTOP};
    }

    @Override
    protected LifeStage[] getAppropriateLifeStages() {
        // Offered only for child and infant studies.
        return new LifeStage[]{LifeStage.CHILD, LifeStage.INFANT};
    }

    @Override
    protected BodyArea[] getAppropriateBodyArea() {
        return new BodyArea[]{ BodyArea.HIP, BodyArea.PELVIS};
    }

    @Override
    public Procedure[] getAppropriateProcedures() {
        return new Procedure[]{ PlanningActivity.PLANNING, PostOpActivity.ALL };
    }
    
    @Override
    public BodyAxis[] getAppropriateAxis() {
        return (BodyAxis.SAGITTAL.getSingletonArray());
    }

    @Override
    public MeasurementLaterality[] getAppropriateLaterality() {
        return MeasurementLaterality.BILATERAL.getSingletonArray();
    }

    public HelpContext getHelpContext() {
        return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS,
                HelpContextSectionID.PERKINSLINE);
    }

    /* no computables for this one */
    public void updateWizardMeasurements() {
    }

    /**
     * Build the handles, and add them to the handles vector so they will be drawn
     *
     * @param measuringLeft unused, the guide covers both sides
     */
    protected void buildHandlesList(boolean measuringLeft) {
        mHandles[PELVIS_LEFT] = new Handle(getDrawingModel(), "HipTransverseLineA");
        mHandles[PELVIS_RIGHT] = new Handle(getDrawingModel(), "HipTransverseLineB");
        /*
         * put them somewhere useful: 0.2 from each pelvic reference pt,
         * at 45 degs to the line
         */
        UPoint pelvisLeft = mHandles[PELVIS_LEFT].getUserPoint();
        UPoint pelvisRight = mHandles[PELVIS_RIGHT].getUserPoint();
        // Both roof handles start 0.2 from their pelvic point, at refAng + π/4 and refAng + 3π/4.
        // These two directions sit π/4 either side of the perpendicular refAng + π/2, so the
        // starting layout is mirror-symmetric about that perpendicular.
        double refAng = Geometry.angle(pelvisRight, pelvisLeft);
        UPoint refLeft = Geometry.getPolarPoint(pelvisLeft, refAng + (Math.PI / 4), 0.2);
        UPoint refRight = Geometry.getPolarPoint(pelvisRight, refAng + (3 * Math.PI / 4),  0.2);
        mHandles[ROOF_LEFT] = new Handle(getDrawingModel(), "AcetRoofLatLeft", refLeft);
        mHandles[ROOF_RIGHT] = new Handle(getDrawingModel(), "AcetRoofLatRight", refRight);
        /*
         * These are derived (invisible)
         */
        mHandles[GUIDE_LINE_LEFT] = new Handle(getDrawingModel());
        mHandles[GUIDE_LINE_RIGHT] = new Handle(getDrawingModel());
        mHandles[TOP_LEFT] = new Handle(getDrawingModel());
        mHandles[TOP_RIGHT] = new Handle(getDrawingModel());
        mHandles[BOT_LEFT] = new Handle(getDrawingModel());
        mHandles[BOT_RIGHT] = new Handle(getDrawingModel());
        mHandles[ROOF_LEFT].setDisplayStyle(Handle.PERISCOPE_STYLE);
        mHandles[ROOF_RIGHT].setDisplayStyle(Handle.PERISCOPE_STYLE);
        /*
         * now invisible except for pelvic and acetabular reference points
         */
        mHandles[GUIDE_LINE_LEFT].setVisible(false);
        mHandles[GUIDE_LINE_RIGHT].setVisible(false);
        mHandles[TOP_LEFT].setVisible(false);
        mHandles[TOP_RIGHT].setVisible(false);
        mHandles[BOT_LEFT].setVisible(false);
        mHandles[BOT_RIGHT].setVisible(false);
        addFigures();
        // Always visible
        enforceInitialVisibility(PELVIS_LEFT, ROOF_RIGHT);
    }

    private void addFigures() {
        // Guide line between the clipped endpoints, followed by the left and right markers, each
        // drawn from bottom to top.
        mFigureList.addFigure(new LineFigure(GUIDE_LINE_LEFT, GUIDE_LINE_RIGHT,
                ROOF_LEFT));
        mFigureList.addFigure(new LineFigure(BOT_LEFT, TOP_LEFT));
        mFigureList.addFigure(new LineFigure(BOT_RIGHT, TOP_RIGHT));
    }

    protected boolean isMeasurementsActive() {
        return true;
    }

    /**
     * Clips the reference handles only; the derived handles are allowed to move freely
     */
    protected double adjustWidth(URectangle userBounds, double minX, double maxX) {
        // Of the ten handles, only the four reference ones (indices 0..3) are clamped. An x at or
        // below 0.01 becomes 0.01, and an x at or above width − 0.02 becomes that limit; y is
        // kept. Example: with a width of 1.0, x = 0.995 becomes 0.98.
        double clipLo = 0.01;
        double clipHi = userBounds.getWidth() - 0.02;
        double newMin = maxX;
        double newMax = minX;
        for (int i = 0; i <= ROOF_RIGHT; i++) {
            UPoint curr = mHandles[i].getUserPoint();
            if (curr.x <= clipLo) {
                mHandles[i].setUserPoint(clipLo, curr.y);
                newMin = clipLo;
            } else if (curr.x < newMin) {
                newMin = curr.x;
            }
            if (curr.x >= clipHi) {
                mHandles[i].setUserPoint(clipHi, curr.y);
                newMax = clipHi;
            } else if (curr.x > newMax) {
                newMax = curr.x;
            }
        }
        return 0.0;
    }

    protected double adjustHeight(URectangle userBounds, double minY, double maxY) {
        // Same clamping as adjustWidth, on y: the range is 0.01 to height − 0.02, and x is kept.
        double clipLo = 0.01;
        double clipHi = userBounds.getHeight() - 0.02;
        double newMin = maxY;
        double newMax = minY;
        for (int i = 0; i <= ROOF_RIGHT; i++) {
            UPoint curr = mHandles[i].getUserPoint();
            if (curr.y <= clipLo) {
                mHandles[i].setUserPoint(curr.x, clipLo);
                newMin = clipLo;
            } else if (curr.y < newMin) {
                newMin = curr.y;
            }
            if (curr.y >= clipHi) {
                mHandles[i].setUserPoint(curr.x, clipHi);
                newMax = clipHi;
            } else if (curr.y > newMax) {
                newMax = curr.y;
            }
        }
        return 0.0;
    }

    /**
     * Sets appropriate handles.
     */
    protected void setDerived() {
        // Build the transischial guide line (full image width)
        UPoint lineLeft = mHandles[PELVIS_LEFT].getUserPoint();
        // The guide runs through the two pelvic points.
        UPoint lineRight = mHandles[PELVIS_RIGHT].getUserPoint();
        URectangle imageBoundary = getDrawingModel().getDrawingPanelUBoundary();
        // Clipping the line through both points to the panel boundary makes the guide span the
        // whole image, not just the gap between the handles.
        ULine line = new ULine(lineLeft, lineRight).clippedLine(imageBoundary);
        mHandles[GUIDE_LINE_LEFT].setUserPoint(line.getStartPoint());
        mHandles[GUIDE_LINE_RIGHT].setUserPoint(line.getEndPoint());
        // Line to place the little markers
        double perpAng = Geometry.angle(lineLeft, lineRight) + (Math.PI / 2);
        // Left guide line intercept with PerkinsLineGuide line
        UPoint leftIntercept = line.closestPoint(mHandles[ROOF_LEFT].getUserPoint());
        // Each marker runs from 0.2 on one side of the guide to 0.4 on the other, along the
        // perpendicular. Its foot is the roof handle's closest point on the guide, so the marker
        // is 0.6 long and crosses the guide one third of the way from its top end.
        mHandles[TOP_LEFT].setUserPoint(Geometry.getPolarPoint(leftIntercept, perpAng, -0.2));
        mHandles[BOT_LEFT].setUserPoint(Geometry.getPolarPoint(leftIntercept, perpAng, +0.4));
        // Right guide line intercept with PerkinsLineGuide line
        UPoint rightIntercept = line.closestPoint(mHandles[ROOF_RIGHT].getUserPoint());
        // Same construction for the right roof handle, reusing perpAng taken from the unclipped
        // pelvic points, which has the same direction as the clipped guide.
        mHandles[TOP_RIGHT].setUserPoint(Geometry.getPolarPoint(rightIntercept, perpAng, -0.2));
        mHandles[BOT_RIGHT].setUserPoint(Geometry.getPolarPoint(rightIntercept, perpAng, +0.4));
    }

    /**
     * Each line's stroked shape is stored on its own for hit-testing and also added to the
     * combined boundary that is returned.
     */
    protected Boundary updateBounds() {
        setDerived();
        Boundary boundary = new Boundary();
        // Left PerkinsLineGuide Line
        GeneralPath path = new GeneralPath();
        DPoint p;
        p = mHandles[BOT_LEFT].getDisplayPoint();
        path.moveTo((float) p.x, (float) p.y);
        p = mHandles[TOP_LEFT].getDisplayPoint();
        path.lineTo((float) p.x, (float) p.y);
        mLeftBounds = STROKE_FACTORY.createStrokedShape(path);
        boundary.addShape(mLeftBounds);
        // Right PerkinsLineGuide Line
        path = new GeneralPath();
        p = mHandles[BOT_RIGHT].getDisplayPoint();
        path.moveTo((float) p.x, (float) p.y);
        p = mHandles[TOP_RIGHT].getDisplayPoint();
        path.lineTo((float) p.x, (float) p.y);
        mRightBounds = STROKE_FACTORY.createStrokedShape(path);
        boundary.addShape(mRightBounds);
        // Transischial Line
        path = new GeneralPath();
        p = mHandles[GUIDE_LINE_LEFT].getDisplayPoint();
        path.moveTo((float) p.x, (float) p.y);
        p = mHandles[GUIDE_LINE_RIGHT].getDisplayPoint();
        path.lineTo((float) p.x, (float) p.y);
        mTrLineBounds = STROKE_FACTORY.createStrokedShape(path);
        boundary.addShape(mTrLineBounds);
        return boundary;
    }

    /**
     * Nothing here depends on the measured side.
     */
    protected void updateFigureFlip(boolean isMeasuringLeft) {
        // No restoration necessary
    }

    protected void startHandleDrag(boolean shiftDown, boolean specialDrag, int hitX, int hitY) {
        // The superclass drag starts first; then the four reference handles are registered with
        // startRotationInvariance, and continueHandleDrag passes the same four after each
        // superclass move.
        super.startHandleDrag(shiftDown, specialDrag, hitX, hitY);
        startRotationInvariance(PELVIS_LEFT, PELVIS_RIGHT, ROOF_LEFT, ROOF_RIGHT);
    }

    protected void continueHandleDrag(boolean shiftDown, int hitX, int hitY) {
        super.continueHandleDrag(shiftDown, hitX, hitY);
        setHasBeenManipulated(true);
        continueRotationInvariance(PELVIS_LEFT, PELVIS_RIGHT, ROOF_LEFT, ROOF_RIGHT);
    }

    protected void startBodyDrag(boolean shiftDown, boolean specialDrag, int hitX, int hitY) {
        // Hit tests run in order: guide line, then left marker, then right marker. Each saves the
        // grab offset from the handle that its mode will move.
        if (mTrLineBounds.contains(hitX, hitY)) { // Highest precedence
            mDraggingComponent = TRANSISCHIAL_LINE_DRAG;
            DPoint pointA = mHandles[PerkinsLineWizard.PELVIS_LEFT].getDisplayPoint();
            mRefVect.x = (hitX - pointA.x);
            mRefVect.y = (hitY - pointA.y);
        } else if (mLeftBounds.contains(hitX, hitY)) {
            mDraggingComponent = LEFT_LINE_DRAG;
            DPoint pointA = mHandles[PerkinsLineWizard.ROOF_LEFT].getDisplayPoint();
            mRefVect.x = (hitX - pointA.x);
            mRefVect.y = (hitY - pointA.y);
        } else if (mRightBounds.contains(hitX, hitY)) {
            mDraggingComponent = RIGHT_LINE_DRAG;
            DPoint pointA = mHandles[PerkinsLineWizard.ROOF_RIGHT].getDisplayPoint();
            mRefVect.x = (hitX - pointA.x);
            mRefVect.y = (hitY - pointA.y);
        } else {
            mDragState = 1;
        }
    }

    protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY) {
        setHasBeenManipulated(true);
        DPoint pointA;
        double relX;
        double relY;
        DPoint p;
        // Each mode moves its handle by the cursor offset minus the saved offset, so the grab
        // point stays under the cursor. A marker drag moves its roof handle; because the marker is
        // that handle's projection onto the guide, motion across the guide moves the roof handle
        // but leaves the marker in place.
        switch (mDraggingComponent) {
            case TRANSISCHIAL_LINE_DRAG:
                pointA = mHandles[PerkinsLineWizard.PELVIS_LEFT].getDisplayPoint();
                relX = hitX - pointA.x;
                relY = hitY - pointA.y;
                moveTransischialLine(relX - mRefVect.x, relY - mRefVect.y);
                break;

            case LEFT_LINE_DRAG:
                pointA = mHandles[PerkinsLineWizard.ROOF_LEFT].getDisplayPoint();
                relX = hitX - pointA.x;
                relY = hitY - pointA.y;
                p = mHandles[PerkinsLineWizard.ROOF_LEFT].getDisplayPoint();
                mHandles[PerkinsLineWizard.ROOF_LEFT].setDisplayPoint(p.x + relX - mRefVect.x, p.y + relY - mRefVect.y);
                break;

            case RIGHT_LINE_DRAG:
                pointA = mHandles[PerkinsLineWizard.ROOF_RIGHT].getDisplayPoint();
                relX = hitX - pointA.x;
                relY = hitY - pointA.y;
                p = mHandles[PerkinsLineWizard.ROOF_RIGHT].getDisplayPoint();
                mHandles[PerkinsLineWizard.ROOF_RIGHT].setDisplayPoint(p.x + relX - mRefVect.x, p.y + relY - mRefVect.y);
                break;

            default:
                break;
        }
    }

    /**
     * Moves the guide by a relative displacement.
     *
     * @param dX Delta-X
     * @param dY Delta-Y
     */
    private void moveTransischialLine(double dX, double dY) {
        // Both pelvic handles get the same delta, so the guide keeps its angle. The roof handles
        // stay put, and the markers slide to their new projections on the next setDerived.
        DPoint p1 = mHandles[PerkinsLineWizard.PELVIS_LEFT].getDisplayPoint();
        mHandles[PerkinsLineWizard.PELVIS_LEFT].setDisplayPoint(p1.x + dX, p1.y + dY);
        DPoint p2 = mHandles[PerkinsLineWizard.PELVIS_RIGHT].getDisplayPoint();
        mHandles[PerkinsLineWizard.PELVIS_RIGHT].setDisplayPoint(p2.x + dX, p2.y + dY);
    }
}
