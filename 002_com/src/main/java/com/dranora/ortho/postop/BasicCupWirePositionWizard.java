/*
 * Models a hemispherical cup on an image as a set of fourteen handles. Four of them (the two mouth
 * diameter ends, the mouth ellipse point and the dome control point) are bound to
 * laterality-specific key points and can be dragged. deriveSphere rebuilds the mouth ellipse from
 * those four and places the sphere center, pole, edge and mouth minor handles. setDerived then
 * fixes the dome ellipse, yaw and wire join handles and writes the cup center key location. The
 * drag hooks keep the mouth ellipse and dome control handles in a fixed relation to the mouth
 * diameter. updateWizardMeasurements turns the stored raw roll, pitch and yaw into degree
 * measurements.
 */
package com.dranora.ortho.postop;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingModel;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.figure.CircleFigure;
import com.dranora.ortho.figure.EllipseFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.LineMeterFigure;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UEllipse;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.KeyLocations;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;

import java.awt.Color;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.OptionalDataException;

public abstract class BasicCupWirePositionWizard extends PostOpWizard {

    /**
     * Indices into mHandles. Indices 0 to 3 are the handles that getKeyPoint binds to key points.
     * The others are positioned by deriveSphere and setDerived. HANDLE_COUNT is the array size
     * passed to the superclass.
     */
    public final static int MOUTH_DIAM_LAT = 0;
    public final static int MOUTH_DIAM_MED = 1;
    public final static int MOUTH_ELLIPSE = 2;
    public final static int DOME_CONTROL_POINT = 3;
    public final static int MOUTH_MINOR = 4;
    public final static int DOME_ELLIPSE = 5;
    public final static int DOME_DIAM_LAT = 6;
    public final static int DOME_DIAM_MED = 7;
    public final static int D0ME_MINOR = 8;
    public final static int SPHERE_EDGE = 9;
    public final static int SPHERE_POLE = 10;
    public final static int SPHERE_CENTER = 11;
    public final static int WIRE_JOIN_A = 12;
    public final static int WIRE_JOIN_B = 13;
    public final static int HANDLE_COUNT = 14;

    /**
     * Distinguish between left and right hip.
     */
    private boolean mDrawingLeft;

    /**
     * The un-normalized angle describing pitch of the cup
     */
    private transient double mPitchAngleRaw;

    /**
     * The un-normalized angle describing yaw of the cup
     */
    private transient double mYawAngleRaw;

    /**
     * The un-normalized angle describing roll of the cup
     */
    private transient double mRollAngleRaw;
    /**
     * Exposed to subclasses and not read by the code here.
     */
    protected transient LineMeterFigure mWearLabel;

    /**
     * Used to constrain dragging of minor axis handle.
     */
    private transient double mMouthEllipseLenFactor;

    /**
     * Used to constrain dragging of minor axis handle relative to mouth center
     */
    private transient double mMouthEllipseAng;

    /**
     * Used to constrain dragging of surface control point handle, angle
     */
    private transient double mDomeCtrlPtAng;

    /**
     * Used to constrain dragging of surface control point, magnitude
     */
    private transient double mDomeCtrlPtRad;

    /**
     * Circle through SPHERE_CENTER and SPHERE_EDGE. deriveSphere sets its arc to half a turn
     * starting at the roll angle, with the direction set by the drawing side.
     */
    private transient CircleFigure mPolythene;

    /**
     * Filled view of the mouth ellipse. It shares its three handles with the green guide and wire
     * ellipses built in makeFigures.
     */
    private transient EllipseFigure mMouthArea;
    /**
     * The ellipse describing the plane containing the surgeon's wires.
     */

    private transient EllipseFigure mMouthWireFig;
    /**
     * Arc over the dome ellipse. deriveSphere sets its start and span from the pitch, the yaw and
     * the mouth-to-dome radius ratio.
     */
    private transient EllipseFigure mDomeWireFig;

    /**
     * Rebuilt on every deriveSphere call. setDerived reads it for the wire join points, so it is
     * only current after deriveSphere has run.
     */
    private transient UEllipse mMouth;

    public BasicCupWirePositionWizard(String toolI18nName, TemplatingView view, int postoperativeType, MeasurementLaterality laterality) {
        // HANDLE_COUNT sizes the handle array the superclass allocates.
        super(toolI18nName, view, HANDLE_COUNT, postoperativeType, laterality);
    }

    public BasicCupWirePositionWizard(String toolName) {
        super(toolName);
    }

    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        // The superclass data is written first, then the drawing side under its own class ID so
        // that restore can tell it apart.
        super.saveObjectArchiveData(save);
        save.writeBoolean(mDrawingLeft, BASIC_CUP_WIRE_TOOL_FLIPPED_ARC);
    }

    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
        // Dispatch is by record class ID rather than by read order. A record in the older format
        // is skipped, the side flag is read back, and every other ID goes to the superclass.
        switch (restore.getClassID()) {
            case BASIC_CUP_WIRE_TOOL_FMT_ARC:
                restore.skipKnownObject();
                break;
            case BASIC_CUP_WIRE_TOOL_FLIPPED_ARC:
                mDrawingLeft = restore.readBoolean();
                break;
            default:
                super.restoreObjectArchiveData(restore);
                break;
        }
    }

    @Override
    public void restoreToAction(Object view) {
        // The figures are transient and so are not archived. They must exist before the superclass
        // restore runs, because deriveSphere writes arc angles into mPolythene and mDomeWireFig.
        makeFigures();
        super.restoreToAction(view);
    }

    @Override
    public MeasurementLaterality[] getAppropriateLaterality() {
        return MeasurementLaterality.LEFT_AND_RIGHT;
    }

    @Override
    public HelpContext getHelpContext() {
        return Help.getContextInstance(HelpContextCategoryID.POSTOP, HelpContextSectionID.CUP_WIRE_POSITION);
    }

    @Override
    public void moveMe(int dX, int dY) {
        // Translating the handles changes the derived angles only through later derivation, so the
        // measurements are refreshed straight after the move.
        super.moveMe(dX, dY);
        updateMeasurements();
    }

    @Override
    public void nudgeMe(int dX, int dY) {
        super.nudgeMe(dX, dY);
        updateMeasurements();
    }

    @Override
    protected void buildHandlesList(boolean drawingLeft) {
        // The side is stored first because the initial placement below and deriveSphere both
        // branch on it.
        mDrawingLeft = drawingLeft;

        //Mouth
        mHandles[MOUTH_DIAM_LAT] = new Handle(getDrawingModel(), getKeyPoint(MOUTH_DIAM_LAT));    // MOUTH_DIAM_LAT
        mHandles[MOUTH_DIAM_MED] = new Handle(getDrawingModel(), getKeyPoint(MOUTH_DIAM_MED));   // MOUTH_DIAM_MED
        mHandles[DOME_CONTROL_POINT] = new Handle(getDrawingModel(), getKeyPoint(DOME_CONTROL_POINT));    // DOME_CONTROL_POINT Middle mouth handle
        //Wire Spreading Points
        mHandles[MOUTH_ELLIPSE] = new Handle(getDrawingModel(), getKeyPoint(MOUTH_ELLIPSE)); // MOUTH_ELLIPSE
        mHandles[DOME_ELLIPSE] = new Handle(getDrawingModel());   // DOME_ELLIPSE
        mHandles[MOUTH_MINOR] = new Handle(getDrawingModel());   // MOUTH_MINOR

        //Equator (dome)
        mHandles[DOME_DIAM_LAT] = new Handle(getDrawingModel());    //DOME_DIAM_LAT
        mHandles[DOME_DIAM_MED] = new Handle(getDrawingModel());   //DOME_DIAM_MED
        mHandles[D0ME_MINOR] = new Handle(getDrawingModel());   //D0ME_MINOR
        mHandles[SPHERE_EDGE] = new Handle(getDrawingModel());   //SPHERE_EDGE
        mHandles[SPHERE_POLE] = new Handle(getDrawingModel());   //SPHERE_POLE
        mHandles[SPHERE_CENTER] = new Handle(getDrawingModel());   //SPHERE_CENTER

        //Wire Join
        mHandles[WIRE_JOIN_A] = new Handle(getDrawingModel());    // WIRE_JOIN_A
        mHandles[WIRE_JOIN_B] = new Handle(getDrawingModel());    // WIRE_JOIN_B

        //***************************Initial Style************************************//
        //Wire Spreading Points
        mHandles[MOUTH_ELLIPSE].setColor(Color.GREEN);   // MOUTH_ELLIPSE
        // Only the four key-point handles get key point names. The rest start unbound and are
        // placed by deriveSphere and setDerived.
        mHandles[MOUTH_ELLIPSE].setDisplayStyle(1 + 2);
        mHandles[MOUTH_MINOR].setColor(Color.GREEN);  //MOUTH_MINOR
        mHandles[MOUTH_MINOR].setVisible(false);

        //Control Point
        mHandles[DOME_CONTROL_POINT].setColor(Color.BLUE);   // DOME_CONTROL_POINT Middle mouth handle
        mHandles[DOME_CONTROL_POINT].setDisplayStyle(1 + 4);

        //Equator Handles (dome)
        mHandles[DOME_DIAM_LAT].setVisible(false);   //DOME_DIAM_LAT
        mHandles[DOME_DIAM_MED].setColor(VIOLET_COLOR);   //DOME_DIAM_MED
        mHandles[DOME_DIAM_MED].setVisible(false);
        mHandles[D0ME_MINOR].setColor(VIOLET_COLOR);   //D0ME_MINOR
        mHandles[D0ME_MINOR].setVisible(false);

        //Wire Join
        mHandles[WIRE_JOIN_A].setVisible(false); //Wire join
        mHandles[WIRE_JOIN_B].setVisible(false); //Wire join

        //Center (Sphere)
        mHandles[SPHERE_CENTER].setColor(Color.RED);
        // The sphere center is always computed from the mouth handles, so it is shown but cannot
        // be grabbed.
        mHandles[SPHERE_CENTER].setInteractive(false);
        mHandles[SPHERE_CENTER].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
        mHandles[SPHERE_POLE].setColor(Color.RED);
        mHandles[SPHERE_POLE].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
        //Edge Handle (Sphere, dome)
        mHandles[SPHERE_EDGE].setVisible(false);
        //****************************************************************************//

        mHandles[MOUTH_DIAM_LAT].setColor(Color.GREEN);
        mHandles[MOUTH_DIAM_MED].setColor(Color.GREEN);
        
        /* Position MOUTH_ELLIPSE in initial default position, allowing for any zoom. */
        UPoint mouthLat = mHandles[MOUTH_DIAM_LAT].getUserPoint();
        UPoint mouthMed = mHandles[MOUTH_DIAM_MED].getUserPoint();
        UPoint ctr = Geometry.midPoint(mouthLat, mouthMed);
        double rad = Geometry.distance(mouthLat, mouthMed) / 3;
        double ang = Geometry.angle(mouthLat, mouthMed);
        double correctionAng = Math.PI * calculateDomeRadius(Geometry.distance(mouthLat, mouthMed) / 2);
        if (!mDrawingLeft) {
            correctionAng = -correctionAng;
        }
        ang = Geometry.angle(mouthLat, mouthMed) + correctionAng;
        // The distance used is a third of the mouth diameter divided by 2.14. For a 64-unit
        // diameter this gives about 21.33 / 2.14 ≈ 9.97 units from the center.
        mHandles[MOUTH_ELLIPSE].setUserPoint(Geometry.getPolarPoint(ctr, ang, rad / 2.14)); 
        
        // makeFigures must come before deriveSphere, which sets arc angles on figures it creates.
        makeFigures();
        UPoint sphereCenter = deriveSphere();
        /* Position DOME_CONTROL_POINT in initial default position, allowing for any zoom. */
        double sphereRad = Geometry.distance(sphereCenter, mHandles[SPHERE_EDGE].getUserPoint());
        // base is the medial-to-lateral direction. The control point starts 45 degrees off it,
        // toward the side's cup axis, at 0.7 of the sphere radius. A radius of 30 places it 21
        // units from the center.
        double base = Geometry.angle(mHandles[MOUTH_DIAM_MED].getUserPoint(),mHandles[MOUTH_DIAM_LAT].getUserPoint());
        
        UPoint domeCtrl;
        if (mDrawingLeft) {
            domeCtrl = Geometry.getPolarPoint(sphereCenter, base + Math.PI / 4, sphereRad*0.7);
        } else {
            domeCtrl = Geometry.getPolarPoint(sphereCenter, base - Math.PI / 4, sphereRad*0.7);
        }
        mHandles[DOME_CONTROL_POINT].setUserPoint(domeCtrl);
        
               
        
        /*
         * If femoral center is known, position tool based on this.
         */
        DrawingModel model = getDrawingModel();
        UPoint headCtr = null;
        if (getLaterality() == MeasurementLaterality.RIGHT) {
            if (model.isKeyLocationSet("FemoralHeadProsthesisCenterRight")) {
                headCtr = model.getKeyLocation("FemoralHeadProsthesisCenterRight").getPosition();
            }
        } else {
            if (model.isKeyLocationSet("FemoralHeadProsthesisCenterLeft")) {
                headCtr = model.getKeyLocation("FemoralHeadProsthesisCenterLeft").getPosition();
            }
        }

        if (headCtr != null) {
            double dX = headCtr.x - sphereCenter.x;
            double dY = headCtr.y - sphereCenter.y;

            // Every handle, derived ones included, is shifted by the same offset so that the
            // sphere center lands on the femoral head center. For example, a sphere center at
            // (100,100) and a head at (110,95) shift all handles by (10,-5).
            for (int i = 0; i < HANDLE_COUNT; i++) {

                UPoint curr = mHandles[i].getUserPoint();
                mHandles[i].setUserPoint(curr.x + dX, curr.y + dY);
            }
        }
        // The range 0 to 3 spans the indices of the key-point-bound handles.
        enforceInitialVisibility(0, 3);
    }

    /**
     * Returns the sphere radius for a given mouth radius. deriveSphere takes the square root of
     * the dome radius squared minus the mouth radius squared, so a result below the mouth radius
     * yields NaN positions.
     */
    protected abstract double calculateDomeRadius(double radius);

    @Override
    public void updateWizardMeasurements() {
        TemplatingView view = getView();
        if (view != null) {
            double rawYaw;
            // Both branches give the distance of yaw from 90 degrees. A raw yaw of 23.6 degrees
            // and its mirror of 156.4 degrees both report 66.4 degrees.
            if (mYawAngleRaw > Math.PI / 2) {
                rawYaw = Math.toDegrees(mYawAngleRaw - Math.PI / 2);
            } else {
                rawYaw = Math.toDegrees(Math.PI / 2 - mYawAngleRaw);
            }
            // Pitch is reported the same way, as the absolute distance from 90 degrees. Roll is
            // reported as stored, and the dome axis angle is the direction from DOME_DIAM_LAT to
            // DOME_DIAM_MED.
            double rawPitch = Math.toDegrees(Math.abs(mPitchAngleRaw - Math.PI / 2));
            double rawRoll = Math.toDegrees(mRollAngleRaw);
            double domeAxisAngle = Math.toDegrees(Geometry.angle(mHandles[DOME_DIAM_LAT].getUserPoint(), mHandles[DOME_DIAM_MED].getUserPoint()));
            Measurements m = view.getMeasurements();

            boolean uncal = uncalSpace();
            MeasurementLaterality measurementLaterality = getLaterality();
            // Only LEFT and RIGHT add angle measurements. Any other laterality adds none but still
            // reaches the divergence update below.
            if (measurementLaterality == MeasurementLaterality.LEFT) {
                m.addMeasurement(
                        StaticMeasurementKey.POST_CUP_POSN_YAW_ANGLE_L_MKEY,
                        measurementLaterality,
                        view,
                        StaticMeasurementKey.POST_CUP_POSN_YAW_ANGLE_L_MKEY.getI18NString(),
                        rawYaw,
                        uncal,
                        3);
                m.addMeasurement(
                        StaticMeasurementKey.POST_CUP_POSN_PITCH_ANGLE_L_MKEY,
                        measurementLaterality,
                        view,
                        StaticMeasurementKey.POST_CUP_POSN_PITCH_ANGLE_L_MKEY.getI18NString(),
                        rawPitch,
                        uncal,
                        3);
                m.addMeasurement(
                        StaticMeasurementKey.POST_CUP_POSN_ROLL_ANGLE_L_MKEY,
                        measurementLaterality,
                        view,
                        StaticMeasurementKey.POST_CUP_POSN_ROLL_ANGLE_L_MKEY.getI18NString(),
                        rawRoll,
                        uncal,
                        3);
                m.addMeasurement(
                        StaticMeasurementKey.POST_CUP_POSN_DOME_AXIS_ANGLE_L_MKEY,
                        measurementLaterality,
                        view,
                        StaticMeasurementKey.POST_CUP_POSN_DOME_AXIS_ANGLE_L_MKEY.getI18NString(),
                        domeAxisAngle,
                        uncal,
                        3);

            } else if (measurementLaterality == MeasurementLaterality.RIGHT) {
                m.addMeasurement(
                        StaticMeasurementKey.POST_CUP_POSN_YAW_ANGLE_R_MKEY,
                        measurementLaterality,
                        view,
                        StaticMeasurementKey.POST_CUP_POSN_YAW_ANGLE_R_MKEY.getI18NString(),
                        rawYaw,
                        uncal,
                        3);
                m.addMeasurement(
                        StaticMeasurementKey.POST_CUP_POSN_PITCH_ANGLE_R_MKEY,
                        measurementLaterality,
                        view,
                        StaticMeasurementKey.POST_CUP_POSN_PITCH_ANGLE_R_MKEY.getI18NString(),
                        rawPitch,
                        uncal,
                        3);
                m.addMeasurement(
                        StaticMeasurementKey.POST_CUP_POSN_ROLL_ANGLE_R_MKEY,
                        measurementLaterality,
                        view,
                        StaticMeasurementKey.POST_CUP_POSN_ROLL_ANGLE_R_MKEY.getI18NString(),
                        rawRoll,
                        uncal,
                        3);
                m.addMeasurement(
                        StaticMeasurementKey.POST_CUP_POSN_DOME_AXIS_ANGLE_R_MKEY,
                        measurementLaterality,
                        view,
                        StaticMeasurementKey.POST_CUP_POSN_DOME_AXIS_ANGLE_R_MKEY.getI18NString(),
                        domeAxisAngle,
                        uncal,
                        3);
            }

            /* update additional divergence measurements */
            UPoint beamCenter = null;
            DrawingModel model = getDrawingModel();
            if (model.isKeyLocationSet("BeamCenter")) {
                beamCenter = model.getKeyLocation("BeamCenter").getPosition();
            }
            if (beamCenter == null && model.isKeyLocationSet("BeamCenterEstimate")) {
                beamCenter = model.getKeyLocation("BeamCenterEstimate").getPosition();
            }
            if (beamCenter != null) {
                PelvicOrientationTool.updateDivergenceMeasurements(view, beamCenter, uncal, getLaterality());
            }
        }
    }

    /**
     * Each call appends a new set of figures to mFigureList and reassigns the transient figure
     * fields. The ghost ellipses use guide-line style at half stroke opacity, over solid ellipses
     * on the same handles.
     */
    private void makeFigures() {
        // add a line figure between the SPHERE_CENTER and the SPHERE_POLE
        LineFigure axisFig = new LineFigure(SPHERE_CENTER, SPHERE_POLE, Figure.DASHED_STYLE);
        axisFig.setColor(Color.RED);
        mFigureList.addFigure(axisFig);

        mPolythene = new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES, SPHERE_CENTER, SPHERE_EDGE);
        mPolythene.setColor(Color.RED);
        mPolythene.setTransparency(0.1f, 0.0f);
        mFigureList.addFigure(mPolythene);

        mMouthArea = new EllipseFigure(MOUTH_DIAM_LAT, MOUTH_DIAM_MED, MOUTH_MINOR);
        mMouthArea.setColor(Color.RED);
        mMouthArea.setFillTransparency(0.1f);
        mFigureList.addFigure(mMouthArea);

        EllipseFigure mouthGhost = new EllipseFigure(MOUTH_DIAM_LAT, MOUTH_DIAM_MED, MOUTH_MINOR);
        mouthGhost.setColor(Color.GREEN);
        mouthGhost.setStyle(Figure.GUIDE_LINE_STYLE);
        mouthGhost.setStrokeTransparency(0.5f);
        mFigureList.addFigure(mouthGhost);

        mMouthWireFig = new EllipseFigure(MOUTH_DIAM_LAT, MOUTH_DIAM_MED, MOUTH_MINOR);
        mMouthWireFig.setColor(Color.GREEN);
        mFigureList.addFigure(mMouthWireFig);

        EllipseFigure domeGhost = new EllipseFigure(DOME_DIAM_LAT, DOME_DIAM_MED, D0ME_MINOR);
        domeGhost.setColor(VIOLET_COLOR);
        domeGhost.setStyle(Figure.GUIDE_LINE_STYLE);
        domeGhost.setStrokeTransparency(0.5f);
        mFigureList.addFigure(domeGhost);

        mDomeWireFig = new EllipseFigure(DOME_DIAM_LAT, DOME_DIAM_MED, D0ME_MINOR);
        mDomeWireFig.setColor(VIOLET_COLOR);
        mFigureList.addFigure(mDomeWireFig);
    }

    @Override
    protected void setDerived() {
        UPoint domeCenter = deriveSphere();
        DrawingModel model = getDrawingModel();
        KeyLocations.Location ctrRot;
        if (getLaterality() == MeasurementLaterality.RIGHT) {
            ctrRot = model.getKeyLocation("AcetabularCupProsthesisCenterRight");
            ctrRot.setPosition(domeCenter);
        } else {
            ctrRot = model.getKeyLocation("AcetabularCupProsthesisCenterLeft");
            ctrRot.setPosition(domeCenter);
        }

        // DOME_DIAM_LAT and DOME_DIAM_MED lie on the major axis of the dome ellipse.
        double major = Geometry.distance(domeCenter, mHandles[SPHERE_EDGE].getUserPoint());
        UPoint spherePole = mHandles[SPHERE_POLE].getUserPoint();
        UPoint domeCtrlPt = mHandles[DOME_CONTROL_POINT].getUserPoint();

        // The dome ellipse is fixed by its center, its major radius, the pole and the control
        // point. The two diameter handles sit at plus and minus the major radius along its major
        // axis.
        UEllipse dome = new UEllipse(domeCenter, major, spherePole, domeCtrlPt);
        double majorAxisAngle = dome.majorAxisAngle();
        mHandles[DOME_DIAM_LAT].setUserPoint(Geometry.getPolarPoint(domeCenter, majorAxisAngle, major));
        mHandles[DOME_DIAM_MED].setUserPoint(Geometry.getPolarPoint(domeCenter, majorAxisAngle, -major));

        double domeAng = Geometry.angle(domeCenter, domeCtrlPt);
        double minor = dome.getMinorRadius();
        UPoint domeMinorH = null;
        // If the angle or the minor radius is NaN, the dome minor handle keeps its previous
        // position.
        if (!Double.isNaN(domeAng) && !Double.isNaN(minor)) {
            domeMinorH = Geometry.getPolarPoint(domeCenter, domeAng + Math.PI / 2, minor);
            mHandles[D0ME_MINOR].setUserPoint(domeMinorH);
        }

        double rotAngle = dome.getDiscRotationAngle();
        double pitch = mPitchAngleRaw - Math.PI / 2;
        double yaw;

        // Yaw is the arcsine of the dome minor radius after undoing foreshortening by major over
        // the center-to-pole distance. For example, major 30, pole distance 15 and minor 6 give
        // 12, and asin(0.4) ≈ 0.41 rad. A ratio above 1 is capped at PI/2 so that asin stays in
        // its domain.
        if (Math.abs(pitch) > Math.PI / 4) {
            double apparentYaw = dome.majorAxisAngle() - mRollAngleRaw;
            double apparentMouthCtr2CupCtr = dome.getMinorRadius();
            double realMouthCtr2CupCtr = apparentMouthCtr2CupCtr * major / Geometry.distance(spherePole, domeCenter);
            if (realMouthCtr2CupCtr > major) {
                yaw = Math.PI / 2;
            } else {
                yaw = Math.asin(realMouthCtr2CupCtr / major);
            }
        } else {
            double apparentMouthCtr2CupCtr = dome.getMinorRadius();
            double realMouthCtr2CupCtr = apparentMouthCtr2CupCtr * major / Geometry.distance(spherePole, domeCenter);
            if (realMouthCtr2CupCtr > major) {
                yaw = Math.PI / 2;
            } else {
                yaw = Math.asin(realMouthCtr2CupCtr / major);
            }
        }
        mYawAngleRaw = yaw;
        
        // When the pole coincides with the center the axis direction is undefined, so the
        // mirroring is skipped. Otherwise a control point on the positive side of the axis mirrors
        // the yaw to PI - yaw, for example from 0.41 to 2.73 rad.
        if (domeCenter.distance(spherePole)>0) {
            double domeCtrlProjAng=Geometry.angle(domeCenter, domeCtrlPt); 
            double domeAxisProjAng=Geometry.angle(domeCenter, spherePole); 
            if (Geometry.normaliseAngle(domeCtrlProjAng-domeAxisProjAng)>0) {
                mYawAngleRaw=Math.PI-mYawAngleRaw;
            } 
        }
        
        mMouthWireFig.setArcAngles(mYawAngleRaw, Math.PI);

        // Wire join handles are on the edge of the mouth ellipse
        UPoint[] intercepts = mMouth.getEdgePoints(mYawAngleRaw - Math.PI / 2 - Math.PI);
        mHandles[WIRE_JOIN_A].setUserPoint(intercepts[0]);
        mHandles[WIRE_JOIN_B].setUserPoint(intercepts[1]);
    }

    @Override
    protected Boundary updateBounds() {
        // setDerived runs first so that SPHERE_CENTER and SPHERE_EDGE are current before the
        // sphere size is read.
        setDerived();
        // bounds enclose the sphere
        Boundary bounds = new Boundary();

        UPoint uCtr = mHandles[SPHERE_CENTER].getUserPoint();
        // The sphere's bounding box is converted to display units, then padded by 4 on every side
        // plus 1. A 100-unit display diameter gives a 109-unit ellipse starting 4 units left of
        // and above the box.
        double diam = 2 * (Geometry.distance(uCtr, mHandles[SPHERE_EDGE].getUserPoint()));
        DDimension circSize = getDrawingModel().getScaling().dTransform(diam, diam);
        DPoint ctr = getDrawingModel().getScaling().transform(uCtr);
        DPoint orig = new DPoint(ctr.x - circSize.width / 2,
                ctr.y - circSize.height / 2);

        Rectangle2D circRect = new Rectangle2D.Double(orig.x, orig.y, circSize.width, circSize.height);

        Ellipse2D.Double circleBounds = new Ellipse2D.Double(
                circRect.getX() - 4.0,
                circRect.getY() - 4.0,
                circRect.getWidth() + 1 + 8.0,
                circRect.getHeight() + 1 + 8.0);
        bounds.addShape(circleBounds);

        return bounds;

    }

    @Override
    protected void updateFigureFlip(boolean drawingLeft) {
        // The key point names come from getLaterality rather than from drawingLeft. The four bound
        // handles are rebound to the current laterality's names.
        mDrawingLeft = drawingLeft;
        mHandles[MOUTH_DIAM_LAT].changeKeyPoint(getKeyPoint(MOUTH_DIAM_LAT));
        mHandles[MOUTH_DIAM_MED].changeKeyPoint(getKeyPoint(MOUTH_DIAM_MED));
        mHandles[MOUTH_ELLIPSE].changeKeyPoint(getKeyPoint(MOUTH_ELLIPSE));
        mHandles[DOME_CONTROL_POINT].changeKeyPoint(getKeyPoint(DOME_CONTROL_POINT));
    }

    @Override
    protected void startHandleDrag(boolean shiftDown, boolean rightButton, int hitX, int hitY) {
        // Snapshot taken at drag start. It records the mouth ellipse point's angle offset from the
        // center-to-lateral direction and its distance as a fraction of the half diameter. It also
        // records the control point's angle offset and distance from the sphere center.
        // continueHandleDrag reuses these values to keep both handles rigid with the mouth.
        super.startHandleDrag(shiftDown, rightButton, hitX, hitY);

        UPoint diamA = mHandles[MOUTH_DIAM_LAT].getUserPoint(); // A will be on the lateral side
        UPoint diamB = mHandles[MOUTH_DIAM_MED].getUserPoint();
        UPoint sphereCenter = deriveSphere();
        UPoint domeCtrl = mHandles[DOME_CONTROL_POINT].getUserPoint();

        switch (mDragHandleIndex) {
            case MOUTH_DIAM_LAT: // fall through
            case MOUTH_DIAM_MED: // fall through
            case MOUTH_ELLIPSE: {
                UPoint mouthRef = Geometry.midPoint(diamA, diamB);

                double mouthAng = Geometry.angle(mouthRef, diamA);
                UPoint mouthEllipse = mHandles[MOUTH_ELLIPSE].getUserPoint();

                mMouthEllipseAng = Geometry.angle(mouthRef, mouthEllipse) - mouthAng;
                // Divides by the half diameter, so coincident mouth diameter handles give a
                // non-finite factor.
                mMouthEllipseLenFactor = Geometry.distance(mouthRef, mouthEllipse) / Geometry.distance(mouthRef, diamA);

                mDomeCtrlPtAng = Geometry.angle(sphereCenter, domeCtrl) - mouthAng;
                mDomeCtrlPtRad = Geometry.distance(sphereCenter, domeCtrl);

                break;
            }

            case DOME_CONTROL_POINT:
                // constrain to sphere
                // can be outside the dome but not outside the sphere
                double sphereRad = Geometry.distance(sphereCenter, diamA);
                if (Geometry.distance(sphereCenter, domeCtrl) > sphereRad) {
                    double ctrlAng = Geometry.angle(sphereCenter, domeCtrl);
                    domeCtrl = Geometry.getPolarPoint(sphereCenter, ctrlAng, sphereRad);
                    mHandles[DOME_CONTROL_POINT].setUserPoint(domeCtrl);
                }

                break;
        }
    }

    @Override
    protected void continueHandleDrag(boolean shiftDown, int hitX, int hitY) {
        super.continueHandleDrag(shiftDown, hitX, hitY);

        // The tool is marked manipulated even when the state check below returns early.
        setHasBeenManipulated(true);
        if (mDragState != 3) {
            return;
        }

        UPoint diamA = mHandles[MOUTH_DIAM_LAT].getUserPoint(); // A will be on the lateral side
        UPoint diamB = mHandles[MOUTH_DIAM_MED].getUserPoint();
        UPoint domeCtrl = mHandles[DOME_CONTROL_POINT].getUserPoint();

        switch (mDragHandleIndex) {
            case MOUTH_DIAM_LAT:// fall through
            case MOUTH_DIAM_MED: {
                // Rotating or stretching the mouth diameter carries the mouth ellipse point along
                // at the stored angle offset and length fraction. For a fraction of 0.3 and a new
                // half diameter of 40, the point sits 12 units out. The control point keeps its
                // stored offset and distance from the freshly derived sphere center.
                UPoint mouthRef = Geometry.midPoint(diamA, diamB);

                double mouthAng = Geometry.angle(mouthRef, diamA);
                double mouthRad = Geometry.distance(mouthRef, diamA) * mMouthEllipseLenFactor;
                UPoint mouthEllipse = Geometry.getPolarPoint(mouthRef, mouthAng + mMouthEllipseAng, mouthRad);
                mHandles[MOUTH_ELLIPSE].setUserPoint(mouthEllipse);

                UPoint sphereCenter = deriveSphere();
                // we've rotated so need to adjust our control point.
                domeCtrl = Geometry.getPolarPoint(sphereCenter, mouthAng + mDomeCtrlPtAng, mDomeCtrlPtRad);
                mHandles[DOME_CONTROL_POINT].setUserPoint(domeCtrl);

                break;
            }

            case MOUTH_ELLIPSE: {
                // Ellipse end is on a circle defined by mouth lat and mouth med
                // Assumes that this drag is only on the mouth ellipse
                UPoint mouthCenter = Geometry.midPoint(diamA, diamB);
                double mouthRadius = Geometry.distance(diamA, mouthCenter);
                UPoint rawPoint = mHandles[mDragHandleIndex].getUserPoint();
                double ellipseRadius = Geometry.distance(rawPoint, mouthCenter);
                if (ellipseRadius > mouthRadius) {
                    double ang = Geometry.angle(mouthCenter, rawPoint);
                    UPoint constrained = Geometry.getPolarPoint(mouthCenter, ang, mouthRadius);
                    mHandles[mDragHandleIndex].setUserPoint(constrained);
                }

                UPoint sphereCenter = deriveSphere();
                // control point position on the sphere
                double sphereRad = Geometry.distance(sphereCenter, mHandles[SPHERE_EDGE].getUserPoint());
                // The direction from medial to lateral equals the center-to-lateral direction used
                // when the offset was stored. Here the control point is put at the full sphere
                // radius rather than at its stored distance.
                double mouthAng = Geometry.angle(diamB, diamA);
                domeCtrl = Geometry.getPolarPoint(sphereCenter, mouthAng + mDomeCtrlPtAng, sphereRad);
                mHandles[DOME_CONTROL_POINT].setUserPoint(domeCtrl);

                break;
            }

            case DOME_CONTROL_POINT:
                UPoint sphereCenter = deriveSphere();
                // outside the dome but inside the sphere
                // constrain to sphere
                double sphereRad = Geometry.distance(sphereCenter, diamA);
                if (Geometry.distance(sphereCenter, domeCtrl) > sphereRad) {
                    double ctrlAng = Geometry.angle(sphereCenter, domeCtrl);
                    domeCtrl = Geometry.getPolarPoint(sphereCenter, ctrlAng, sphereRad);
                    mHandles[DOME_CONTROL_POINT].setUserPoint(domeCtrl);
                }
                break;
        }
    }

    /**
     * Returns the sphere center and, as side effects, updates mMouth, the roll and pitch, the arcs
     * of mPolythene and mDomeWireFig, and the MOUTH_MINOR and three sphere handles. Those figures
     * must already exist. The dome wire arc uses the yaw left by the previous setDerived call,
     * because yaw is computed only after this method returns.
     */
    private UPoint deriveSphere() {
        UPoint mouthDiamLat = mHandles[MOUTH_DIAM_LAT].getUserPoint();
        UPoint mouthDiamMed = mHandles[MOUTH_DIAM_MED].getUserPoint();
        UPoint mouthEllipse = mHandles[MOUTH_ELLIPSE].getUserPoint();
        mMouth = new UEllipse(mouthDiamLat, mouthDiamMed, mouthEllipse);
        UPoint mouthCenter = mMouth.getCenter();
        double mouthRadius = mMouth.getMajorRadius();

        // A degenerate mouth collapses every derived sphere handle onto the mouth center and
        // returns early, leaving the roll and pitch as they were.
        if (Geometry.closeToZero(mouthRadius)) {
            mHandles[SPHERE_CENTER].setUserPoint(mouthCenter);
            mHandles[SPHERE_POLE].setUserPoint(mouthCenter);
            mHandles[SPHERE_EDGE].setUserPoint(mouthCenter);
            mHandles[MOUTH_MINOR].setUserPoint(mouthCenter);
            return mouthCenter;
        }
        mRollAngleRaw = Geometry.angle(mouthDiamLat, mouthDiamMed);

        double cupAxisAngle;
        // The cup axis is perpendicular to the mouth diameter, turned -90 degrees for left drawing
        // and +90 degrees for right.
        if (mDrawingLeft) {
            cupAxisAngle = mRollAngleRaw - Math.PI / 2;
            mPolythene.setArcAngles(mRollAngleRaw, -Math.PI);
        } else {
            cupAxisAngle = mRollAngleRaw + Math.PI / 2;
            mPolythene.setArcAngles(mRollAngleRaw, Math.PI);
        }

        mHandles[MOUTH_MINOR].setUserPoint(Geometry.getPolarPoint(mouthCenter, cupAxisAngle, mMouth.getMinorRadius()));

        /* Spherical cup parameters.
         * ========================
         *
         * Radius of the cup sphere for this mouth radius; the dome ellipse.
         */
        double domeRadius = calculateDomeRadius(mouthRadius);


        mPitchAngleRaw = mMouth.getDiscRotationAngle();

        /* To derive a new sphere radius, need to determine the length along
         * the cup axis to the new sphere center. By analogy with the
         * foreshortened sphere radius, we determine the set of foreshortened
         * equations:
         *
         * As the cos(pitch angle) increases from 0 (surgeon's view) to 90
         * degrees (side view) the radius must increase.
         *
         * As the cos(pitch angle) increases from 0 (surgeon's view) to 90
         * degrees (side view) the cosine of the angle between the sphere center
         * to wire center and the sphere radius must decrease.
         */
        double foreshorteningFactor = Math.sin(mPitchAngleRaw);
        // The mouth-to-center depth is sqrt(R² - r²), scaled by sin(pitch). With R 30 and r 24 it
        // is 18, dropping to 9 at a pitch of 30 degrees. The center lies that far back along the
        // cup axis, opposite MOUTH_MINOR, and the pole lies R·sin(pitch) forward from the center.
        double apparentMouthCtr2CupCtr = Math.sqrt((domeRadius * domeRadius) - (mouthRadius * mouthRadius)) * foreshorteningFactor;
        double apparentSphereCtr2Pole = domeRadius * foreshorteningFactor;

        // Locate center at a distance along the cup axis from mouth center
        UPoint sphereCenter = Geometry.getPolarPoint(mouthCenter, cupAxisAngle, -apparentMouthCtr2CupCtr);

        UPoint pole = Geometry.getPolarPoint(sphereCenter, cupAxisAngle, apparentSphereCtr2Pole);

        mHandles[SPHERE_CENTER].setUserPoint(sphereCenter);
        mHandles[SPHERE_POLE].setUserPoint(pole);

        //Normalize pitch angle range
        double axisAng = Geometry.angle(mouthDiamLat, mouthDiamMed);        
        double ctrlAng = Geometry.angle(mouthDiamLat, mouthEllipse);
        if (Geometry.normaliseAngle(axisAng-ctrlAng)>0) {
            mPitchAngleRaw=Math.PI-mPitchAngleRaw;
        } 
        
        // acos(r/R) is the angle the mouth cuts off each end of the dome arc. With r/R = 0.8 it is
        // ≈ 0.644 rad, leaving ≈ 1.854 rad of arc. The start angle depends on whether yaw and
        // pitch fall on the same side of PI/2.
        double nonCoveredAngle=Math.acos(mouthRadius/domeRadius);
        double coveredAngle=Math.PI-nonCoveredAngle*2;
        if ((mYawAngleRaw >= Math.PI/2)== (mPitchAngleRaw >= Math.PI/2)){
            mDomeWireFig.setArcAngles(-mPitchAngleRaw + nonCoveredAngle, coveredAngle);
        } else {
            mDomeWireFig.setArcAngles(mPitchAngleRaw + Math.PI + nonCoveredAngle, coveredAngle);
        }
        
        // At zero pitch the pole coincides with the center and the display angle is left
        // unchanged.
        if (sphereCenter.distance(pole)>0) {
            mHandles[MOUTH_ELLIPSE].setDisplayAngle(-Geometry.angle(sphereCenter, pole)); 
        }
        
        // The edge is always placed along angle 0, so other methods can read the sphere radius as
        // the distance from center to edge.
        mHandles[SPHERE_EDGE].setUserPoint(Geometry.getPolarPoint(sphereCenter, 0, domeRadius));

        return sphereCenter;
    }

    private String getKeyPoint(int handle) {
        // Every laterality other than LEFT maps to the Right names. Only the four key-point
        // handles have names, and any other index throws.
        boolean measuringLeft = getLaterality() == MeasurementLaterality.LEFT;
        switch (handle) {
            case MOUTH_DIAM_LAT:
                return measuringLeft ? "CupProsthesisMouthLATLeft" : "CupProsthesisMouthLATRight";
            case MOUTH_DIAM_MED:
                return measuringLeft ? "CupProsthesisMouthMEDLeft" : "CupProsthesisMouthMEDRight";
            case MOUTH_ELLIPSE:
                return measuringLeft ? "CupProsthesisMouthEllipseLeft" : "CupProsthesisMouthEllipseRight";
            case DOME_CONTROL_POINT:
                return measuringLeft ? "CupProsthesisYawCtrlLeft" : "CupProsthesisYawCtrlRight";
            default:
                throw new IllegalArgumentException("Unsupported handle number");
        }
    }
}
