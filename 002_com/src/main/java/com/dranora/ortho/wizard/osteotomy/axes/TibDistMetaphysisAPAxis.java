/*
 * Models a distal tibial metaphysis axis on the sagittal view of the lower leg. The user places
 * two talus handles that form the ankle joint line, and a stored angle (LDTA, in radians) sets the
 * axis direction relative to that line. setDerived rebuilds the ankle centre, two guide points,
 * the axis end point clipped to the drawing panel, and the hit area around the joint line. The
 * measurement update, the bounds update and the angle setter all call it. Dragging the joint line
 * moves both talus handles together; a drag with shift or the special flag rotates. Only the angle
 * goes into the archive, and the handle positions come from named key locations in the drawing
 * model.
 */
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

public class TibDistMetaphysisAPAxis extends MetaphysisAxisDefiner {

    private static final OVResourceBundle mResBundle = OVResourceBundle.
            getBundle("com.dranora.ortho.wizard.osteotomy.axes.ResBundle");

    private static final String WIZARD_NAME = "tib_dist_metaphysis_ap_axis";    //NOI18N
    private static final I18NString WIZARD_I18N_NAME =
            I18NString.getI18NString(mResBundle.getString(WIZARD_NAME));

    /**
     * Indices into mHandles; HANDLE_COUNT is the array size passed to the superclass. The talus
     * handles are 0 and 1, so the loop in moveAll and the range given to enforceInitialVisibility
     * cover exactly those two.
     */
    public static final int TALUS_MED = 0;
    public static final int TALUS_LAT = 1;
    public static final int ANGLE_LABEL = 2;
    public static final int CENTER_ANKLE = 3;
    public static final int GUIDE_MED = 4;
    public static final int GUIDE_LAT = 5;
    public static final int AXIS_END = 6;
    public static final int HANDLE_COUNT = 7;
    /**
     * Stored in mDraggingComponent when a press lands on the stroked joint line; continueBodyDrag
     * switches on it.
     */
    public static final int ANKLE_DRAG = 2;

    /**
     * Radians; the default of pi/2 (90 degrees) makes the axis perpendicular to the joint line.
     */
    private double mLDTAAngle = Math.PI / 2.0;

    /**
     * Rebuilt from display coordinates by calcAnkleBounds on each successful setDerived, and read
     * by startBodyDrag for hit tests.
     */
    private transient Boundary mAnkleBounds;

    /**
     * Positions seen by the previous setDerived call, used to tell whether only the ankle centre
     * moved since then; being transient, they are not archived.
     */
    private transient UPoint tTalusMed = null;
    private transient UPoint tTalusLat = null;
    private transient UPoint tCenterAnkle = null;

    public TibDistMetaphysisAPAxis(final AbstractDeformityPlanner wizard, final TemplatingView view, final Integer id,
            final MeasurementLaterality side) {
        super(wizard, WIZARD_I18N_NAME, view, HANDLE_COUNT, id, side);
    }

    /**
     * Constructor using default parameters, for use in object re-/serialisation.
     */
    public TibDistMetaphysisAPAxis() {
        super(WIZARD_I18N_NAME);
    }

    /**
     * This axis has no proximal end, so the three proximal getters return null.
     */
    public final UPoint getProximalShaftAxisPoint() {
        return null;
    }

    public final UPoint getProximalPivotPoint() {
        return null;
    }

    public final UPoint getProximalShaftScreenPoint() {
        return null;
    }

    /**
     * The ankle centre serves as both the distal shaft point and the pivot.
     */
    public final UPoint getDistalShaftAxisPoint() {
        return mHandles[CENTER_ANKLE].getUserPoint();
    }

    /**
     * Set by setDerived to the end of the axis line on the panel boundary.
     */
    public final UPoint getDistalShaftScreenPoint() {
        return mHandles[AXIS_END].getUserPoint();
    }

    public final UPoint getDistalPivotPoint() {
        return getDistalShaftAxisPoint();
    }

    public String toString() {
        return WIZARD_NAME;
    }

    @Override
    public void saveObjectArchiveData(final ObjectArchiveStream save) throws ClassNotFoundException, IOException {
        super.saveObjectArchiveData(save);

        // The angle is written under its own class ID, which restoreObjectArchiveData matches to
        // read it back.
        save.writeDouble(mLDTAAngle, OSTEOTOMY_TDMAP_AXIS_ANGLE_ARC);
    }

    @Override
    public void restoreObjectArchiveData(final ObjectRestoreStream restore) throws ClassNotFoundException,
            IOException, OptionalDataException {
        // Called once per archived record; the angle record sets mLDTAAngle, and every other ID
        // goes to the superclass.
        switch (restore.getClassID()) {
            case OSTEOTOMY_TDMAP_AXIS_ANGLE_ARC:
                mLDTAAngle = restore.readDouble();
                break;

            default:
                super.restoreObjectArchiveData(restore);
                break;
        }
    }

    public BodyAxis[] getAppropriateAxis() {
        return BodyAxis.SAGITTAL.getSingletonArray();
    }

    public final HelpContextElementID getHelpContextElementID() {
        return HelpContextElementID.PLANNING_WIZARDS_TIB_DIST_META_AXIS;
    }

    public void updateWizardMeasurements() {
        // Skipped without a view, because setDerived reads the view's scaling.
        if (getView() != null) {
            setDerived();
            // Reported in degrees, so the default pi/2 shows as 90.
            updateMeasurement(StaticMeasurementKey.FULL_LEG_OST_LDTA_MKEY, "LDTA_range", Math.toDegrees(mLDTAAngle), 3);
        }

        super.updateWizardMeasurements();
    }

    public void setAngle(final double angInRadians) {
        mLDTAAngle = angInRadians;
        // Recomputes the derived handles and the measurement right away, so the axis follows the
        // new angle.
        updateWizardMeasurements();
    }

    public double getAngle() {
        return mLDTAAngle;
    }

    /**
     * Builds four points in the order medial proximal, medial distal, lateral distal, lateral
     * proximal. Lateral points are laid off from the medial guide and ground points toward
     * lateral, and medial points from the lateral ones toward medial, at two and three joint
     * widths. For example, a 40-unit joint gives offsets of 80 and 120.
     */
    public UPoint[] calculateDistalOutline(final boolean isLeft) {
        final UPoint med = mHandles[TALUS_MED].getUserPoint();
        final UPoint lat = mHandles[TALUS_LAT].getUserPoint();
        final UPoint latGuide = mHandles[GUIDE_LAT].getUserPoint();
        final UPoint latGround = lat.extend(latGuide, 5);

        final UPoint medGuide = mHandles[GUIDE_MED].getUserPoint();
        final UPoint medGround = med.extend(medGuide, 5);
        final UPoint latProxFoot = medGuide.polarPoint(med.angle(lat), med.distance(lat) * 2);
        final UPoint latDistFoot = medGround.polarPoint(med.angle(lat), med.distance(lat) * 3);
        final UPoint medProxFoot = latGuide.polarPoint(lat.angle(med), med.distance(lat) * 2);
        final UPoint medDistFoot = latGround.polarPoint(lat.angle(med), med.distance(lat) * 3);
        return new UPoint[] { medProxFoot, medDistFoot, latDistFoot, latProxFoot};
    }

    public UPoint[] calculateBoneDownOutline(final boolean isLeft) {
        final UPoint med = mHandles[TALUS_MED].getUserPoint();
        final UPoint lat = mHandles[TALUS_LAT].getUserPoint();
        // A single point past the medial talus, directed away from lateral, at 0.6 of the joint
        // width; a 50-unit joint puts it 30 units out.
        final UPoint point = med.polarPoint(lat.angle(med), lat.distance(med) * 0.6);
        return new UPoint[] { point};
    }

    public UPoint[] calculateBoneUpOutline(final boolean isLeft) {
        final UPoint med = mHandles[TALUS_MED].getUserPoint();
        final UPoint lat = mHandles[TALUS_LAT].getUserPoint();
        // The mirror of the down outline: 0.6 joint widths past the lateral talus, away from
        // medial.
        final UPoint point = lat.polarPoint(med.angle(lat), med.distance(lat) * 0.6);
        return new UPoint[] { point};
    }

    public void initialiseKeyPoints(final boolean beLeft) {
        // One centimetre in user units; the default talus points sit 2 cm on either side of the
        // shaft line's end, at right angles to it.
        final double cm = getView().getScaling().mmToUsr(10);
        final ULine shaftLine = getShaftLine(getAppropriateBone());
        final double distAng = shaftLine.getAngle();
        double medAng;

        // The quarter turn is subtracted on the left and added on the right, so the medial point
        // lands on the correct side for each display side.
        if (beLeft) {
            medAng = distAng - (Math.PI / 2.0);
        }
        else {
            medAng = distAng + (Math.PI / 2.0);
        }

        final UPoint ankCtr = shaftLine.getEndPoint();
        final double ankW = cm * 2;
        final UPoint med = ankCtr.polarPoint(medAng, ankW);
        // The negative distance puts the lateral point opposite the medial one, making the default
        // joint 4 cm wide and centred on ankCtr.
        final UPoint lat = ankCtr.polarPoint(medAng, -ankW);

//        Add key locations for the current side if not already set
        if (beLeft) {
            // Key locations are written only when either talus point is missing, so positions
            // already placed survive. Both points and their midpoint are written together to keep
            // them consistent.
            if (!getDrawingModel().isKeyLocationSet("LegOstTalusSagMedLeft") ||
                    !getDrawingModel().isKeyLocationSet("LegOstTalusSagLatLeft")) {
                addKeyLocation("LegOstTalusSagMedLeft", med);
                addKeyLocation("LegOstTalusSagLatLeft", lat);
                final UPoint mid = med.midPoint(lat);
                addKeyLocation("LegOstTalusSagMidLeft", mid);
            }
        }
        else {
            if (!getDrawingModel().isKeyLocationSet("LegOstTalusSagMedRight") ||
                    !getDrawingModel().isKeyLocationSet("LegOstTalusSagLatRight")) {
                addKeyLocation("LegOstTalusSagMedRight", med);
                addKeyLocation("LegOstTalusSagLatRight", lat);
                final UPoint mid = med.midPoint(lat);
                addKeyLocation("LegOstTalusSagMidRight", mid);
            }
        }
    }

    public BodyArea getAppropriateBone() {
        return BodyArea.LOWER_LEG;
    }

    /**
     * Brings every dependent handle into line with the talus handles and the angle; the order
     * matters because the guides and the axis use the resolved centre.
     */
    protected void setDerived() {
        if (getDrawingModel() != null) {
            try {
                final URectangle panelBoundary = getDrawingModel().getDrawingPanelUBoundary();
                UPoint med = mHandles[TALUS_MED].getUserPoint();
                UPoint lat = mHandles[TALUS_LAT].getUserPoint();
                // Refreshes the centre handle from its key location before the comparison below,
                // so a move made through the key location is seen.
                mHandles[CENTER_ANKLE].syncKeyLocation();
                UPoint ankle = mHandles[CENTER_ANKLE].getUserPoint();

                // If only the ankle centre moved, carry the talus points along with it
                if (med.equals(tTalusMed) && lat.equals(tTalusLat) && !ankle.equals(tCenterAnkle)) {
                    med = tTalusMed.move(tCenterAnkle, ankle);
                    lat = tTalusLat.move(tCenterAnkle, ankle);
                    mHandles[TALUS_MED].setUserPoint(med);
                    mHandles[TALUS_LAT].setUserPoint(lat);
                    tCenterAnkle = ankle;
                }
                else {
                    // Otherwise the centre is pinned to the joint midpoint, overriding any
                    // independent move of the centre.
                    tCenterAnkle = Geometry.midPoint(med, lat);
                }
                mHandles[CENTER_ANKLE].setUserPoint(tCenterAnkle);

                tTalusMed = med;
                tTalusLat = lat;

                final ULine jointLine = new ULine(med, lat);
                double shaftAngle;

                // The angle is added on the left and subtracted on the right, so LDTA is measured
                // on the same anatomical side for both legs.
                if (getDisplaySide() == Side.LEFT) {
                    shaftAngle = jointLine.getAngle() + mLDTAAngle;
                }
                else {
                    shaftAngle = jointLine.getAngle() - mLDTAAngle;
                }

                final double cm = getView().getScaling().mmToUsr(10);

                // Guide points lie 2 cm from each talus point, against the shaft direction.
                mHandles[GUIDE_MED].setUserPoint(Geometry.getPolarPoint(med, shaftAngle, -cm * 2));

                mHandles[GUIDE_LAT].setUserPoint(Geometry.getPolarPoint(lat, shaftAngle, -cm * 2));

                // An unbounded line through the centre along the shaft; it is clipped only when
                // the panel has a positive size.
                ULine axisLine = new ULine(tCenterAnkle, shaftAngle);

                if ((panelBoundary.getWidth() > 0) && (panelBoundary.getHeight() > 0)) {
                    axisLine = axisLine.clippedLine(panelBoundary);
                }

                // Picks whichever clipped end lies in the shaft direction from the centre. That
                // end's angle differs from shaftAngle by about 0, the other by about pi. With
                // shaftAngle 1.0 and end angles 1.0 and 1.0−pi, the start point wins.
                final double angSt = Geometry.angle(tCenterAnkle, axisLine.getStartPoint());
                final double angEn = Geometry.angle(tCenterAnkle, axisLine.getEndPoint());

                if (Math.abs(Geometry.normaliseAngle(shaftAngle - angSt)) <
                        Math.abs(Geometry.normaliseAngle(shaftAngle - angEn))) {
                    mHandles[AXIS_END].setUserPoint(axisLine.getStartPoint());
                }
                else {
                    mHandles[AXIS_END].setUserPoint(axisLine.getEndPoint());
                }
                calcAnkleBounds();
            }
            catch (IdenticalPointsException iPEx) {

            }
        }
    }

    protected Boundary updateBounds() {
        // Empty when hidden or before the handles exist; otherwise setDerived runs first so the
        // ankle bounds are current.
        final Boundary bounds = new Boundary();

        if (isVisible() && (mHandles[TALUS_MED] != null)) {
            setDerived();
            bounds.addBoundary(mAnkleBounds);
        }

        return bounds;
    }

    /**
     * The angle meter spans the lateral talus, the centre and the axis end, so it shows the angle
     * between joint line and axis. Its listener is the base class's angle listener bound to this
     * axis.
     */
    protected void addFigures() {
//        Add ankle joint line and guide lines
        addLineFig(TALUS_MED, TALUS_LAT, Figure.STANDARD_STYLE, null, 1f);
        addLineFig(TALUS_MED, GUIDE_MED, Figure.STANDARD_STYLE, null, 0.7f);
        addLineFig(TALUS_LAT, GUIDE_LAT, Figure.STANDARD_STYLE, null, 0.7f);
        final AngleMeterFigure angFig = new AngleMeterFigure(TALUS_LAT, CENTER_ANKLE, AXIS_END);
        angFig.addActionListener(new MetaphysisAxisDefiner.AngleActionListener(this));
        angFig.setToolTipText(mResBundle.getString("LDTA"));
        mFigureList.addFigure(angFig);
    }

    protected void startBodyDrag(final boolean shiftDown, final boolean specialDrag, final int hitX, final int hitY) {
        super.startBodyDrag(shiftDown, specialDrag, hitX, hitY);

//        First, test for the hit objects (handles)
        if (mDraggingComponent == 0) {
//                    In angle mode? then rotate
            mRotating = shiftDown || specialDrag;

            if (mRotating) {
                startRotate(hitX, hitY);
            }
            else {
                if (mAnkleBounds.contains(hitX, hitY)) {
                    mDraggingComponent = ANKLE_DRAG;
                    // The offset from the medial handle is recorded so the grab point stays under
                    // the cursor during the drag.
                    mRefVect.x = hitX - mHandles[TALUS_MED].getDisplayPoint().x;
                    mRefVect.y = hitY - mHandles[TALUS_MED].getDisplayPoint().y;
                }
//            Initiate overall drag?
                else {
                    mDragState = 1;
                }
            }
        }
    }

    protected void continueBodyDrag(final boolean shiftDown, final int hitX, final int hitY) {
        setHasBeenManipulated(true);

        if (mRotating) {
            rotate(hitX, hitY);
        }
        else {
            switch (mDraggingComponent) {
              case ANKLE_DRAG:
                  // The displacement is the current offset from the medial handle minus the stored
                  // one. With stored offset (5,3), medial handle at (100,50) and hit at (115,53),
                  // the offset is (15,3) and the move is (10,0).
                  final DPoint ref = mHandles[TALUS_MED].getDisplayPoint();
                  final double relX = hitX - ref.x;
                  final double relY = hitY - ref.y;
                  moveAll(relX - mRefVect.x, relY - mRefVect.y);
                  break;

            default:
                super.continueBodyDrag(shiftDown, hitX, hitY);
            }
        }
    }

    protected void initialiseHandles() {
        final boolean beLeftSide = getDisplaySide() == Side.LEFT;
        // Must run before the handles below are built, so the named key locations they refer to
        // already exist.
        initialiseKeyPoints(beLeftSide);

//        The major handles that depend on anatomy or side
        if (beLeftSide) {
            mHandles[TALUS_MED] = new Handle(getDrawingModel(), "LegOstTalusSagMedLeft");
            mHandles[TALUS_LAT] = new Handle(getDrawingModel(), "LegOstTalusSagLatLeft");
        }
        else {
            mHandles[TALUS_MED] = new Handle(getDrawingModel(), "LegOstTalusSagMedRight");
            mHandles[TALUS_LAT] = new Handle(getDrawingModel(), "LegOstTalusSagLatRight");
        }

        mHandles[ANGLE_LABEL] = new Handle(getDrawingModel());
        mHandles[CENTER_ANKLE] = new Handle(getDrawingModel(), beLeftSide ? "LegOstTalusSagMidLeft"
                : "LegOstTalusSagMidRight");
        mHandles[GUIDE_MED] = new Handle(getDrawingModel());
        mHandles[GUIDE_LAT] = new Handle(getDrawingModel());
        mHandles[AXIS_END] = new Handle(getDrawingModel());
//        Set all visibilities
        mHandles[ANGLE_LABEL].setVisible(false);
        mHandles[AXIS_END].setVisible(false);
        mHandles[GUIDE_MED].setVisible(false);
        mHandles[GUIDE_LAT].setVisible(false);
        // The centre is derived by setDerived and not dragged directly.
        mHandles[CENTER_ANKLE].setInteractive(false);
        mHandles[CENTER_ANKLE].setDisplayStyle(Handle.CROSS_HAIR_STYLE);

//        Add all figures
        addFigures();
        enforceInitialVisibility(0, TALUS_LAT);
    }

    /**
     * The hit area is the joint segment stroked by STROKE_FACTORY in display coordinates, matching
     * the display coordinates of the hit tests.
     */
    private void calcAnkleBounds() {
        final GeneralPath path = new GeneralPath();
        final DPoint med = mHandles[TALUS_MED].getDisplayPoint();
        final DPoint lat = mHandles[TALUS_LAT].getDisplayPoint();

        path.moveTo((float) med.x, (float) med.y);

        path.lineTo((float) lat.x, (float) lat.y);

        final GeneralPath stroked = new GeneralPath();

        stroked.append(STROKE_FACTORY.createStrokedShape(path), false);

        mAnkleBounds = new Boundary(stroked);
    }

    /**
     * Shifts only the two talus handles, in display coordinates; the derived handles follow on the
     * next setDerived.
     */
    private void moveAll(final double dX, final double dY) {
        double newX;
        double newY;

        for (int i = 0; i <= TALUS_LAT; i++) {
            newX = mHandles[i].getDisplayPoint().x + dX;
            newY = mHandles[i].getDisplayPoint().y + dY;
            mHandles[i].setDisplayPoint(newX, newY);
        }
    }
}
