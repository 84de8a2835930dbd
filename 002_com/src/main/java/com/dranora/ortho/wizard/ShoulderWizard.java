/*
 * Drives an on-image shoulder planning tool with fifteen handles: six are placed against named key
 * points (two head resection ends and four corners of the humeral canal), and nine hidden ones are
 * computed from them by setDerived. updateBounds recomputes those derived points and then builds
 * the hit areas that startBodyDrag uses to pick a translate, rotate or head drag; continueBodyDrag
 * then moves handles and endBodyDrag resets the state. updateWizardMeasurements turns handle pairs
 * and triples into millimetre and angle values in the view's Measurements. The archived
 * mMeasuringLeft flag picks the key-point names, the side the depth guide is drawn on, and the
 * formula in getResectionAngle.
 */
package com.dranora.ortho.wizard;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AngleMeterFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.LineMeterFigure;
import com.dranora.ortho.figure.PolygonFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

public class ShoulderWizard extends ProsthesisWizard
{
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.ResBundle");
    private static final String WIZARD_NAME = "Shoulder_Wizard"; // NO_I18N
    private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);

// handle constants

    private static final int HEAD_A = 0;
    /**
     * Indices 0 to 5 are the user-placed keyed handles and 6 to 14 are derived; the order matters,
     * because the loops in updateFigureFlip and continueBodyDrag and the i + SHAFT_DIST_MED
     * offsets in the rotation code assume these index ranges are contiguous.
     */
    private static final int HEAD_B = 1;
    private static final int SHAFT_DIST_MED = 2;
    private static final int SHAFT_DIST_LAT = 3;
    private static final int SHAFT_PROX_MED = 4;
    private static final int SHAFT_PROX_LAT = 5;
    private static final int CENTER_HEAD = 6;
    private static final int SHAFT_DIST = 7;
    private static final int SHAFT_PROX = 8;
    private static final int STEM_ANGLE_POINT = 9;
    private static final int SHAFT_HI = 10;
    private static final int OFFSET = 11;
    private static final int DEPTH_GUIDE_HI = 12;
    private static final int DEPTH_GUIDE_LO = 13;
    private static final int RESECTION_METER_POS = 14;

    /**
     * Gives 15, which the constructor passes to the superclass as the handle count, so a new
     * handle must go after RESECTION_METER_POS or this must change with it.
     */
    private static final int HANDLE_COUNT = RESECTION_METER_POS + 1;

// drag types

    private static final int NO_DRAG = 0;
    /**
     * Stored in mDragType by startBodyDrag; while it is NO_DRAG, continueBodyDrag moves nothing.
     */
    private static final int HEAD_DRAG = 1;
    private static final int STEM_DRAG = 2;
    private static final int STEM_ROTATE = 3;

    /**
     * Set by buildHandlesList and updateFigureFlip and written to the archive; unlike the
     * transient fields below, it survives save and restore.
     */
    private boolean mMeasuringLeft;

// dynamic transients

    private transient DPoint mDragStart;

    /**
     * Display-space hit areas rebuilt on every updateBounds call; startBodyDrag reads both, so
     * bounds must have been computed before a drag starts.
     */
    private transient Boundary mShaftBounds;
    private transient Boundary mHeadBounds;

    /**
     * Kept apart from the figure list so the drag code can set and clear its rotation points; it
     * is recreated each time addFigures runs.
     */
    private transient PolygonFigure mShaftPoly;

    private transient int mDragType;

    public ShoulderWizard(TemplatingView view, int oID, MeasurementLaterality laterality) {
        super(WIZARD_I18N_NAME, view, HANDLE_COUNT, oID, laterality);
    }

    public ShoulderWizard() {
        super(WIZARD_I18N_NAME);
    }
    
    @Override
    public String toString() {
        return WIZARD_NAME;
    }

    /**
     * Superclass data goes first, then the side flag under its own archive key.
     */
    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        super.saveObjectArchiveData(save);
        save.writeBoolean(mMeasuringLeft, SHOULDER_WIZ_FLIPPED_ARC);
    }

    @Override
    protected int getArchiveKey() {
        return WIZARD_TOTAL_SHOULDER_AP_ARC;
    }

    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws OptionalDataException, ClassNotFoundException, IOException {
        // For this class ID the record holds a single boolean that is read into mMeasuringLeft;
        // any other ID is handled by the superclass.
        if(restore.getClassID() == 7701) {
            mMeasuringLeft = restore.readBoolean();
        } else {
            super.restoreObjectArchiveData(restore);
        }
    }

    @Override
    public void restoreToAction(Object view) {
        // Rebuilds the figures, including the transient mShaftPoly, before the superclass restore
        // continues.
        addFigures();
        super.restoreToAction(view);
    }

    @Override
    protected WorkflowStage[] getAppropriateWorkflowStages() {
        return new WorkflowStage[]{WorkflowStage.PLANNING, WorkflowStage.TEMPLATING};
    }

    @Override
    protected LifeStage[] getAppropriateLifeStages() {
        return LifeStage.ADULT.getSingletonArray();
    }

    @Override
    protected BodyArea[] getAppropriateBodyArea() {
        return BodyArea.SHOULDER.getSingletonArray();
    }

    @Override
    public Procedure[] getAppropriateProcedures() {
        return new Procedure[]{PlanningActivity.PLANNING, TemplatingActivity.TOTAL_SHOULDER_REPLACEMENT};
    }

    @Override
    public BodyAxis[] getAppropriateAxis() {
        return BodyAxis.SAGITTAL.getSingletonArray();
    }

    @Override
    public MeasurementLaterality[] getAppropriateLaterality() {
        return MeasurementLaterality.LEFT_AND_RIGHT;
    }

    @Override
    public HelpContext getHelpContext() {
        return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS, HelpContextSectionID.SHOULDER);
    }

    @Override
    public void updateWizardMeasurements() {
        TemplatingView view = getView();
        if(view != null) {
            // One calibration flag applies to all six measurements recorded below.
            boolean uncal = uncalSpace();
            Measurements m = view.getMeasurements();
            // Canal diameters are the distance between the medial and lateral corners at each
            // level, distal first and then proximal.
            double distCanalDiam = this.measureMM(SHAFT_DIST_MED, SHAFT_DIST_LAT);
            m.addMeasurement(StaticMeasurementKey.HUMERAL_DIST_CANAL_DIAMETER_MKEY, getLaterality(), view,
                             mResBundle.getString("Distal_Humeral_Canal"), 
                             distCanalDiam, uncal);
            double proxCanalDiam = this.measureMM(SHAFT_PROX_MED, SHAFT_PROX_LAT);
            m.addMeasurement(StaticMeasurementKey.HUMERAL_PROX_CANAL_DIAMETER_MKEY, getLaterality(),
                             view, mResBundle.getString("Proximal_Humeral_Canal"),
                             proxCanalDiam, uncal);
            // Angle at STEM_ANGLE_POINT between the distal shaft centre and the head centre, the
            // same three handles the AngleMeterFigure shows.
            double neckAngle = this.measureAngle(SHAFT_DIST, STEM_ANGLE_POINT, CENTER_HEAD);
            m.addMeasurement(StaticMeasurementKey.HUMERAL_RESECTION_ANGLE_MKEY, getLaterality(),
                             view, mResBundle.getString("Humeral_Resection_Line_Angle"), neckAngle, uncal, 4);
            double resectionLineLength = measureMM(HEAD_A, HEAD_B);
            m.addMeasurement(StaticMeasurementKey.HUMERAL_RESECTION_DIAMETER_MKEY, getLaterality(),
                             view, mResBundle.getString("Humeral_Resection_Line_Length"),
                             resectionLineLength, uncal);
            double depthGuide = this.measureMM(DEPTH_GUIDE_HI, DEPTH_GUIDE_LO);
            m.addMeasurement(StaticMeasurementKey.HUMERAL_DEPTH_GUIDE_MKEY, getLaterality(), view, 
                             mResBundle.getString("Shoulder_Depth_Guide"), depthGuide, uncal);
            // Offset is the distance from the head centre to its projection onto the shaft axis,
            // which setDerived stores in OFFSET.
            double offset = measureMM(CENTER_HEAD, OFFSET);
            m.addMeasurement(StaticMeasurementKey.HUMERAL_HEAD_OFFSET_MKEY, getLaterality(), view,
                             mResBundle.getString("HumeralHeadOffset"), offset, uncal);
        }
    }

    public double getStemAngle() // angle from the stem reference point down the shaft axis
    {
        // Reads derived handles, so it is only current after setDerived has run.
        return(Geometry.angle(mHandles[STEM_ANGLE_POINT].getUserPoint(), mHandles[SHAFT_DIST].getUserPoint()));
    }

    public UPoint getStemRefPoint() // top end of stem
    {
        return(mHandles[STEM_ANGLE_POINT].getUserPoint());
    }

    public double getResectionAngle() // angle between the shaft axis and the normal of the resection line
    {
        // stemAngle is the direction from the distal to the proximal canal centre; adding pi/2 to
        // the A-to-B direction gives the normal of the resection line.
        double stemAngle = mHandles[SHAFT_DIST].getUserPoint().angle(mHandles[SHAFT_PROX].getUserPoint());
        double headAngle = mHandles[HEAD_A].getUserPoint().angle(mHandles[HEAD_B].getUserPoint()) + 1.5707963267948966;
        // The right side mirrors the result as pi minus the difference; for example stemAngle 1.0
        // and head direction 0.2 give a headAngle of 1.7708, so left returns -0.7708 and right
        // about 3.9124. Neither branch wraps the value into a fixed range.
        if(mMeasuringLeft) {
            return(stemAngle - headAngle);
        } else {
            return(3.141592653589793 - (stemAngle - headAngle));
        }
    }

    public UPoint getResectionCenter() {
        // Computed from HEAD_A and HEAD_B directly, so it does not depend on CENTER_HEAD being up
        // to date.
        return(mHandles[HEAD_A].getUserPoint().midPoint(mHandles[HEAD_B].getUserPoint()));
    }

    @Override
    protected void buildHandlesList(boolean beLeftSide) {
        // Must be set before the getKeyPoint calls below, because the key-point names depend on
        // the side.
        mMeasuringLeft = beLeftSide;
        mHandles[HEAD_A] = new Handle(getDrawingModel(), getKeyPoint(HEAD_A));
        mHandles[HEAD_B] = new Handle(getDrawingModel(), getKeyPoint(HEAD_B));
        mHandles[SHAFT_DIST_MED] = new Handle(getDrawingModel(), getKeyPoint(SHAFT_DIST_MED));
        mHandles[SHAFT_DIST_LAT] = new Handle(getDrawingModel(), getKeyPoint(SHAFT_DIST_LAT));
        mHandles[SHAFT_PROX_MED] = new Handle(getDrawingModel(), getKeyPoint(SHAFT_PROX_MED));
        mHandles[SHAFT_PROX_LAT] = new Handle(getDrawingModel(), getKeyPoint(SHAFT_PROX_LAT));
        // Handles built without a key point get their positions only from setDerived.
        mHandles[CENTER_HEAD] = new Handle(getDrawingModel()); //derived
        mHandles[SHAFT_DIST] = new Handle(getDrawingModel()); //center distal
        mHandles[SHAFT_PROX] = new Handle(getDrawingModel()); //center proximal
        mHandles[STEM_ANGLE_POINT] = new Handle(getDrawingModel()); // point on shaft axis for tee with angle
        mHandles[SHAFT_HI] = new Handle(getDrawingModel()); // shaft axis hi point
        mHandles[OFFSET] = new Handle(getDrawingModel()); // point on shaft axis closest to head center for offset meter
        mHandles[DEPTH_GUIDE_HI] = new Handle(getDrawingModel());
        mHandles[DEPTH_GUIDE_LO] = new Handle(getDrawingModel());
        mHandles[RESECTION_METER_POS] = new Handle(getDrawingModel());

        // Derived handles are hidden, so the user can drag only the six keyed points and the
        // bodies handled in the drag methods.
        mHandles[CENTER_HEAD].setVisible(false);
        mHandles[SHAFT_DIST].setVisible(false);
        mHandles[SHAFT_PROX].setVisible(false);
        mHandles[STEM_ANGLE_POINT].setVisible(false);
        mHandles[SHAFT_HI].setVisible(false);
        mHandles[OFFSET].setVisible(false);
        mHandles[DEPTH_GUIDE_HI].setVisible(false);
        mHandles[DEPTH_GUIDE_LO].setVisible(false);
        mHandles[RESECTION_METER_POS].setVisible(false);

        addFigures();
    }

    @Override
    protected void setDerived() {
        // Steps run in dependency order: head centre, then both canal centres, then the shaft axis
        // through them, then everything projected onto or built from that axis.
        UPoint headA = mHandles[HEAD_A].getUserPoint();
        UPoint headB = mHandles[HEAD_B].getUserPoint();

        UPoint headCenter = headA.midPoint(headB);
        mHandles[CENTER_HEAD].setUserPoint(headCenter);

        UPoint latDist = mHandles[SHAFT_DIST_LAT].getUserPoint();
        UPoint medDist = mHandles[SHAFT_DIST_MED].getUserPoint();
        UPoint centerDist = latDist.midPoint(medDist);
        mHandles[SHAFT_DIST].setUserPoint(centerDist);

        UPoint latProx = mHandles[SHAFT_PROX_LAT].getUserPoint();
        UPoint centerProx = latProx.midPoint(mHandles[SHAFT_PROX_MED].getUserPoint());
        mHandles[SHAFT_PROX].setUserPoint(centerProx);

        ULine stemAxis = new ULine(centerDist, centerProx);
        // SHAFT_HI is the foot of the perpendicular from HEAD_A onto the shaft axis, and OFFSET is
        // the same for the head centre.
        mHandles[SHAFT_HI].setUserPoint(stemAxis.closestPoint(headA));
        mHandles[OFFSET].setUserPoint(stemAxis.closestPoint(headCenter));

        // Crossing the perpendicular at the distal centre with the lateral wall line gives the
        // canal half-width; the guide goes three times that far from the axis, so a half-width of
        // 5 puts it 15 away, negated for the left side.
        ULine bottomBoxAxis = stemAxis.perpendicularThroughPoint(centerDist);
        UPoint latBoxHoriz = bottomBoxAxis.crossing(new ULine(latDist, latProx));
        double guideDistanceFromStemAxis = centerDist.distance(latBoxHoriz) * 3.0;
        if(mMeasuringLeft) guideDistanceFromStemAxis = -guideDistanceFromStemAxis;
        UPoint depthGuideLo = bottomBoxAxis.extend(centerDist, guideDistanceFromStemAxis);
        mHandles[DEPTH_GUIDE_LO].setUserPoint(depthGuideLo);

        // The guide runs parallel to the axis, and its upper end is level with HEAD_A by
        // projection.
        ULine depthGuide = stemAxis.parallelThroughPoint(depthGuideLo);
        mHandles[DEPTH_GUIDE_HI].setUserPoint(depthGuide.closestPoint(headA));

        ULine head = new ULine(headA, headB);
        // A zero-length resection line has no perpendicular, so the angle point and meter position
        // keep their previous positions.
        if(head.getLength() > 0.0D) {
            ULine headangle = head.perpendicularThroughPoint(headCenter);
            UPoint stemNeckCrossing = headangle.crossing(stemAxis);
            mHandles[STEM_ANGLE_POINT].setUserPoint(stemNeckCrossing);
            // When the crossing lands on the head centre the direction between them is undefined,
            // so the meter position is not moved.
            if(!Geometry.closeTo(stemNeckCrossing, headCenter)) {
                double teeStemAngle = stemNeckCrossing.angle(headCenter);
                // 30 screen pixels are converted to user units, so the length label sits a
                // constant on-screen distance beyond the head centre, away from the shaft axis.
                double offsetDist = this.getView().getScaling().pixToUsr(30.0D);
                UPoint resectionDisplayPoint = headCenter.polarPoint(teeStemAngle, offsetDist);
                mHandles[RESECTION_METER_POS].setUserPoint(resectionDisplayPoint);
            }
        }
    }

    @Override
    protected Boundary updateBounds() {
        // Derived handles must be current before their display points are read below.
        setDerived();
        Boundary bounds = new Boundary();

        GeneralPath shaftpath = new GeneralPath();
        DPoint p = mHandles[SHAFT_DIST_MED].getDisplayPoint();
        shaftpath.moveTo((float) p.x, (float) p.y);
        p = mHandles[SHAFT_DIST_LAT].getDisplayPoint();
        shaftpath.lineTo((float) p.x, (float) p.y);
        p = mHandles[SHAFT_PROX_LAT].getDisplayPoint();
        shaftpath.lineTo((float) p.x, (float) p.y);
        p = mHandles[SHAFT_PROX_MED].getDisplayPoint();
        shaftpath.lineTo((float) p.x, (float) p.y);
        shaftpath.closePath();
        // The shaft hit area is the filled quadrilateral of the four canal corners, so a click
        // anywhere inside it starts a stem drag.
        mShaftBounds = new Boundary(shaftpath);
        bounds.addBoundary(mShaftBounds);

        GeneralPath headpath = new GeneralPath();
        p = mHandles[HEAD_A].getDisplayPoint();
        headpath.moveTo((float) p.x, (float) p.y);
        p = mHandles[HEAD_B].getDisplayPoint();
        headpath.lineTo((float) p.x, (float) p.y);
        // The head hit area is only the stroked resection line, not a filled region.
        mHeadBounds = new Boundary(STROKE_FACTORY.createStrokedShape(headpath));
        bounds.addBoundary(mHeadBounds);

        GeneralPath neckAnglePath = new GeneralPath();
        p = mHandles[STEM_ANGLE_POINT].getDisplayPoint();
        neckAnglePath.moveTo((float) p.x, (float) p.y);
        p = mHandles[CENTER_HEAD].getDisplayPoint();
        neckAnglePath.lineTo((float) p.x, (float) p.y);
        p = mHandles[OFFSET].getDisplayPoint();
        neckAnglePath.lineTo((float) p.x, (float) p.y);
        // The neck, axis and depth-guide paths add to the overall boundary but are not kept as hit
        // areas, so clicks on them fall to the final else branch in startBodyDrag.
        bounds.addShape(STROKE_FACTORY.createStrokedShape(neckAnglePath));

        GeneralPath shaftAxisPath = new GeneralPath();
        p = mHandles[SHAFT_HI].getDisplayPoint();
        shaftAxisPath.moveTo((float) p.x, (float) p.y);
        p = mHandles[SHAFT_PROX].getDisplayPoint();
        shaftAxisPath.lineTo((float) p.x, (float) p.y);
        bounds.addShape(STROKE_FACTORY.createStrokedShape(shaftAxisPath));

        GeneralPath depthGuidePath = new GeneralPath();
        p = mHandles[DEPTH_GUIDE_HI].getDisplayPoint();
        depthGuidePath.moveTo((float) p.x, (float) p.y);
        p = mHandles[DEPTH_GUIDE_LO].getDisplayPoint();
        depthGuidePath.lineTo((float) p.x, (float) p.y);
        bounds.addShape(STROKE_FACTORY.createStrokedShape(depthGuidePath));

        return (bounds);
    }

    @Override
    protected void startBodyDrag(boolean shiftDown, boolean specialDrag, int hitX, int hitY) {
        // The shaft is tested first, so a point inside both hit areas starts a stem drag.
        if(mShaftBounds.contains(hitX, hitY)) {
            if(specialDrag) {
                mDragType = STEM_ROTATE;
                // The polar arrays are allocated on the first rotation and reused for later drags.
                if(mRadii == null) {
                    mRadii = new double[4];
                    mAngles = new double[4];
                }
                // Rotation pivots on the distal canal centre; each corner's radius and angle from
                // it, and the starting angle of the hit point, are captured once here.
                mRotCtr = mHandles[SHAFT_DIST].getDisplayPoint();
                mStartDragAngle = Geometry.angle(mRotCtr, new DPoint(hitX, hitY));
                for(int i = 0; i < 4; i++) {
                    mRadii[i] = Geometry.distance(mHandles[i + SHAFT_DIST_MED].getDisplayPoint(), mRotCtr);
                    mAngles[i] = Geometry.angle(mRotCtr, mHandles[i + SHAFT_DIST_MED].getDisplayPoint());
                }
            } else {
                mDragType = STEM_DRAG;
            }
            // The grab offset from SHAFT_DIST_MED is recorded in both stem modes because
            // continueBodyDrag needs mDragStart to be non-null before it moves anything.
            mDragStart = new DPoint();
            mDragStart.x = hitX - mHandles[SHAFT_DIST_MED].getDisplayPoint().x;
            mDragStart.y = hitY - mHandles[SHAFT_DIST_MED].getDisplayPoint().y;
        } else if(mHeadBounds.contains(hitX, hitY)) {
            mDragType = HEAD_DRAG;
            mDragStart = new DPoint();
            mDragStart.x = hitX - mHandles[HEAD_A].getDisplayPoint().x;
            mDragStart.y = hitY - mHandles[HEAD_A].getDisplayPoint().y;
        } else {
            mDragState = 1;
        }
    }

    @Override
    protected void endBodyDrag(boolean shiftDown) {
        // Clears the rotation feedback even after a translate or head drag.
        mShaftPoly.killRotatePoints();
        mDragStart = null;
        mDragType = NO_DRAG;
    }

    @Override
    protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY) {
        // The wizard is flagged as manipulated on every call, before the drag type is checked.
        setHasBeenManipulated(true);
        if((mDragStart != null) && (mDragType != NO_DRAG)) {
            if(mDragType == STEM_DRAG) {
                // The shift is hit minus current handle position minus grab offset, so the handle
                // keeps its grab offset: grabbed at (105,210) with the handle at (100,200) gives
                // an offset of (5,10); moving to (120,215) gives a shift of (15,5) and moves the
                // handle to (115,205).
                double transX = hitX - mHandles[SHAFT_DIST_MED].getDisplayPoint().x - mDragStart.x;
                double transY = hitY - mHandles[SHAFT_DIST_MED].getDisplayPoint().y - mDragStart.y;
                // Covers the four canal corners, indices 2 to 5, so the quadrilateral moves as one
                // piece.
                for(int h = SHAFT_DIST_MED; h <= SHAFT_PROX_LAT; h++) {
                    DPoint dHandlePos = mHandles[h].getDisplayPoint();
                    dHandlePos.translate(transX, transY, 0.0D);
                    mHandles[h].setDisplayPoint(dHandlePos);
                }
            } else if(mDragType == STEM_ROTATE) {
                double hitAngle = Geometry.angle(mRotCtr, new DPoint(hitX, hitY));
                // The delta is measured from the drag start, and each corner is placed from its
                // stored start angle and radius, so repeated moves do not build up rounding drift.
                double angleDelta = hitAngle - mStartDragAngle;
                for(int i = 0; i < 4; i++) {
                    mHandles[i + SHAFT_DIST_MED].setDisplayPoint
                            (Geometry.getPolarPoint(mRotCtr, mAngles[i] + angleDelta, mRadii[i]));
                }
                mShaftPoly.setRotatePoints(hitX, hitY, mRotCtr.x, mRotCtr.y);
            } else if(mDragType == HEAD_DRAG) {
                // Both ends move by the same shift, which keeps the resection line's length and
                // direction.
                double transX = hitX - mHandles[HEAD_A].getDisplayPoint().x - mDragStart.x;
                double transY = hitY - mHandles[HEAD_A].getDisplayPoint().y - mDragStart.y;
                DPoint dHandlePosA = mHandles[HEAD_A].getDisplayPoint();
                dHandlePosA.translate(transX, transY, 0.0D);
                mHandles[HEAD_A].setDisplayPoint(dHandlePosA);
                DPoint dHandlePosB = mHandles[HEAD_B].getDisplayPoint();
                dHandlePosB.translate(transX, transY, 0.0D);
                mHandles[HEAD_B].setDisplayPoint(dHandlePosB);
            }
        }
    }

    /**
     * Figures refer to handles by index, so they follow every change setDerived or a drag makes to
     * those handles.
     */
    private void addFigures() {
        mFigureList.addFigure(new LineFigure(HEAD_A, DEPTH_GUIDE_HI, true));
        mFigureList.addFigure(new LineFigure(SHAFT_DIST, DEPTH_GUIDE_LO, true));
        mFigureList.addFigure(new LineFigure(STEM_ANGLE_POINT, SHAFT_HI, true));

        int[] shaftBox = {SHAFT_DIST_MED, SHAFT_DIST_LAT, SHAFT_PROX_LAT, SHAFT_PROX_MED};
        mShaftPoly = new PolygonFigure(shaftBox);
        // The canal box is drawn mostly transparent, so the image beneath it stays visible.
        mShaftPoly.setTransparency(0.10F, 1.0F);
        mFigureList.addFigure(mShaftPoly);

        mFigureList.addFigure(new LineFigure(HEAD_A, HEAD_B));
        // Its label is anchored at RESECTION_METER_POS, which setDerived places beside the head
        // centre.
        mFigureList.addFigure(new LineMeterFigure(HEAD_A, HEAD_B, RESECTION_METER_POS,
                                                  mResBundle.getString("Shoulder_Resection_Line_Length")));
        mFigureList.addFigure(new LineFigure(CENTER_HEAD, STEM_ANGLE_POINT));
        mFigureList.addFigure(new LineFigure(STEM_ANGLE_POINT, SHAFT_DIST));
        mFigureList.addFigure(new AngleMeterFigure
                (SHAFT_DIST, STEM_ANGLE_POINT, CENTER_HEAD,
                 mResBundle.getString("Shoulder_Resection_Line_Angle")));
        mFigureList.addFigure(new LineMeterFigure(OFFSET, CENTER_HEAD,
                                                  mResBundle.getString("HumeralHeadOffset")));
        mFigureList.addFigure(new LineMeterFigure(DEPTH_GUIDE_HI, DEPTH_GUIDE_LO,
                                                  mResBundle.getString("Shoulder_Depth_Guide")));
    }

    @Override
    protected void updateFigureFlip(boolean beLeftSide) {
        mMeasuringLeft = beLeftSide;
        // Only the six keyed handles take new key points; the derived ones are recomputed from
        // them later.
        for(int hNum = HEAD_A; hNum <= SHAFT_PROX_LAT; hNum++) {
            mHandles[hNum].changeKeyPoint(getKeyPoint(hNum));
        }
    }

    /**
     * Only indices 0 to 5 have key points; any derived index throws IllegalArgumentException.
     */
    private String getKeyPoint(int handle) {
        switch(handle) {
            case HEAD_A:
                return mMeasuringLeft ? "ShoulderResectionALeft" : "ShoulderResectionARight"; // NO_I18N
            case HEAD_B:
                return mMeasuringLeft ? "ShoulderResectionBLeft" : "ShoulderResectionBRight"; // NO_I18N
            case SHAFT_DIST_MED:
                return mMeasuringLeft ? "ShouldeShaftMedDistLeft" : "ShoulderShaftMedDistRight"; // NO_I18N
            case SHAFT_DIST_LAT:
                return mMeasuringLeft ? "ShoulderShaftLatDistLeft" : "ShoulderShaftLatDistRight"; // NO_I18N
            case SHAFT_PROX_MED:
                return mMeasuringLeft ? "ShoulderShaftMedProxLeft" : "ShoulderShaftMedProxRight"; // NO_I18N
            case SHAFT_PROX_LAT:
                return mMeasuringLeft ? "ShoulderShaftLatProxLeft" : "ShoulderShaftLatProxRight"; // NO_I18N
        }
        throw new IllegalArgumentException("Unsupported handle number:" + handle); // NO_I18N
    }
}
