package com.dranora.ortho.wizard.osteotomy.axes;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AngleMeterFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityPlanner;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

/**
 * Wizard that fixes the distal tibial articular line from two talus handles and derives an axis
 * from it. The centre handle is kept at the midpoint of the talus line, and the axis leaves the
 * centre at mADTAAngle to that line. The guide and axis-end handles are recomputed on every
 * derivation.
 */
public class TibDistMetaphysisMLAxis extends MetaphysisAxisDefiner {

    // RESOURCES FOR LOCALIZED TEXT
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.axes.ResBundle");

    // INTERNAL WIZARD NAME
    private static final String WIZARD_NAME = "tib_dist_metaphysis_ml_axis";

    // I18N NAME
    private static final I18NString WIZARD_I18N_NAME = I18NString.getI18NString(mResBundle.getString(WIZARD_NAME));

    // HANDLE INDICES
    public static final int TALUS_ANT = 0;
    public static final int TALUS_POST = 1;
    public static final int ANGLE_LABEL = 2;
    public static final int CENTER_ANKLE = 3;
    public static final int GUIDE_ANT = 4;
    public static final int GUIDE_POST = 5;
    public static final int AXIS_END = 6;

    /**
     * Passed to the superclass as the handle count, so it must stay one more than the highest
     * handle index above.
     */
    public static final int HANDLE_COUNT = 7;

    // DRAG MODE
    public static final int ANKLE_DRAG = 2;

    /***
     * Define ADTA as 81 degrees at initialisation.
     */
    private double mADTAAngle = Math.toRadians(81.0);

    /**
     * Boundary of the line between the two anke points.
     */
    private transient Boundary mAnkleBounds;

    /*****
     * talus anterior point at the time of the last derivation call.
     */
    private transient UPoint tTalusAnt = null;

    /*****
     * talus posterior point at the time of the last derivation call.
     */
    private transient UPoint tTalusPost = null;

    /***
     * center ankle point at the time of the last derivation call
     */
    private transient UPoint tCenterAnkle = null;

    /*****
     * PARAMETRIC CONSTRUCTOR FOR THA WIZARDS. Constructs a new wizard, with
     * default initial annotations.
     *
     * @param planner the planner
     * @param view    the view to show the new wizard on.
     * @param id      the wizard id to set.
     * @param disp    the measurement laterality, ie which bone are we
     *                showing for.
     */
    public TibDistMetaphysisMLAxis(AbstractDeformityPlanner planner, TemplatingView view, Integer id,
                                   MeasurementLaterality disp) {
        // HANDLE_COUNT sizes mHandles, which every index constant above points into.
        super(planner, WIZARD_I18N_NAME, view, HANDLE_COUNT, id, disp);
    }

    /*****
     * CLASS DEFAULT CONSTRUCTOR
     */
    public TibDistMetaphysisMLAxis() {
        super(WIZARD_I18N_NAME);
    }


    /**
     * Only a distal axis is defined here, so all three proximal accessors return null and callers
     * must allow for that.
     */
    @Override
    public final UPoint getProximalShaftAxisPoint() {
        return null;
    }

    @Override
    public final UPoint getProximalShaftScreenPoint() {
        return null;
    }

    @Override
    public final UPoint getProximalPivotPoint() {
        return null;
    }

    /**
     * The distal axis runs from the ankle centre to the clipped end point set in setDerived.
     */
    @Override
    public final UPoint getDistalShaftAxisPoint() {
        return mHandles[CENTER_ANKLE].getUserPoint();
    }

    @Override
    public final UPoint getDistalShaftScreenPoint() {
        return mHandles[AXIS_END].getUserPoint();
    }

    @Override
    public final UPoint getDistalPivotPoint() {
        return getDistalShaftAxisPoint();
    }

    @Override
    public String toString() {
        return WIZARD_NAME;
    }

    /*****
     * Modified to save the angle.
     */
    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save)
            throws ClassNotFoundException, IOException {
        super.saveObjectArchiveData(save);

        // The tag 8330 must match the case in restoreObjectArchiveData, or a saved angle is passed
        // to the superclass on restore.
        save.writeDouble(mADTAAngle, OSTEOTOMY_TDMML_AXIS_ANGLE_ARC);
    }


    /*****
     * Modified to restore a saved angle.
     */
    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws ClassNotFoundException, IOException, OptionalDataException {
        // Records are routed by class ID. Only 8330 carries the angle, and every other ID goes to
        // the superclass.
        switch (restore.getClassID()) {
            case OSTEOTOMY_TDMML_AXIS_ANGLE_ARC:
                mADTAAngle = restore.readDouble();
                break;
            default:
                super.restoreObjectArchiveData(restore);
        }
    }


    @Override
    public BodyAxis[] getAppropriateAxis() {
        return BodyAxis.TRANSVERSE.getSingletonArray();
    }

    @Override
    public final HelpContextElementID getHelpContextElementID() {
        return HelpContextElementID.PLANNING_WIZARDS_TIB_DIST_META_AXIS;
    }

    @Override
    public void updateWizardMeasurements() {
        // With no view nothing is derived and no measurement is updated, but the superclass update
        // still runs.
        if (getView() != null) {
            // Derive first so the handles match the current angle before the measurement is
            // published.
            setDerived();

            // The angle is stored in radians and shown in degrees, so the initial 81 degrees is
            // reported as 81.
            updateMeasurement(StaticMeasurementKey.FULL_LEG_OST_ADTA_MKEY,
                    "ADTA_range", Math.toDegrees(mADTAAngle), 3);
        }

        super.updateWizardMeasurements();
    }

    @Override
    public void setAngle(double angInRadians) {
        // Radians in, and the wizard is re-derived at once so the axis handle follows the new
        // angle.
        mADTAAngle = angInRadians;
        updateWizardMeasurements();
    }

    @Override
    public double getAngle() {
        return mADTAAngle;
    }


    /**
     * Get an array of points describing a line along the max medial/proximal or lateral/distal
     * extent of the bone at the distal level of the osteotomy in the distal metaphyseal tibia.
     *
     * @param isMed is the med or lateral angle requested?
     * @return an array of points describing a line along the max extent of the bone at the proximal
     * level of the osteotomy.
     */
    @Override
    public UPoint[] calculateDistalOutline(boolean isMed) {
        UPoint aTalusAnt = mHandles[TALUS_ANT].getUserPoint();
        UPoint aTalusPost = mHandles[TALUS_POST].getUserPoint();
        UPoint aGuideAnt = mHandles[GUIDE_ANT].getUserPoint();
        UPoint aGuidePost = mHandles[GUIDE_POST].getUserPoint();

        // Each end of the guide line is extended outward by one talus width, parallel to the talus
        // line. A 40-unit talus line gives an outline 120 units long. isMed is not used.
        UPoint aTalusAntProx = aGuidePost.polarPoint(aTalusAnt.angle(aTalusPost), aTalusAnt.distance(aTalusPost));
        // The guide line starts at the anterior guide, so stepping in the post-to-ant direction
        // moves away from the guide.
        UPoint aTalusPostProx = aGuideAnt.polarPoint(aTalusPost.angle(aTalusAnt), aTalusAnt.distance(aTalusPost));

        return new UPoint[]{aTalusAntProx, aTalusPostProx};
    }

    /**
     * Get a single point that is closer to the bone than the talus line, in the direction of the
     * bone (i.e. hooking under it).
     */
    @Override
    public UPoint[] calculateBoneDownOutline(boolean isMed) {
        UPoint aTalusAnt = mHandles[TALUS_ANT].getUserPoint();
        UPoint aTalusPost = mHandles[TALUS_POST].getUserPoint();

        UPoint aLHSReturn;

        // either just below to the left, or just above to the right
        aLHSReturn = aTalusPost.polarPoint(aTalusAnt.angle(aTalusPost), aTalusAnt.distance(aTalusPost) * 0.6);

        return new UPoint[]{aLHSReturn};
    }

    /**
     * Get a single point that is further than the talus line, in the direction away from the
     * bone (i.e. pointing off the RHS).
     */
    @Override
    public UPoint[] calculateBoneUpOutline(boolean isMed) {
        UPoint aTalusAnt = mHandles[TALUS_ANT].getUserPoint();
        UPoint aTalusPost = mHandles[TALUS_POST].getUserPoint();

        UPoint aLHSReturn;

        // either just above to the left, or just below to the right
        aLHSReturn = aTalusAnt.polarPoint(aTalusPost.angle(aTalusAnt), aTalusPost.distance(aTalusAnt) * 0.6);

        return new UPoint[]{aLHSReturn};
    }


    /********************************************************************
     * Initialise the key locations
     *
     * @param bLHS is LHS being displayed?
     */
    @Override
    public void initialiseKeyPoints(boolean bLHS) {
        // what is this in user units
        double thePixelSize = getView().getScaling().mmToUsr(10.0);
        // The shaft line runs from the knee to the ankle, so its end point is the ankle.
        ULine dist_shaft = getShaftLine(getAppropriateBone());

        //the shaft line points from knee to ankle.
        double thedist_Ang = dist_shaft.getAngle();

        // This is perpendicular to the shaft, and the sign flips with the side so anterior points
        // the same anatomical way on either leg.
        double theAntAng = bLHS ? (thedist_Ang + (Math.PI / 2)) : (thedist_Ang - (Math.PI / 2));

        UPoint theCenterAnkle = dist_shaft.getEndPoint();
        // The talus points sit 20 mm either side of the shaft end, so their midpoint is the shaft
        // end itself.
        UPoint theTalusAnt = theCenterAnkle.polarPoint(theAntAng, thePixelSize * 2);
        UPoint theTalusPost = theCenterAnkle.polarPoint(theAntAng, -(thePixelSize * 2));

        // Key locations are written only when either talus key is missing, so positions already
        // stored in the drawing model are kept. The mid key is written with them.
        if (bLHS) {
            // right hand side and left hand side have different keys
            if (!getDrawingModel().isKeyLocationSet("LegOstTalusLatAntLeft")
                    || !getDrawingModel().isKeyLocationSet("LegOstTalusLatPostLeft")) {
                // try either to set the specific sagittalLat point
                addKeyLocation("LegOstTalusLatAntLeft", theTalusAnt);
                addKeyLocation("LegOstTalusLatPostLeft", theTalusPost);

                // the ankle point
                UPoint theMid = theTalusAnt.midPoint(theTalusPost);
                addKeyLocation("LegOstTalusLatMidLeft", theMid);
            }
        } else {// not in the database yet
            if (!getDrawingModel().isKeyLocationSet("LegOstTalusLatAntRight")
                    || !getDrawingModel().isKeyLocationSet("LegOstTalusLatPostRight")) {
                // try either to set the specific sagittalLat point
                addKeyLocation("LegOstTalusLatAntRight", theTalusAnt);
                addKeyLocation("LegOstTalusLatPostRight", theTalusPost);

                // the ankle point
                UPoint theMid = theTalusAnt.midPoint(theTalusPost);
                addKeyLocation("LegOstTalusLatMidRight", theMid);
            }
        }
    }


    /*****
     * virtual method, which allows subclasses to override the startBodyDrag,
     * for each individual drag type (handle, body body or rotate)
     *
     * @param addSel true to rotate
     * @param speed  true to force SPECIAL DRAG
     * @param newX   current mouse x position
     * @param newY   current mouse y position
     */
    @Override
    protected void startBodyDrag(boolean addSel, boolean speed, int newX,
                                 int newY) {
        // The superclass runs first and may already have claimed the drag for a handle. The ankle
        // line is only tested when nothing was hit.
        super.startBodyDrag(addSel, speed, newX, newY);

        // which drag mode
        if (mDraggingComponent == 0) {
            // in rotate mode?
            this.mRotating = addSel || speed;

            if (mRotating) {
                startRotate(newX, newY);
            } else {
                // which drawn shape has been hit
                if (mAnkleBounds.contains(newX, newY)) {
                    mDraggingComponent = ANKLE_DRAG;

                    // set the reference vector relative to the anterior talus handle
                    DPoint centreHandle = mHandles[TALUS_ANT].getDisplayPoint();

                    // set the reference vector from the mouse to the handle
                    mRefVect.x = newX - centreHandle.x;
                    mRefVect.y = newY - centreHandle.y;
                } else
                    mDragState = 1;
            }
        }
    }

    /*****
     * virtual method, which allows subclasses to override the
     * continueBodyDrag, for each individual drag mode (handle, body or rotate)
     *
     * @param addSel add select mode
     * @param newX   current mouse x
     * @param newY   current mouse y
     */
    @Override
    protected void continueBodyDrag(boolean addSel, int newX, int newY) {
        // Any body drag marks the wizard as manipulated, including rotations.
        setHasBeenManipulated(true);

        if (mRotating)
            rotate(newX, newY);
        else {
            switch (mDraggingComponent) {
                case ANKLE_DRAG:
                    // what is the reference handle?
                    DPoint centreHandle = mHandles[TALUS_ANT].getDisplayPoint();

                    // compute the new vector to the mouse from the reference handle
                    double vX = newX - centreHandle.x;
                    double vY = newY - centreHandle.y;

                    // just move both talus handles
                    moveAll(vX - mRefVect.x, vY - mRefVect.y);
                    break;
                default:
                    super.continueBodyDrag(addSel, newX, newY);
                    break;
            }
        }
    }

    @Override
    public BodyArea getAppropriateBone() {
        return BodyArea.LOWER_LEG;
    }

    /*****
     * Derive stuff
     */
    @Override
    protected void setDerived() {
        // Nothing is derived until a drawing model exists.
        if (getDrawingModel() != null) {
            try {
                // what are the draw panel bounds (in user pixel units)
                URectangle theRect = getDrawingModel().getDrawingPanelUBoundary();

                UPoint theTalusAnt = mHandles[TALUS_ANT].getUserPoint();
                UPoint theTalusPost = mHandles[TALUS_POST].getUserPoint();

                UPoint theCenterAnkle;

                // what is the key location
                mHandles[CENTER_ANKLE].syncKeyLocation();
                theCenterAnkle = mHandles[CENTER_ANKLE].getUserPoint();

                // has the center moved
                if (theTalusAnt.equals(tTalusAnt) && theTalusPost.equals(tTalusPost)
                        && !theCenterAnkle.equals(tCenterAnkle)) {
                    // move the talus points with the ankle point
                    theTalusAnt = tTalusAnt.move(tCenterAnkle, theCenterAnkle);
                    theTalusPost = tTalusPost.move(tCenterAnkle, theCenterAnkle);

                    // update handles
                    mHandles[TALUS_ANT].setUserPoint(theTalusAnt);
                    mHandles[TALUS_POST].setUserPoint(theTalusPost);
                    tCenterAnkle = theCenterAnkle;
                } else {
                    tCenterAnkle = Geometry.midPoint(theTalusAnt, theTalusPost);
                }
                // place the centre handle
                mHandles[CENTER_ANKLE].setUserPoint(tCenterAnkle);

                // remember these points for the next time.
                tTalusAnt = theTalusAnt;
                tTalusPost = theTalusPost;

                // adjust the reference guides
                boolean bLHS = getDisplaySide() == Side.LEFT;
                double theCurSagAngle;

                // The guides run perpendicular to the talus line, turned by side so they point the
                // same anatomical way on either leg.
                if (bLHS) {
                    theCurSagAngle = theTalusAnt.angle(theTalusPost) + (Math.PI / 2);
                } else {
                    theCurSagAngle = theTalusAnt.angle(theTalusPost) - (Math.PI / 2);
                }

                // make the side go away from body
                double theGuideOffset = getView().getScaling().mmToUsr(10.0);

                // first set the sagittal and lateral point
                mHandles[GUIDE_ANT].setUserPoint(Geometry.getPolarPoint(
                        theTalusAnt, theCurSagAngle, 2 * theGuideOffset));
                mHandles[GUIDE_POST].setUserPoint(Geometry.getPolarPoint(
                        theTalusPost, theCurSagAngle, 2 * theGuideOffset));

                // now the shaft angle...make up on the fly
                double theDistAng;

                // The axis is turned from the talus direction by pi minus the ADTA. For the
                // default 81 degrees that is 99 degrees, subtracted on the left side and added on
                // the right.
                if (getDisplaySide() == Side.LEFT) {
                    theDistAng = theTalusAnt.angle(theTalusPost)
                            - ((Math.PI) - mADTAAngle);
                } else {
                    theDistAng = theTalusAnt.angle(theTalusPost)
                            + ((Math.PI) - mADTAAngle);
                }

                // make up this line
                ULine theShaftLine = new ULine(tCenterAnkle, theDistAng);

                // clip by the draw panel
                if (theRect.getWidth() > 0 && theRect.getHeight() > 0)
                    theShaftLine = theShaftLine.clippedLine(theRect);

                // compute angles
                double theStartAngle = Geometry.angle(tCenterAnkle,
                        theShaftLine.getStartPoint());

                double theEndAngle = Geometry.angle(tCenterAnkle, theShaftLine
                        .getEndPoint());

                // now test angle between these to establish which is the
                // closest

                if (Math.abs(Geometry.normaliseAngle(theDistAng
                        - theStartAngle)) < Math.abs(Geometry
                        .normaliseAngle(theDistAng - theEndAngle))) {
                    mHandles[AXIS_END].setUserPoint(theShaftLine
                            .getStartPoint());
                } else {
                    mHandles[AXIS_END]
                            .setUserPoint(theShaftLine.getEndPoint());
                }

                // The hit bounds use the talus handles' display points as they stand after this
                // derivation.
                calcAnkleBounds();
            } catch (IdenticalPointsException ex) {
            }
        }
    }

    /*******************************************************************
     * Note that correct bounds update so that the Hit testing can
     * work properly.
     *
     * @return The bounding rectangle.
     */
    @Override
    protected Boundary updateBounds() {
        Boundary theBounds = new Boundary();

        // The null check skips derivation before initialiseHandles has created the handles.
        if (isVisible() && mHandles[TALUS_ANT] != null) {
            // first of all ensure that the primary derived quantities are
            // ok.
            setDerived();

            // merge in the ankle bounds
            theBounds.addBoundary(mAnkleBounds);
        }

        return theBounds;
    }

    /*****
     * Extends the superclass method to add the talus lines and the angle label.
     */
    @Override
    protected void addFigures() {
        // lateral and sagittalLat lines line
        addLineFig(TALUS_ANT, TALUS_POST, Figure.STANDARD_STYLE, null, 1f);
        addLineFig(TALUS_ANT, GUIDE_ANT, Figure.GUIDE_LINE_STYLE, null, 1f);
        addLineFig(TALUS_POST, GUIDE_POST, Figure.GUIDE_LINE_STYLE, null, 1f);

        // add text label for sagittal in degrees
        AngleMeterFigure theFig = new AngleMeterFigure(TALUS_ANT, CENTER_ANKLE, AXIS_END);
        theFig.addActionListener(new AngleActionListener(this));
        theFig.setToolTipText(mResBundle.getString("ADTA"));

        mFigureList.addFigure(theFig);

    }

    /*****
     * Called by the constructor to initialise the handles.
     */
    @Override
    protected void initialiseHandles() {
        // is its LHS?
        boolean bLHS = getDisplaySide() == Side.LEFT;

        // set up the key positions.
        initialiseKeyPoints(bLHS);

        // set up handles from key points
        if (bLHS) {
            mHandles[TALUS_ANT] = new Handle(getDrawingModel(),
                    "LegOstTalusLatAntLeft");
            mHandles[TALUS_POST] = new Handle(getDrawingModel(),
                    "LegOstTalusLatPostLeft");
        } else {
            mHandles[TALUS_ANT] = new Handle(getDrawingModel(),
                    "LegOstTalusLatAntRight");
            mHandles[TALUS_POST] = new Handle(getDrawingModel(),
                    "LegOstTalusLatPostRight");
        }
        // these are NOT interactive
        mHandles[ANGLE_LABEL] = new Handle(getDrawingModel());

        String theMidKey = bLHS ? "LegOstTalusLatMidLeft"
                : "LegOstTalusLatMidRight";

        // The centre shares the mid key written by initialiseKeyPoints for the same side.
        mHandles[CENTER_ANKLE] = new Handle(getDrawingModel(), theMidKey);
        mHandles[GUIDE_ANT] = new Handle(getDrawingModel());
        mHandles[GUIDE_POST] = new Handle(getDrawingModel());
        mHandles[AXIS_END] = new Handle(getDrawingModel());

        // these are never interactive
        mHandles[ANGLE_LABEL].setVisible(false);
        mHandles[AXIS_END].setVisible(false);
        mHandles[GUIDE_ANT].setVisible(false);
        mHandles[GUIDE_POST].setVisible(false);

        // this is not interactive!
        mHandles[CENTER_ANKLE].setInteractive(false);
        mHandles[CENTER_ANKLE].setDisplayStyle(Handle.CROSS_HAIR_STYLE);

        // call method to setup the drawing objects
        addFigures();

        // set up visibility
        enforceInitialVisibility(TALUS_ANT, TALUS_POST);
    }

    /*****
     * Calculates bounds for the line between the 2 ankle points
     */
    private void calcAnkleBounds() {
        // create a stroked path
        GeneralPath thePath = new GeneralPath();

        // get the 2 display points
        DPoint p1 = mHandles[TALUS_ANT].getDisplayPoint();
        DPoint p2 = mHandles[TALUS_POST].getDisplayPoint();

        // build the path
        thePath.moveTo((float) p1.x, (float) p1.y);
        thePath.lineTo((float) p2.x, (float) p2.y);

        // now make a Path2D from the stroke path.
        GeneralPath theOutline = new GeneralPath();

        // Stroking gives the thin segment an area, so a click near the line counts as a hit.
        theOutline.append(STROKE_FACTORY.createStrokedShape(thePath), false);

        mAnkleBounds = new Boundary(theOutline);
    }

    /*****
     * Private method to move the two talus handles.
     *
     * @param dx the amount to move the wizard in X
     * @param dy the amount to move the wizard in Y.
     */
    private void moveAll(double dx, double dy) {
        // This relies on TALUS_ANT and TALUS_POST being indices 0 and 1.
        for (int theCnt = 0; theCnt <= 1; theCnt++) {
            // set the new point
            double theX = mHandles[theCnt].getDisplayPoint().x + dx;
            double theY = mHandles[theCnt].getDisplayPoint().y + dy;

            // set the point.
            mHandles[theCnt].setDisplayPoint(theX, theY);
        }
    }
}
