/*
 * Keeps an elliptical ring overlay on an image: two ring-end handles set a diameter, an ellipse
 * handle sets the second radius, and an origin handle is projected onto lines perpendicular to
 * that diameter. The user moves slots 0 to 3; setDerived and deriveEllipse then recompute the
 * other slots (midpoint, minor-radius point, projections, axis ends, label position) and rebuild
 * the frame hit region, while subclasses build the guide region in calcGuideBounds. Dragging a
 * ring end carries the ellipse handle along using the ratio and angle offset recorded in
 * startHandleDrag. Body drags move or rotate slots 0 to 2 only, and both need mFrameBounds, which
 * setDerived builds.
 */
package com.dranora.ortho.wizard.osteotomy;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.PostOpActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.figure.EllipseFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.UEllipse;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;

import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

public abstract class BasicTaylorSpatialFrame extends DeformityWizard {
    /**
     * Slot indexes into mHandles. Slots 0, 1 and 3 get key-point names from getKeyPoint, slot 2
     * starts at the ring midpoint, and slots 4 to 11 are positioned only by setDerived and
     * deriveEllipse.
     */
    protected static final int RING_DIAM_LAT = 0;
    protected static final int RING_DIAM_MED = 1;
    protected static final int ELLIPSE = 2;
    protected static final int OST_ORIGIN = 3;
    protected static final int MID = 4;
    protected static final int RING_MINOR = 5;
    protected static final int MID_AXIS_END = 6;
    protected static final int MID_CLOSEST = 7;
    protected static final int TAB_MID = 8;
    protected static final int TAB_AXIS_END = 9;
    protected static final int TAB_CLOSEST = 10;
    protected static final int TRANS_LABEL_POS = 11;
    /**
     * Matches the literal 12 passed to the superclass constructor as the handle count.
     */
    private static final int HANDLE_COUNT = 12;
    /**
     * Values of mDraggingComponent; FRAME_DRAG is set only when a body press lands inside
     * mFrameBounds.
     */
    private static final int NO_DRAG = 0;
    private static final int FRAME_DRAG = 1;
    /**
     * Offset from the RING_DIAM_LAT display point to the press point, so a translate keeps the
     * grabbed spot under the cursor.
     */
    private transient DPoint mRefVect;
    private transient int mDraggingComponent;
    private transient boolean mRotating;
    /**
     * Rotated ellipse outline in display coordinates, used to hit-test body presses; rebuilt by
     * calcFrameBounds.
     */
    private transient GeneralPath mFrameBounds;
    protected transient GeneralPath mGuideBounds;
    /**
     * Ratio of ellipse-handle distance to half-diameter, and the ellipse handle's angle relative
     * to RING_DIAM_LAT, both taken at handle-drag start.
     */
    private transient double mEllipseLenFactor;
    private transient double mEllipseAng;
    /**
     * Filled ellipse drawn from slots 0, 1 and 5; also shows the rotation preview while the frame
     * is turned.
     */
    private transient EllipseFigure mRingArea;

    public BasicTaylorSpatialFrame(String text, TemplatingView view, int interaction, MeasurementLaterality laterality) {
        super(text, view, 12, interaction, laterality);
        this.mRefVect = new DPoint();
        this.mDraggingComponent = NO_DRAG;
    }

    /**
     * Leaves the transient drag fields unset; restoreToAction creates them before any drag can
     * run.
     */
    public BasicTaylorSpatialFrame(String name) {
        super(name);
    }

    /**
     * Transient state is rebuilt before the superclass restore, and addFigures recreates
     * mRingArea, which startRotate, rotate and endRotate dereference.
     */
    public void restoreToAction(Object visitor) {
        this.mRefVect = new DPoint();
        this.mDraggingComponent = NO_DRAG;
        super.restoreToAction(visitor);
        addFigures();
    }

    protected WorkflowStage[] getAppropriateWorkflowStages() {
        return new WorkflowStage[]{WorkflowStage.PLANNING, WorkflowStage.POSTOP};
    }

    protected LifeStage[] getAppropriateLifeStages() {
        return LifeStage.ALL.getSingletonArray();
    }

    protected BodyArea[] getAppropriateBodyArea() {
        return new BodyArea[]{BodyArea.THIGH, BodyArea.LOWER_LEG};
    }

    public BodyAxis[] getAppropriateAxis() {
        return BodyAxis.ALL.getSingletonArray();
    }

    public Procedure[] getAppropriateProcedures() {
        return new Procedure[]{PlanningActivity.PLANNING_DEFORMITY_LIMB, PlanningActivity.PLANNING_FRACTURE, TemplatingActivity.ADULT_OSTEOTOMY, TemplatingActivity.CHILD_OSTEOTOMY, TemplatingActivity.INFANT_OSTEOTOMY, PostOpActivity.ALL};
    }

    public MeasurementLaterality[] getAppropriateLaterality() {
        return MeasurementLaterality.LEFT_AND_RIGHT;
    }

    /**
     * True when limb deformity, trauma or post-op work is enabled for the current series.
     */
    public boolean isActive() {
        return Series.isLimbDeformityEnabled(Series.getCurrentSeries()) || Series.isTraumaEnabled(Series.getCurrentSeries()) || Series.isPostOpEnabled(Series.getCurrentSeries());
    }

    /**
     * Worked example: a display area with lower-left (0,0), width 100 and height 100 gives midX
     * 50, topY 90 and halfSpan 40, so the ring ends start at (10,90) and (90,90) and the origin at
     * (50.05,20).
     */
    protected void buildHandlesList(boolean isRewrite) {
        URectangle displayArea = getDrawingModel().getDisplayImageArea();
        double midX = displayArea.getLoLeft().x + (displayArea.getWidth() / 2.0d);
        double topY = displayArea.getUpRight().y - (displayArea.getHeight() * 0.1d);
        double halfSpan = displayArea.getWidth() * 0.4d;
        this.mHandles[RING_DIAM_LAT] = new Handle(getDrawingModel(), getKeyPoint(RING_DIAM_LAT), new UPoint(midX - halfSpan, topY));
        this.mHandles[RING_DIAM_MED] = new Handle(getDrawingModel(), getKeyPoint(RING_DIAM_MED), new UPoint(midX + halfSpan, topY));
        UPoint ringA = this.mHandles[RING_DIAM_LAT].getUserPoint();
        UPoint ringB = this.mHandles[RING_DIAM_MED].getUserPoint();
        UPoint mid = Geometry.midPoint(ringA, ringB);
        // Starting on the ring midpoint gives the ellipse no second radius until this handle is
        // dragged.
        this.mHandles[ELLIPSE] = new Handle(getDrawingModel(), mid);
        this.mHandles[OST_ORIGIN] = new Handle(getDrawingModel(), getKeyPoint(OST_ORIGIN), new UPoint(midX + 0.05d, displayArea.getLoLeft().y + (displayArea.getHeight() * 0.2d)));
        this.mHandles[RING_DIAM_LAT].setDisplayStyle(Handle.PULLER_STYLE);
        this.mHandles[RING_DIAM_MED].setDisplayStyle(Handle.PULLER_STYLE);
        this.mHandles[OST_ORIGIN].setDisplayStyle(Handle.PERISCOPE_STYLE);
        this.mHandles[ELLIPSE].setDisplayStyle(Handle.ROTATOR_STYLE);
        // Derived slots are created without positions; deriveEllipse below and later setDerived
        // calls place them.
        this.mHandles[MID] = new Handle(getDrawingModel());
        this.mHandles[RING_MINOR] = new Handle(getDrawingModel());
        this.mHandles[MID_AXIS_END] = new Handle(getDrawingModel());
        this.mHandles[MID_CLOSEST] = new Handle(getDrawingModel());
        this.mHandles[TAB_MID] = new Handle(getDrawingModel());
        this.mHandles[TAB_AXIS_END] = new Handle(getDrawingModel());
        this.mHandles[TAB_CLOSEST] = new Handle(getDrawingModel());
        this.mHandles[TRANS_LABEL_POS] = new Handle(getDrawingModel());
        this.mHandles[MID].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
        this.mHandles[MID].setInteractive(false);
        this.mHandles[MID_AXIS_END].setVisible(false);
        this.mHandles[MID_CLOSEST].setVisible(false);
        this.mHandles[TAB_MID].setVisible(false);
        this.mHandles[TAB_AXIS_END].setVisible(false);
        this.mHandles[TAB_CLOSEST].setVisible(false);
        this.mHandles[TRANS_LABEL_POS].setVisible(false);
        this.mHandles[RING_MINOR].setVisible(false);
        addFigures();
        deriveEllipse();
        enforceInitialVisibility(0, 3);
    }

    /**
     * Recomputes every derived slot from slots 0 to 3, then rebuilds both hit regions.
     */
    protected void setDerived() {
        deriveEllipse();
        URectangle dpa = getDrawingModel().getDrawingPanelUBoundary();
        UPoint ringA = this.mHandles[RING_DIAM_LAT].getUserPoint();
        UPoint ringB = this.mHandles[RING_DIAM_MED].getUserPoint();
        UPoint ellipsePoint = this.mHandles[ELLIPSE].getUserPoint();
        // With coincident ring ends there is no diameter direction, so the derived slots keep
        // their previous positions.
        if (!Geometry.closeTo(ringA, ringB)) {
            UPoint mid = Geometry.midPoint(ringA, ringB);
            this.mHandles[MID].setUserPoint(mid);
            this.mHandles[RING_DIAM_LAT].setDisplayAngle(-Geometry.angle(mid, ringA));
            this.mHandles[RING_DIAM_MED].setDisplayAngle(-Geometry.angle(mid, ringB));
            this.mHandles[ELLIPSE].setDisplayAngle((-Geometry.angle(ringB, ringA)) + 1.5707963267948966d);
            ULine midAxis = new ULine(ringB, ringA);
            // TAB_MID is the foot of the perpendicular from the ellipse point onto the diameter
            // line.
            this.mHandles[TAB_MID].setUserPoint(midAxis.closestPoint(ellipsePoint));
            // Line through the midpoint, perpendicular to the diameter; MID_CLOSEST is the
            // origin's projection onto it.
            ULine midLine = new ULine(mid, Geometry.angle(ringA, ringB) + 1.5707963267948966d);
            UPoint ostOrigin = this.mHandles[OST_ORIGIN].getUserPoint();
            UPoint closest = midLine.closestPoint(ostOrigin);
            this.mHandles[MID_CLOSEST].setUserPoint(closest);
            ULine guide = midLine.clippedLine(dpa);
            UPoint sp = guide.getStartPoint();
            UPoint ep = guide.getEndPoint();
            // The clipped line has two ends; the one lying in the same direction from the
            // projection as the projection lies from the midpoint is chosen, so MID_AXIS_END sits
            // on the origin's side.
            if (Geometry.closeTo(Geometry.angle(closest, sp), Geometry.angle(mid, closest))) {
                this.mHandles[MID_AXIS_END].setUserPoint(sp);
            } else {
                this.mHandles[MID_AXIS_END].setUserPoint(ep);
            }
            // Same construction repeated for the perpendicular through the ellipse point, giving
            // TAB_CLOSEST and TAB_AXIS_END.
            ULine axis = new ULine(ellipsePoint, Geometry.angle(ringA, ringB) + 1.5707963267948966d);
            closest = axis.closestPoint(ostOrigin);
            this.mHandles[TAB_CLOSEST].setUserPoint(closest);
            guide = axis.clippedLine(dpa);
            sp = guide.getStartPoint();
            ep = guide.getEndPoint();
            if (Geometry.closeTo(Geometry.angle(closest, sp), Geometry.angle(ellipsePoint, closest))) {
                this.mHandles[TAB_AXIS_END].setUserPoint(sp);
            } else {
                this.mHandles[TAB_AXIS_END].setUserPoint(ep);
            }
            // The label sits halfway between the origin and its projection, pushed 30 pixels
            // (converted to user units) in the direction from the ellipse point toward
            // TAB_AXIS_END.
            UPoint transLabelCtr = ostOrigin.midPoint(closest);
            this.mHandles[TRANS_LABEL_POS].setUserPoint(transLabelCtr.polarPoint(ellipsePoint.angle(this.mHandles[TAB_AXIS_END].getUserPoint()), getView().getScaling().pixToUsr(30.0d)));
        }
        // An IdenticalPointsException is ignored, so any region not yet reassigned keeps its
        // earlier value.
        try {
            calcFrameBounds();
            calcGuideBounds();
        } catch (IdenticalPointsException inner) {
        }
    }

    /**
     * Derives first so both regions match the current handles, then joins the frame and guide
     * paths.
     */
    protected Boundary updateBounds() {
        setDerived();
        Boundary aBounds = new Boundary();
        aBounds.addPath(this.mFrameBounds);
        aBounds.addPath(this.mGuideBounds);
        return aBounds;
    }

    /**
     * The four-slot arrays are shared with startRotate; only entries 0 to 2 are filled there.
     */
    protected void startHandleDrag(boolean shiftDown, boolean altDown, int x, int y) {
        if (this.mRadii == null) {
            this.mRadii = new double[4];
            this.mAngles = new double[4];
        }
        super.startHandleDrag(shiftDown, altDown, x, y);
        UPoint ringA = this.mHandles[RING_DIAM_LAT].getUserPoint();
        UPoint ringB = this.mHandles[RING_DIAM_MED].getUserPoint();
        deriveEllipse();
        // Cases 0, 1 and 2 fall through to the same recording; other handles record nothing.
        switch (this.mDragHandleIndex) {
            case 0:
            case 1:
            case 2:
                UPoint mid = Geometry.midPoint(ringA, ringB);
                double angle = Geometry.angle(mid, ringA);
                UPoint ellipseHandlePt = this.mHandles[ELLIPSE].getUserPoint();
                // Stored angle is the ellipse handle's angle minus the ring-end angle. Example: if
                // the ellipse point is 20 from the midpoint and the ring ends are 40 away,
                // mEllipseLenFactor is 0.5.
                this.mEllipseAng = -angle;
                double majorRadius = Geometry.distance(mid, ellipseHandlePt);
                // An ellipse point on the midpoint has no angle, so only the negated ring-end
                // angle is kept and the factor is 0.
                if (majorRadius != 0.0d) {
                    this.mEllipseAng += Geometry.angle(mid, ellipseHandlePt);
                }
                this.mEllipseLenFactor = majorRadius / Geometry.distance(mid, ringA);
            default:
        }
    }

    protected void continueHandleDrag(boolean shiftDown, int x, int y) {
        super.continueHandleDrag(shiftDown, x, y);
        setHasBeenManipulated(true);
        // Handle positions are adjusted only in drag state 3.
        if (this.mDragState == 3) {
            UPoint ringA = this.mHandles[RING_DIAM_LAT].getUserPoint();
            UPoint ringB = this.mHandles[RING_DIAM_MED].getUserPoint();
            switch (this.mDragHandleIndex) {
                case 0:
                case 1:
                    UPoint mid = Geometry.midPoint(ringA, ringB);
                    double angle = Geometry.angle(mid, ringA);
                    // Rebuilds the ellipse point from the stored factor and angle offset, so it
                    // keeps its place relative to the ring when an end is moved: with factor 0.5
                    // and a new half-diameter of 60, it lands 30 from the new midpoint.
                    double majorRadius = Geometry.distance(mid, ringA) * this.mEllipseLenFactor;
                    UPoint ellipsePoint = Geometry.getPolarPoint(mid, this.mEllipseAng + angle, majorRadius);
                    this.mHandles[ELLIPSE].setUserPoint(ellipsePoint);
                    deriveEllipse();
                    return;
                case 2:
                    // keep the ellipse handle inside the ring
                    UPoint center = Geometry.midPoint(ringA, ringB);
                    double minAng = Geometry.distance(ringA, center);
                    UPoint radial = this.mHandles[this.mDragHandleIndex].getUserPoint();
                    double ellipsePtRadius = Geometry.distance(radial, center);
                    // Example: with a half-diameter of 40, a handle dragged 60 from the centre is
                    // set back to 40 along the same direction; points inside are left alone.
                    if (ellipsePtRadius > minAng) {
                        double radialAngle = Geometry.angle(center, radial);
                        UPoint ellipsePointUser = Geometry.getPolarPoint(center, radialAngle, minAng);
                        this.mHandles[this.mDragHandleIndex].setUserPoint(ellipsePointUser);
                    }
                    deriveEllipse();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Shift or Alt starts a rotation; otherwise a press inside the frame starts a translate, and
     * any other press sets drag state 1.
     */
    protected void startBodyDrag(boolean shiftDown, boolean altDown, int x, int y) {
        boolean rotationGesture = shiftDown || altDown;
        this.mRotating = rotationGesture;
        if (rotationGesture) {
            startRotate(x, y);
        } else if (this.mFrameBounds.contains(x, y)) {
            this.mDraggingComponent = FRAME_DRAG;
            // Example: ring end at (100,100) and press at (110,105) store an offset of (10,5).
            this.mRefVect.x = x - this.mHandles[RING_DIAM_LAT].getDisplayPoint().x;
            this.mRefVect.y = y - this.mHandles[RING_DIAM_LAT].getDisplayPoint().y;
        } else {
            this.mDragState = 1;
        }
    }

    /**
     * Continuing the example, a cursor at (130,105) gives dx = 130 - 100 - 10 = 20, moving the
     * ring 20 right.
     */
    protected void continueBodyDrag(boolean shiftDown, int x, int y) {
        setHasBeenManipulated(true);
        if (this.mRotating) {
            rotate(x, y);
            return;
        }
        switch (this.mDraggingComponent) {
            case FRAME_DRAG:
                moveNet((x - this.mHandles[RING_DIAM_LAT].getDisplayPoint().x) - this.mRefVect.x, (y - this.mHandles[RING_DIAM_LAT].getDisplayPoint().y) - this.mRefVect.y);
            default:
        }
    }

    protected void endBodyDrag(boolean shiftDown) {
        if (this.mRotating) {
            endRotate();
        }
        super.endBodyDrag(shiftDown);
    }

    /**
     * Stops a rotation without calling the superclass endBodyDrag.
     */
    protected void clearBodyDrag(boolean shiftDown) {
        if (this.mRotating) {
            endRotate();
        }
    }

    /**
     * Places RING_MINOR one minor radius from the ellipse centre, 90 degrees off the diameter
     * direction; calcFrameBounds reads its distance as the second semi-axis.
     */
    private void deriveEllipse() {
        UPoint ringA = this.mHandles[RING_DIAM_LAT].getUserPoint();
        UPoint ringB = this.mHandles[RING_DIAM_MED].getUserPoint();
        UPoint ellipsePoint = this.mHandles[ELLIPSE].getUserPoint();
        UEllipse ellipse = new UEllipse(ringA, ringB, ellipsePoint);
        UPoint ellipseCenter = ellipse.getCenter();
        double majorRad = ellipse.getMajorRadius();
        // A near-zero major radius collapses RING_MINOR onto the centre.
        if (Geometry.closeToZero(majorRad)) {
            this.mHandles[RING_MINOR].setUserPoint(ellipseCenter);
            return;
        }
        this.mHandles[RING_MINOR].setUserPoint(Geometry.getPolarPoint(ellipseCenter, Geometry.angle(ringA, ringB) - 1.5707963267948966d, ellipse.getMinorRadius()));
    }

    protected void startRotate(int x, int y) {
        if (this.mRadii == null) {
            this.mRadii = new double[4];
            this.mAngles = new double[4];
        }
        // A press outside the frame sets drag state 1 and records nothing.
        if (this.mFrameBounds.contains(x, y)) {
            this.mDraggingComponent = FRAME_DRAG;
            // Rotation is about the ring midpoint (slot 4). The polar radius and angle of each ring
            // end and of the ellipse point are recorded so rotate can rebuild them.
            this.mRotCtr = this.mHandles[MID].getDisplayPoint();
            // Gives the ring figure the centre and cursor point for its rotation preview.
            this.mRingArea.setRotatePoints(this.mRotCtr.x, this.mRotCtr.y, (double) x, (double) y);
            this.mStartDragAngle = Geometry.angle(this.mRotCtr, new DPoint((double) x, (double) y));
            for (int i = 0; i <= 2; i++) {
                this.mRadii[i] = Geometry.distance(this.mHandles[i].getDisplayPoint(), this.mRotCtr);
                // The ellipse point may sit on the midpoint (its default), where no angle exists.
                if (this.mRadii[i] != 0.0d) {
                    this.mAngles[i] = Geometry.angle(this.mRotCtr, this.mHandles[i].getDisplayPoint());
                }
            }
            return;
        }
        this.mDragState = 1;
    }

    /**
     * Turns slots 0 to 2 by the angle swept since startRotate. Example: start angle 30 degrees and
     * current angle 75 degrees move each one 45 degrees about the centre at its recorded radius.
     */
    protected void rotate(int x, int y) {
        switch (this.mDraggingComponent) {
            case FRAME_DRAG:
                double newAngle = Geometry.angle(this.mRotCtr, new DPoint((double) x, (double) y));
                double rotAngle = newAngle - this.mStartDragAngle;
                this.mRingArea.setRotatePoints(this.mRotCtr.x, this.mRotCtr.y, (double) x, (double) y);
                for (int i = 0; i <= 2; i++) {
                    // Only the ring ends and the ellipse point turn here; every other handle is
                    // rederived from them.
                    this.mHandles[i].setDisplayPoint(Geometry.getPolarPoint(this.mRotCtr, this.mAngles[i] + rotAngle, this.mRadii[i]));
                }
                return;
            default:
                return;
        }
    }

    /**
     * Clears the ring figure's preview points and the rotation flag.
     */
    protected void endRotate() {
        this.mRingArea.killRotatePoints();
        this.mRotating = false;
    }

    /**
     * Builds an axis-aligned ellipse with semi-axes a (half the ring-end distance) and b (centre
     * to RING_MINOR), then rotates it about the centre by the diameter angle. Example: ends (0,0)
     * and (100,0) with RING_MINOR at (50,20) give a = 50, b = 20, rectangle (0,-20,100,40) and
     * angle 0.
     */
    private void calcFrameBounds() {
        GeneralPath gp = new GeneralPath();
        DPoint extremeLat = this.mHandles[RING_DIAM_LAT].getDisplayPoint();
        DPoint extremeMed = this.mHandles[RING_DIAM_MED].getDisplayPoint();
        DPoint topPoint = this.mHandles[RING_MINOR].getDisplayPoint();
        gp.moveTo((float) extremeLat.x, (float) extremeLat.y);
        gp.lineTo((float) extremeMed.x, (float) extremeMed.y);
        DPoint ctr = Geometry.midPoint(extremeLat, extremeMed);
        double a = Geometry.distance(ctr, extremeLat);
        double b = Geometry.distance(ctr, topPoint);
        Ellipse2D rawEllipse = new Ellipse2D.Double(ctr.x - a, ctr.y - b, a + a, b + b);
        double ellipseRotateAngle = 0.0d;
        // Coincident ends have no direction, so the ellipse stays unrotated.
        if (!extremeLat.isCloseTo(extremeMed)) {
            ellipseRotateAngle = Geometry.angle(extremeLat, extremeMed);
        }
        this.mFrameBounds = new GeneralPath(AffineTransform.getRotateInstance(ellipseRotateAngle, ctr.x, ctr.y).createTransformedShape(rawEllipse));
    }

    /**
     * Runs in setDerived after calcFrameBounds; updateBounds reads mGuideBounds right after.
     */
    protected abstract void calcGuideBounds();

    /**
     * Adds a line between the ring ends and a ring ellipse over slots 0, 1 and 5 at 0.1 fill
     * transparency.
     */
    protected void addFigures() {
        this.mFigureList.addFigure(new LineFigure(0, 1, Figure.STANDARD_STYLE));
        this.mRingArea = new EllipseFigure(0, 1, 5);
        this.mRingArea.setFillTransparency(0.1f);
        this.mFigureList.addFigure(this.mRingArea);
    }

    protected void updateFigureFlip(boolean isFlipped) {
    }

    /**
     * Shifts slots 0 to 2 only; the origin handle stays put and derived slots follow on the next
     * setDerived.
     */
    private void moveNet(double dx, double dy) {
        for (int i = 0; i <= 2; i++) {
            double newX = this.mHandles[i].getDisplayPoint().x + dx;
            double newY = this.mHandles[i].getDisplayPoint().y + dy;
            this.mHandles[i].setDisplayPoint(newX, newY);
        }
    }

    /**
     * Key names depend on whether the current x-ray view maps to the sagittal axis; handles other
     * than 0, 1 and 3 get null.
     */
    protected String getKeyPoint(int handleID) {
        boolean sagital = BodyAxis.getBodyAxis(getView().getCurrentXrayView()) == BodyAxis.SAGITTAL;
        switch (handleID) {
            case RING_DIAM_LAT:
                if (sagital) {
                    return "TSFRingMajorASag";
                }
                return "TSFRingMajorATrans";
            case RING_DIAM_MED:
                return sagital ? "TSFRingMajorBSag" : "TSFRingMajorBTrans";
            case OST_ORIGIN:
                if (sagital) {
                    return "TSFOstOriginSag";
                }
                return "TSFOstOriginTrans";
            default:
                return null;
        }
    }
}
