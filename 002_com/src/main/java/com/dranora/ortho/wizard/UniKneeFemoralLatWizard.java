package com.dranora.ortho.wizard;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.CircleFigure;
import com.dranora.ortho.figure.Figure;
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

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

/**
 * Wizard with four shaft handles that define the femoral axis and two condyle handles that define
 * the posterior condyle circle. Six further handles are derived from these.
 */
public class UniKneeFemoralLatWizard extends ProsthesisWizard {
    /**
     * Resource bundle responsible for I18N.
     */
    private static final OVResourceBundle mResBundle =
            OVResourceBundle.getResourceBundle
                    ("com.dranora.ortho.wizard.ResBundle");
    // Wizard name definitions
    private static final String WIZARD_NAME = "Femoral_ML_Wizard_(Unicompartmental)";
    private static final String WIZARD_I18N_NAME =
            mResBundle.getString(WIZARD_NAME);
    // Handle name definitions
    private static final int SHAFT_ANT_DIST = 0;
    private static final int SHAFT_ANT_PROX = 1;
    private static final int SHAFT_POST_DIST = 2;
    private static final int SHAFT_POST_PROX = 3;
    private static final int CONDYLE = 4;
    private static final int CONDYLE_POST = 5;
    private static final int SHAFT_AXIS_DIST = 6;
    private static final int SHAFT_AXIS_PROX = 7;
    private static final int ANT_PROX_END = 8;
    private static final int CONDYLE_CENTER = 9;
    private static final int CUT_ANT = 10;
    private static final int CUT_POST = 11;
    private static final int HANDLE_COUNT = 12;
    // Archiving definitions
    private static final int MEASURING_LEFT_AID = 7261;
    private static final int CONDYLE_RADIUS_AID = 7263;
    // Drag component definitions
    private static final int NO_DRAG = 0;
    private static final int SHAFT_DRAG = 1;
    private static final int CONDYLE_DRAG = 2;
    private static final int WHOLE_DRAG = 3;
    // Instance data
    private transient int mDraggingComponent;
    private transient DPoint mRefVect;
    private boolean mMeasuringLeft;
    private transient boolean mRotating;
    private double mCondyleRadius;
    private transient Boundary mShaftBounds;
    private transient Boundary mCondyleBounds;
    private transient Boundary mTotalBounds;
    // We only flag whether we've measured the boundary or not
    // The data itself doesn't need to be cached, because we can calculate
    // it on an "as required" basis
    private transient boolean mInitialisedCondyleRadius;

//Inherits docs from superclass
    public UniKneeFemoralLatWizard(TemplatingView view, int viewNum,
                                   MeasurementLaterality laterality) {
        super(WIZARD_I18N_NAME, view, HANDLE_COUNT, viewNum, laterality);
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        mRotating = false;
        // The side comes from the display; updateFigureFlip then rebinds handles 0 to 5 to that
        // side's key points.
        mMeasuringLeft = (getDisplaySide() == Side.LEFT);
        updateFigureFlip(mMeasuringLeft);
    }

    // Dummy constructor to get some info from the object that doesn't
// require an initialisation
    public UniKneeFemoralLatWizard() {
        super(WIZARD_I18N_NAME);
    }

//Inherits docs from superclass
    @Override
    public String toString() {
        return WIZARD_NAME;
    }

//Inherits docs from superclass
    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save)
            throws IOException, ClassNotFoundException {
        super.saveObjectArchiveData(save);
        save.writeBoolean(mMeasuringLeft, MEASURING_LEFT_AID);
        save.writeDouble(mCondyleRadius, CONDYLE_RADIUS_AID);
    }

//Inherits docs from superclass
    @Override
    protected int getArchiveKey() {
        // Identifies this class in archives, so it must not change if existing archives are to
        // restore.
        return WIZARD_UNI_KNEE_LAT_ARC;
    }

//Inherits docs from superclass.
//
// This method enables us to recreate the object from an archived version
    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws OptionalDataException,
            ClassNotFoundException, IOException {
        switch (restore.getClassID()) {
            case MEASURING_LEFT_AID: {
                mMeasuringLeft = restore.readBoolean();
                break;
            }
            case CONDYLE_RADIUS_AID: {
                mCondyleRadius = restore.readDouble();
                break;
            }
            default: {
                // IDs not known here are handled by the superclass
                super.restoreObjectArchiveData(restore);
                break;
            }
        }
    }

    //Inherits docs from superclass
    @Override
    public void restoreToAction(Object view) {
        // reset view-level variables
        mDraggingComponent = NO_DRAG;
        // Drag state is transient and not archived, so it is reset here.
        mRefVect = new DPoint();
        mRotating = false;
        // we've restored the CONDYLE_POST handle from disk, so release
        // an extra calculation
        mInitialisedCondyleRadius = true;
        // figures are not archived, so re-create them
        addFigures();
        super.restoreToAction(view);
    }

//Inherits docs from superclass
    @Override
    protected WorkflowStage[] getAppropriateWorkflowStages() {
        return new WorkflowStage[]{WorkflowStage.PLANNING, WorkflowStage.TEMPLATING};
    }

//Inherits docs from superclass
    @Override
    protected LifeStage[] getAppropriateLifeStages() {
        return LifeStage.ADULT.getSingletonArray();
    }

//Inherits docs from superclass
    @Override
    protected BodyArea[] getAppropriateBodyArea() {
        return BodyArea.KNEE.getSingletonArray();
    }

    @Override
    public Procedure[] getAppropriateProcedures() {
        return new Procedure[]{PlanningActivity.PLANNING, TemplatingActivity.PARTIAL_KNEE_REPLACEMENT};
    }

//Inherits docs from superclass.
//
// Only applies to the transverse axis for this wizard
    @Override
    public BodyAxis[] getAppropriateAxis() {
        return BodyAxis.TRANSVERSE.getSingletonArray();
    }

//Inherits docs from superclass
    @Override
    public MeasurementLaterality[] getAppropriateLaterality() {
        return MeasurementLaterality.LEFT_AND_RIGHT;
    }

    //Inherits docs from superclass
    @Override
    public HelpContext getHelpContext() {
        return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS,
                HelpContextSectionID.UNIKNEE_FEMORAL_ML);
    }

//Inherits docs from superclass
    @Override
    public void updateWizardMeasurements() {
        // Millimetre distance from the rotational centre to the posterior condyle, stored in the
        // view's measurements. Nothing is stored when no view is attached.
        double condyleRadius = measureMM(CONDYLE_CENTER, CONDYLE_POST);
        TemplatingView view = getView();
        if (view != null) {
            Measurements measurements = view.getMeasurements();
            measurements.addMeasurement(
                    StaticMeasurementKey.FEMORAL_CONDYLE_RADIUS_MKEY,
                    getLaterality(), view, mResBundle.getString("Condyle_Radius"),
                    condyleRadius, uncalSpace());
        }
    }

    // Handles vertical (left and right) flipping of the wizard
    @Override
    protected void updateFigureFlip(boolean beLeftSide) {
        mMeasuringLeft = beLeftSide;
        // We don't modify the actual handles, since we don't want to
        // assign their values to the database - the dragged handle will
        // always be the one we're currently modifying - instead, we modify
        // their KeyPoints (or "database pointer" if you like).
        for (int hNum = 0; hNum < 6; hNum++) {
            mHandles[hNum].changeKeyPoint(getKeyPoint(hNum));
        }
        // Refresh the varus/valgus measurements for the new side
        if (isMeasurementsActive()) {
            TemplatingView view = getView();
            KneeFemoralAPWizard.updatePreopValgusMeasurements(
                    view.getMeasurements(), getLaterality(),
                    view, uncalSpace());
        }
    }

    // Key point name of a measurement handle for the current side
    private String getKeyPoint(int handle) {
        switch (handle) {
            case SHAFT_ANT_DIST: {
                return (mMeasuringLeft ? "FemoralShaftAntDistLeft" : "FemoralShaftAntDistRight");
            }
            case SHAFT_ANT_PROX: {
                return (mMeasuringLeft ? "FemoralShaftAntProxLeft" : "FemoralShaftAntProxRight");
            }
            case SHAFT_POST_DIST: {
                return (mMeasuringLeft ? "FemoralShaftPostDistLeft" : "FemoralShaftPostDistRight");
            }
            case SHAFT_POST_PROX: {
                return (mMeasuringLeft ? "FemoralShaftPostProxLeft" : "FemoralShaftPostProxRight");
            }
            case CONDYLE: {
                return (mMeasuringLeft ? "FemoralCondyleLeft" : "FemoralCondyleRight");
            }
            case CONDYLE_POST: {
                return (mMeasuringLeft ? "FemoralCondylePostLeft" : "FemoralCondylePostRight");
            }
            default: {
                throw new IllegalArgumentException("Unsupported handle number:" + handle);
            }
        }
    }

//Inherits docs from superclass

    @Override
    protected void buildHandlesList(boolean beLeftSide) {
        // Read before the handles are created. No stored location for the first shaft handle means
        // the wizard is being placed for the first time.
        mMeasuringLeft = beLeftSide;
        boolean hasInitialised = getDrawingModel().isKeyLocationSet(getKeyPoint(SHAFT_ANT_DIST));
        mHandles[SHAFT_ANT_DIST] = new Handle(getDrawingModel(), getKeyPoint(SHAFT_ANT_DIST));
        mHandles[SHAFT_ANT_PROX] = new Handle(getDrawingModel(), getKeyPoint(SHAFT_ANT_PROX));
        mHandles[SHAFT_POST_DIST] = new Handle(getDrawingModel(), getKeyPoint(SHAFT_POST_DIST));
        mHandles[SHAFT_POST_PROX] = new Handle(getDrawingModel(), getKeyPoint(SHAFT_POST_PROX));
        mHandles[CONDYLE] = new Handle(getDrawingModel(), getKeyPoint(CONDYLE));
        mHandles[CONDYLE_POST] = new Handle(getDrawingModel(), getKeyPoint(CONDYLE_POST));
        // Calculated handles - doesn't matter about initial position, since
        // they're changed by the setDerived method which sets their
        // userPoints
        mMeasuringLeft = beLeftSide;
        // Calculated handles
        mHandles[SHAFT_AXIS_DIST] = new Handle(getDrawingModel());
        mHandles[SHAFT_AXIS_PROX] = new Handle(getDrawingModel());
        mHandles[ANT_PROX_END] = new Handle(getDrawingModel());
        mHandles[CONDYLE_CENTER] = new Handle(getDrawingModel());
        mHandles[CUT_ANT] = new Handle(getDrawingModel());
        mHandles[CUT_POST] = new Handle(getDrawingModel());
        // Hide the handles that aren't required
        mHandles[SHAFT_AXIS_DIST].setVisible(false);
        mHandles[SHAFT_AXIS_PROX].setVisible(false);
        mHandles[ANT_PROX_END].setVisible(false);
        mHandles[CONDYLE_CENTER].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
        mHandles[CUT_ANT].setVisible(false);
        mHandles[CUT_POST].setVisible(false);
        addFigures();
        // Enforce initial visibility
        if (!hasInitialised) {
            // Only on first placement; handles with stored positions skip this.
            enforceInitialVisibility(SHAFT_ANT_DIST, CONDYLE_POST);
        }
    }

//Inherits docs from superclass
    // Mutator for derived points
    @Override
    protected void setDerived() {
        // Current handle positions
        UPoint antDist = mHandles[SHAFT_ANT_DIST].getUserPoint();
        UPoint antProx = mHandles[SHAFT_ANT_PROX].getUserPoint();
        UPoint postDist = mHandles[SHAFT_POST_DIST].getUserPoint();
        UPoint postProx = mHandles[SHAFT_POST_PROX].getUserPoint();
        UPoint condylePost = mHandles[CONDYLE_POST].getUserPoint();
        UPoint condyleRef = mHandles[CONDYLE].getUserPoint();
        UPoint midBoxProx, midBoxDist;
        // Shaft components
        midBoxProx = Geometry.midPoint(antProx, postProx);
        midBoxDist = Geometry.midPoint(antDist, postDist);
        ULine femoralAxis = new ULine(midBoxProx, midBoxDist);
        // Same direction as femoralAxis: from the proximal midpoint toward the distal one.
        double shaftAxisAngle = calcFemoralAxisAngle();
        ULine distalCondyleBar = femoralAxis.perpendicularThroughPoint(condyleRef);
        // Foot of the perpendicular from CONDYLE onto the shaft axis.
        UPoint shaftAxisDist = Geometry.crossingPoint(femoralAxis, distalCondyleBar);
        mHandles[SHAFT_AXIS_DIST].setUserPoint(shaftAxisDist);
        mHandles[SHAFT_AXIS_PROX].setUserPoint
                (Geometry.getPolarPoint(shaftAxisDist, shaftAxisAngle, -2));
        // Condyle components
        if (mDragHandleIndex != CONDYLE_POST || !mInitialisedCondyleRadius) {
            // We only want to do this the first time we set the condyle handle
            // or in the case that we adjust the shaft position (which implies
            // a default radius adjustment)
            ULine posteriorAxis = new ULine(condyleRef, shaftAxisAngle);
            condylePost = getConstrainedPoint(posteriorAxis, condylePost);
            mCondyleRadius = Geometry.distance(condyleRef, condylePost);
            mInitialisedCondyleRadius = true;
        }
        // Any drag other than CONDYLE_POST puts the posterior point back on the shaft direction at
        // the stored radius. While CONDYLE_POST is dragged, it keeps the dragged position and
        // mCondyleRadius is left unchanged.
        if (mDragHandleIndex != CONDYLE_POST) {
            // In this case, the condyle radius hasn't changed, so just set
            // the condyle
            condylePost = Geometry.getPolarPoint(condyleRef,
                    shaftAxisAngle, -mCondyleRadius);
        }
        mHandles[CONDYLE_POST].setUserPoint(condylePost);
        // Rotational center
        double radius = Geometry.distance(condyleRef, condylePost);
        UPoint center = Geometry.getPolarPoint
                (condylePost, shaftAxisAngle + Math.PI / 2, radius);
        UPoint alternateCenter = Geometry.getPolarPoint
                (condylePost, shaftAxisAngle - Math.PI / 2, radius);
        // The center that's closer to the shaft axis is the one we want
        if (femoralAxis.distance(alternateCenter) < femoralAxis.distance(center)) {
            center = alternateCenter;
        }
        mHandles[CONDYLE_CENTER].setUserPoint(center);
        // Cutting plane components
        double thickness = getNominalThickness(3);
        // Both cut handles sit one nominal thickness back along the shaft direction, measured from
        // the axis foot and from CONDYLE respectively.
        mHandles[CUT_ANT].setUserPoint
                (Geometry.getPolarPoint(shaftAxisDist, shaftAxisAngle, -thickness));
        mHandles[CUT_POST].setUserPoint
                (Geometry.getPolarPoint(condyleRef, shaftAxisAngle, -thickness));
        // Reset bounds
        calcTotalNetBounds();
    }

//Inherits docs from superclass
    @Override
    protected Boundary updateBounds() {
        // setDerived rebuilds mTotalBounds as its last step, so the returned bounds match the new
        // handle positions.
        setDerived();
        return mTotalBounds;
    }

//Inherits docs from superclass

    @Override
    protected void startBodyDrag(boolean shiftDown, boolean specialDrag,
                                 int hitX, int hitY) {
        mRotating = specialDrag;
        if (mRotating) {
            mDragState = 1;
        } else if (mShaftBounds.contains(hitX, hitY)) {
            mDraggingComponent = SHAFT_DRAG;
            // Offset of the press from the reference handle. continueBodyDrag keeps this offset,
            // so the part moves with the pointer instead of jumping its handle onto it.
            mRefVect.x = hitX - mHandles[SHAFT_ANT_DIST].getDisplayPoint().x;
            mRefVect.y = hitY - mHandles[SHAFT_ANT_DIST].getDisplayPoint().y;
        } else if (mCondyleBounds.contains(hitX, hitY)) {
            mDraggingComponent = CONDYLE_DRAG;
            mRefVect.x = hitX - mHandles[CONDYLE].getDisplayPoint().x;
            mRefVect.y = hitY - mHandles[CONDYLE].getDisplayPoint().y;
        } else if (mTotalBounds.contains(hitX, hitY)) {
            // Drag the whole wizard, including the cutting plane
            mDraggingComponent = WHOLE_DRAG;
            mRefVect.x = hitX - mHandles[SHAFT_ANT_DIST].getDisplayPoint().x;
            mRefVect.y = hitY - mHandles[SHAFT_ANT_DIST].getDisplayPoint().y;
        } else {
            // We've missed all the elements, so fall back to the same
            // drag state as rotating
            mDragState = 1;
            mDraggingComponent = NO_DRAG;
        }
    }

//Inherits docs from superclass
    @Override
    protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY) {
        // Set on every drag step, including rotation and drags that hit no component.
        setHasBeenManipulated(true);
        if (!mRotating) {
            double relX, relY;
            switch (mDraggingComponent) {
                case NO_DRAG: {
                    // Do nothing
                    break;
                }
                case SHAFT_DRAG: {
                    // The handle has already moved in earlier steps, so this difference is only
                    // the pointer motion since the last step. A press 5 pixels right of the handle
                    // followed by a 3-pixel move gives a dX of 3.
                    relX = hitX - mHandles[SHAFT_ANT_DIST].getDisplayPoint().x;
                    relY = hitY - mHandles[SHAFT_ANT_DIST].getDisplayPoint().y;
                    moveShaftNet(relX - mRefVect.x, relY - mRefVect.y);
                    break;
                }
                case CONDYLE_DRAG: {
                    relX = hitX - mHandles[CONDYLE].getDisplayPoint().x;
                    relY = hitY - mHandles[CONDYLE].getDisplayPoint().y;
                    moveCondyleNet(relX - mRefVect.x, relY - mRefVect.y);
                    break;
                }
                case WHOLE_DRAG: {
                    relX = hitX - mHandles[SHAFT_ANT_DIST].getDisplayPoint().x;
                    relY = hitY - mHandles[SHAFT_ANT_DIST].getDisplayPoint().y;
                    moveWholeWizard(relX - mRefVect.x, relY - mRefVect.y);
                    break;
                }
            }
        }
    }

//**************************** Mutations ******************************//

    // Computes angle of femoral axis
    private double calcFemoralAxisAngle() {
        // Current handle positions
        UPoint antDist = mHandles[SHAFT_ANT_DIST].getUserPoint();
        UPoint antProx = mHandles[SHAFT_ANT_PROX].getUserPoint();
        UPoint postDist = mHandles[SHAFT_POST_DIST].getUserPoint();
        UPoint postProx = mHandles[SHAFT_POST_PROX].getUserPoint();
        UPoint midBoxProx, midBoxDist;
        midBoxProx = Geometry.midPoint(antProx, postProx);
        midBoxDist = Geometry.midPoint(antDist, postDist);
        return Geometry.angle(midBoxProx, midBoxDist);
    }

    /**
     * Returns the point on the axis nearest to the probe.
     */
    private UPoint getConstrainedPoint(ULine axis, UPoint probe) {
        // Constrain the drag point of the condyle to the axis of the femur
        // (ie, make it parallel, but at a different length
        return axis.closestPoint(probe);
    }

    // Calculated Boundary object for shaft in net
    private void calcShaftNetBounds() {
        // Move over the required points on the femur box
        GeneralPath shaftNet = new GeneralPath();
        DPoint p1 = mHandles[SHAFT_ANT_DIST].getDisplayPoint();
        DPoint p2 = mHandles[SHAFT_POST_DIST].getDisplayPoint();
        DPoint p3 = mHandles[SHAFT_POST_PROX].getDisplayPoint();
        DPoint p4 = mHandles[SHAFT_ANT_PROX].getDisplayPoint();
        shaftNet.moveTo((float) p1.x, (float) p1.y);
        shaftNet.lineTo((float) p2.x, (float) p2.y);
        shaftNet.lineTo((float) p3.x, (float) p3.y);
        shaftNet.lineTo((float) p4.x, (float) p4.y);
        // Closed and used unstroked, so the whole inside of the shaft box counts as a hit.
        shaftNet.closePath();
        mShaftBounds = new Boundary(shaftNet);
    }

    private void calcCondyleNetBounds() {
        GeneralPath condyleBoxPath = new GeneralPath();
        // Box component
        DPoint p1 = mHandles[SHAFT_AXIS_DIST].getDisplayPoint();
        DPoint p2 = mHandles[CONDYLE].getDisplayPoint();
        DPoint p3 = mHandles[CONDYLE_POST].getDisplayPoint();
        DPoint p4 = mHandles[CONDYLE_CENTER].getDisplayPoint();
        condyleBoxPath.moveTo((float) p1.x, (float) p1.y);
        condyleBoxPath.lineTo((float) p2.x, (float) p2.y);
        condyleBoxPath.lineTo((float) p3.x, (float) p3.y);
        condyleBoxPath.lineTo((float) p4.x, (float) p4.y);
        // Circle component
        DPoint ref = new DPoint(mHandles[CONDYLE_CENTER].getDisplayPoint());
        // Display-space radius, from CONDYLE_POST to CONDYLE_CENTER.
        float radius = (float) Geometry.distance(p3, p4);
        ref.x -= radius;
        ref.y -= radius;
        // The circle's box is widened by 4 on each side, plus 1. A radius of 20 around a centre x
        // of 100 gives a box from 76 to 125.
        Shape condyleCircle = new Ellipse2D.Double(ref.x - 4, ref.y - 4,
                radius + radius + 1 + 8,
                radius + radius + 1 + 8);
        mCondyleBounds = new Boundary();
        // The box path is left open and only its stroke is hit-tested, so clicks inside it miss
        // unless they fall within the circle.
        mCondyleBounds.addShape(STROKE_FACTORY.createStrokedShape(condyleBoxPath));
        mCondyleBounds.addShape(condyleCircle);
    }

    private void calcTotalNetBounds() {
        // Shaft and condyle bounds must be rebuilt first, because the total bounds merge them.
        calcShaftNetBounds();
        calcCondyleNetBounds();
        // Shaft axis component of the Bounds
        GeneralPath axisPath = new GeneralPath();
        DPoint p1 = mHandles[SHAFT_AXIS_DIST].getDisplayPoint();
        DPoint p2 = mHandles[SHAFT_AXIS_PROX].getDisplayPoint();
        axisPath.moveTo((float) p1.x, (float) p1.y);
        axisPath.lineTo((float) p2.x, (float) p2.y);
        mTotalBounds = new Boundary();
        mTotalBounds.addBoundary(mShaftBounds);
        mTotalBounds.addBoundary(mCondyleBounds);
        mTotalBounds.addShape(STROKE_FACTORY.createStrokedShape(axisPath));
    }

    private void moveShaftNet(double dX, double dY) {
        // Relies on the four shaft handles being numbered 0 to 3 in sequence.
        for (int i = SHAFT_ANT_DIST; i <= SHAFT_POST_PROX; i++) {
            double newX = mHandles[i].getDisplayPoint().x + dX;
            double newY = mHandles[i].getDisplayPoint().y + dY;
            mHandles[i].setDisplayPoint(newX, newY);
        }
    }

    private void moveCondyleNet(double dX, double dY) {
        // Relies on CONDYLE and CONDYLE_POST having adjacent numbers.
        for (int i = CONDYLE; i <= CONDYLE_POST; i++) {
            double newX = mHandles[i].getDisplayPoint().x + dX;
            double newY = mHandles[i].getDisplayPoint().y + dY;
            mHandles[i].setDisplayPoint(newX, newY);
        }
    }

    private void moveWholeWizard(double dX, double dY) {
        // Drag the whole wizard, including the cutting plane
        for (int i = 0; i < HANDLE_COUNT; i++) {
            double newX = mHandles[i].getDisplayPoint().x + dX;
            double newY = mHandles[i].getDisplayPoint().y + dY;
            mHandles[i].setDisplayPoint(newX, newY);
        }
    }

//**************************** Initializers ******************************//

    /* Creates figures and initializes their properties.
     */
    private void addFigures() {
        // Box figure displaying the shaft profile
        int[] handlesA = {SHAFT_ANT_DIST, SHAFT_ANT_PROX, SHAFT_POST_PROX, SHAFT_POST_DIST};
        // The handle order goes round the box, so the polygon does not cross itself.
        PolygonFigure poly = new PolygonFigure(handlesA);
        poly.setTransparency(0.1F, (float) 1.0);
        mFigureList.addFigure(poly);
        mFigureList.addFigure(new LineFigure(SHAFT_AXIS_DIST, SHAFT_AXIS_PROX, Figure.DASHED_STYLE));
        mFigureList.addFigure(new LineFigure(SHAFT_AXIS_DIST, CONDYLE));
        mFigureList.addFigure(new LineFigure(CONDYLE, CONDYLE_POST));
        // Posterior condyle handle is depth handle
        mHandles[CONDYLE_POST].setDisplayStyle(Handle.PERISCOPE_STYLE);
        CircleFigure circ = new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES, CONDYLE_CENTER,
                CONDYLE_POST);
        circ.setTransparency(0.1F, (float) 1.0);
        mFigureList.addFigure(circ);
        mFigureList.addFigure(new LineMeterFigure(CONDYLE_CENTER, CONDYLE_POST,
                mResBundle.getString("Femoral_Condyle_Radius")));
    }
}
