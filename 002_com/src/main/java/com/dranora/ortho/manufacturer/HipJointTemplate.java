/*
 * An abstract hip-joint template that adds hip-specific behaviour to JointTemplate. It reads
 * anatomical landmarks from the drawing model's key locations, using names chosen by display side,
 * and derives centres of rotation, canal and neck angles from them. It also derives leg-length and
 * offset corrections, which it writes to the view's measurements and, for leg length, to the
 * procedure data. In updateTemplatedMeasurements the subclass's leg-length and offset hooks run
 * first, then the superclass update, then a one-shot automatic animation start. A flag saying
 * whether the default position has been applied is archived, so a restored template is not placed
 * again.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.BodyLaterality;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.geometry.DLine;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UCircle;
import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.gui.editors.basicview.BasicViewEditor;
import com.dranora.ortho.overlay.animator.AnimateableStatus;
import com.dranora.ortho.overlay.animator.manager.AnimationRegionManager;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.KeyLocations;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.HipJointWizard;
import com.dranora.util.DebugUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.io.IOException;
import java.io.OptionalDataException;

/**
 * Subclasses supply the two measurement hooks; the helpers below give them landmark points,
 * prosthesis specs and the correction calculations.
 */
public abstract class HipJointTemplate extends JointTemplate {
    
    /**
     * Becomes true once setDefaultPosition has placed the figure, and is saved and restored with
     * the archive, so later calls keep whatever position the user or the archive set.
     */
    private boolean mPositionInitialised;
    
    /**
     * Each constant holds the key-location name for the left landmark and for the right one;
     * getKeyPoint chooses between them with the template's display side.
     */
    protected enum AnatomicalPointID {

        SHAFT_LO_MED ("FemoralShaftLoMedLeft", "FemoralShaftLoMedRight"),
        SHAFT_LO_LAT ("FemoralShaftLoLatLeft", "FemoralShaftLoLatRight"),
        SHAFT_HI_MED ("FemoralShaftHiMedLeft", "FemoralShaftHiMedRight"),
        SHAFT_HI_LAT ("FemoralShaftHiLatLeft", "FemoralShaftHiLatRight"),

        SHAFT_PROX ("FemShaftProxLeft", "FemShaftProxRight"),
        SHAFT_DIST ("FemShaftDistalLeft", "FemShaftDistalRight"),

        OFFSET_PT ("HipOffsetPointLeft", "HipOffsetPointRight"),
        HEAD_CENTER ("FemoralHeadCtrLeft", "FemoralHeadCtrRight"),

        SOCKET_A ("AcetabularCupRefALeft", "AcetabularCupRefARight"),
        SOCKET_B ("AcetabularCupRefBLeft", "AcetabularCupRefBRight"),
        SOCKET_C ("AcetabularCupRefCLeft", "AcetabularCupRefCRight");

        private final String mLeftKeyLocation;
        private final String mRightKeyLocation;

        AnatomicalPointID(String leftKeyLocation, String rightKeyLocation) {
            mLeftKeyLocation = leftKeyLocation;
            mRightKeyLocation = rightKeyLocation;
        }

        /**
         * Any side value other than LEFT gets the right-hand name.
         */
        protected String getKeyLocation(Side side) {
            return (side == Side.LEFT) ? mLeftKeyLocation : mRightKeyLocation;
        }
    }

    /**
     * One-shot request to start the animator; it is taken from preferences only in the full
     * constructor and cleared by autoAnimate after the first successful start.
     */
    private boolean mAutoAnimate = false;

    public HipJointTemplate(TemplatingView view, String assemblyName, Prosthesis prosthesis) {
        super(view, assemblyName, prosthesis);

        mAutoAnimate = OVPreferences.isAutoHipAnimationEnabled();
    }

    public HipJointTemplate() {
        mAutoAnimate = false;
    }

    /**
     * Every hip template reverses the direction value it is given, and the method is final so
     * subclasses cannot change this.
     */
    @Override
    protected final int correctDirection(int direction) {
        return -direction;
    }

    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        super.saveObjectArchiveData(save);

        // Only this class's flag is written here, under its own class ID, after everything the
        // superclass writes.
        save.writeBoolean(mPositionInitialised, POSITION_INITIALISED_TEMPLATE_ARC);
    }

    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
        // Each archived item arrives with its class ID; this class reads only its own flag and
        // passes every other ID to the superclass, so save and restore have to use the same ID.
        switch(restore.getClassID()) {

            case POSITION_INITIALISED_TEMPLATE_ARC:
                mPositionInitialised = restore.readBoolean();
                break;

            default:
                super.restoreObjectArchiveData(restore);
                break;
        }
    }

    @Override
    public void drawDiagnostics(Graphics g) {
        super.drawDiagnostics(g);

        // Draws the stem-tip width and taper, and in sagittal views a neck triangle, around handle
        // 2 (r) and handle 3 (o). perp is the direction at right angles to the line between them;
        // it stays 0 when the two points coincide.
        if (DebugUtils.isSignatureActive(DranoRaDebugControl.SHOW_TEMPLATE_HANDLES)) {

            DPoint r = mHandles[2].getDisplayPoint();
            DPoint o = mHandles[3].getDisplayPoint();
            double perp = 0;

            if (!Geometry.closeTo(o, r))
                perp = o.angle(r) + (Math.PI / 2);

            double neckLenMM = 0;
            double neckAngle = 0;
            double tipW = 0;
            double taperAngle = 0;

            // Reads component 1's spec. Its neck angle is mirrored when the record is drawn on the
            // right side, and the neck length is used only when the angle is not close to the
            // fixed value tested below. When component 103 has a spec, its shaft diameter and
            // taper replace the stem values.
            HipProsthesisSpec spec = getHipProsthesisSpec(1);
            if (spec != null) {

                neckAngle = spec.getNeckAngle();

                if (!Geometry.closeTo(-32159.0, neckAngle)) {
                    if (getCurrentRecord(1).getDrawnSide() == Side.RIGHT)
                        neckAngle = -neckAngle;

                    neckLenMM = spec.getNeckLength();
                }

                tipW = spec.getFieldMeasure(STEM_DIAM_ID) / 10.0;
                taperAngle = Math.toRadians(spec.getFieldMeasure(STEM_TAPER_ANGLE_ID) / 20.0);

                HipProsthesisSpec extSpec = getHipProsthesisSpec(103);
                if (extSpec != null) {
                    tipW = extSpec.getFieldMeasure(SHAFT_DIAM_ID) / 10.0;
                    taperAngle = Math.toRadians(extSpec.getFieldMeasure(STEM_TAPER_ANGLE_ID) / 20.0);
                }
            }

            // The pixel length comes from the negated tip width. A NaN or infinite result stops
            // drawing before the colour is changed. Points a and b sit half that length on either
            // side of r along perp.
            double len = getView().getScaling().mmToPix(-tipW);
            if (Double.isNaN(len) || Double.isInfinite(len)) 
                return;

            DPoint a = r.polarPoint(perp, len / 2);
            DPoint b = r.polarPoint(perp, -len / 2);

            Color savedColor = g.getColor();
            g.setColor(Color.GREEN);
            g.drawLine((int)(a.x), (int)(a.y), (int)(b.x), (int)(b.y));

            // Each taper edge starts at a or b, tilted by plus or minus the taper angle from the
            // axis, and ends at the point on it nearest o. For example, perp 0 gives axisAng π/2,
            // so with no taper both edges run parallel to that axis.
            if (getView().getCurrentXrayBodyAxis() == BodyAxis.SAGITTAL) {

                double axisAng = perp + (Math.PI /2);

                DLine lineA = new DLine(a, (axisAng + taperAngle));
                DLine lineB = new DLine(b, (axisAng - taperAngle));

                DPoint edgeA = lineA.closestPoint(o);
                DPoint edgeB = lineB.closestPoint(o);

                g.setColor(Color.LIGHT_GRAY);
                g.drawLine((int)(a.x), (int)(a.y), (int)(edgeA.x), (int)(edgeA.y));
                g.drawLine((int)(b.x), (int)(b.y), (int)(edgeB.x), (int)(edgeB.y));

                if (neckLenMM > 0) {

                    // The head position lies the neck length from the move handle at π/2 minus the
                    // neck angle. It is dropped onto the axis through o, and the three lines form
                    // the neck and offset triangle.
                    DPoint move = mHandles[0].getDisplayPoint();
                    double neckLen = getView().getScaling().mmToPix(neckLenMM);

                    double ang = ((Math.PI / 2) - neckAngle);
                    DPoint headPos = move.polarPoint(ang, neckLen);

                    DLine axis = new DLine(o, axisAng);
                    DPoint offs = axis.closestPoint(headPos);

                    g.drawLine((int)headPos.x, (int)headPos.y, (int)move.x, (int)move.y);
                    g.drawLine((int)move.x, (int)move.y, (int)offs.x, (int)offs.y);
                    g.drawLine((int)offs.x, (int)offs.y, (int)headPos.x, (int)headPos.y);
                }
            }

            // Puts back the caller's colour so the shared Graphics keeps its state after
            // diagnostics.
            g.setColor(savedColor);
        }
    }

    /**
     * Allowed only for AP or PA views, then only if the lower medial femoral shaft location for
     * the display side is set, then only if the template is on the drawing model's top layer; each
     * check runs only when the one before it passed.
     */
    public boolean isAnimatorAllowed() {

        XrayView thisView = getViewType();
        boolean canHave = (thisView == XrayView.AP || thisView == XrayView.PA);

        if (canHave) {
            boolean left = (getDisplaySide() == Side.LEFT);
            String femoralKey = left ? "FemoralShaftLoMedLeft" : "FemoralShaftLoMedRight";

            canHave = getDrawingModel().isKeyLocationSet( femoralKey);
        }

        if (canHave)
            canHave = isOnLayer(getDrawingModel().getTopLayer());

        return canHave;
    }

    /**
     * If the status is not ALLOWED the flag stays set, so a later measurement update tries again;
     * after one start it never fires again for this instance.
     */
    private void autoAnimate() {
        AnimationRegionManager animateableManager = getAnimationRegionManager();

        if (animateableManager.getAnimateableStatus() == AnimateableStatus.ALLOWED && mAutoAnimate) {
            animateableManager.startAnimation();
            mAutoAnimate = false;
        }
    }

    protected abstract void updateTemplatedLegLengthMeasurements();

    protected abstract void updateTemplatedOffsetMeasurements();

    /**
     * The hooks run before the superclass update and the animation start, so the animator only
     * starts after the templated measurements have been refreshed.
     */
    @Override
    public void updateTemplatedMeasurements() {
        updateTemplatedLegLengthMeasurements();
        updateTemplatedOffsetMeasurements();
        
        super.updateTemplatedMeasurements();
        autoAnimate();
    }

    @Override
    protected UDimension getRotationPointVector() {

        UDimension vec = new UDimension();

        HipProsthesisSpec spec = getHipProsthesisSpec(1);
        if (spec != null) {

            double stemLenMM = spec.getStemLengthMeasure() / 10.0;

            HipProsthesisSpec extSpec = getHipProsthesisSpec(103);
            if (extSpec != null) {
                double extensionLengthMM = extSpec.getStemLengthMeasure() / 10.0;
                stemLenMM = stemLenMM + extensionLengthMM;
            }

            double len = getView().getScaling().mmToUsr(-stemLenMM);
            if (!Double.isNaN(len) && !Double.isInfinite(len)) {
                vec.height += len;
            }
        }

        return vec;
    }

    /**
     * Only the "Femoral" assembly returns a spec, and only when a record exists for the component;
     * every other assembly gets null. The cast expects the record's spec to be a
     * HipProsthesisSpec.
     */
    protected HipProsthesisSpec getHipProsthesisSpec(int componentID) {
        HipProsthesisSpec spec;

        if (getAssemblyName().equals("Femoral")) {
            TemplateDBRecord stemRec = getCurrentRecord(componentID);
            if (stemRec != null)
                spec = (HipProsthesisSpec)stemRec.getProsthesisSpec();
            else
                spec = null;
        } else
            spec = null;

        return spec;
    }

    /**
     * The planned centre is the centre of the circle through the three socket reference points. If
     * any point is missing, or no centre comes back, it falls back to the natural head centre,
     * which may also be null.
     */
    protected UPoint getPlannedSocketCenterOfRotation() {
        UPoint loc = null;

        UPoint socketA = getKeyPoint(AnatomicalPointID.SOCKET_A);
        UPoint socketB = getKeyPoint(AnatomicalPointID.SOCKET_B);
        UPoint socketC = getKeyPoint(AnatomicalPointID.SOCKET_C);

        if (socketA != null && socketB != null && socketC != null) {
            UCircle c = new UCircle(socketA, socketB, socketC);

            loc = c.getCenter();
        }

        if (loc == null) {
            loc = getNaturalHeadCenterOfRotation();
        }

        return loc;
    }

    protected UPoint getNaturalHeadCenterOfRotation() {
        return getKeyPoint(AnatomicalPointID.HEAD_CENTER);
    }

    protected UPoint getOffsetPoint() {
        return getKeyPoint(AnatomicalPointID.OFFSET_PT);
    }

    /**
     * The angle runs from the proximal to the distal shaft point; both key locations have to be
     * set, because getKeyPoint returns null for an absent one.
     */
    protected double getFemoralCanalAngle() {
        UPoint lo = getKeyPoint(AnatomicalPointID.SHAFT_DIST);
        UPoint hi = getKeyPoint(AnatomicalPointID.SHAFT_PROX);

        return hi.angle(lo);
    }

    /**
     * The left-hand neck angle is mirrored when the display side is not left, then taken relative
     * to the femoral canal angle and normalised.
     */
    public double getNeckLineAngle(ProcedureData data) {
        double neckAngle = getLeftNeckLineAngle(data);

        boolean templatingLeft = getDisplaySide() == Side.LEFT;
        if (!templatingLeft) {
            neckAngle = -neckAngle;
        }

        return Geometry.normaliseAngle(neckAngle - getFemoralCanalAngle());
    }

    /**
     * The procedure's own prosthesis list is tried first; if there is no data, or that gives NaN,
     * the neck angle comes from the series' procedure list.
     */
    protected double getLeftNeckLineAngle(ProcedureData data) {

        double leftProcedureNeckAngle = Double.NaN;
        TemplatingView view = getView();
        if (data != null) {
            leftProcedureNeckAngle = HipJointWizard.getLeftHipStemNeckAngle(data.getProsthesisList(), view);
        }

        if (Double.isNaN(leftProcedureNeckAngle))
            leftProcedureNeckAngle = HipJointWizard.getLeftNeckAngle(getView().getSeries().getProcedureList(), view);

        return leftProcedureNeckAngle;
    }

    /**
     * A display side that is neither left nor right gives NONE.
     */
    protected MeasurementLaterality getMeasurementLaterality() {

        if (getDisplaySide() == Side.LEFT)
            return MeasurementLaterality.LEFT;
        else
        if (getDisplaySide() == Side.RIGHT)
            return MeasurementLaterality.RIGHT;
        else
            return MeasurementLaterality.NONE;
    }

    protected void setDefaultPosition(String assemblyName) {
        // Only the first call places the figure. An unknown assembly name throws before the flag
        // is set, so the template stays unplaced.
        if (!mPositionInitialised) {
            
            UPoint ref;
            double refAng;
            
            // Both assemblies use a 90° reference angle; the acetabular reference point differs
            // from the femoral one only in y (0.6 against 0.5).
            if ("Femoral".equals(assemblyName)) {
                ref = new UPoint(0.5, 0.5);
                refAng = Math.toRadians(90);
            } else
            if ("Acetabular".equals(assemblyName)) {
                ref = new UPoint(0.5, 0.6);
                refAng = Math.toRadians(90);
            } else
                throw new IllegalArgumentException("Unrecognised assemblyName: " + assemblyName);
            
            positionFigure(ref, refAng);
            mPositionInitialised = true;
        }
    }

    protected void positionFigure(UPoint invariantPoint, double refAngle, double plugDepth) {
        super.positionFigure(invariantPoint, refAngle);
    }

    /**
     * Clean up any resources used by this object.
     * The object will no longer be useable after this is called.
     * <p>
     * Derived classes should extend this if they allocate resources
     * </p>
     */
    @Override
    public void dispose() {

        // Removes this prosthesis's leg-shortening measurement from the view before the superclass
        // cleanup. This is skipped when the view, its measurements or the procedure laterality is
        // missing.
        TemplatingView view = getView();
        if (view != null) {
            Measurements meas = view.getMeasurements();
            Prosthesis prosthesis = getProsthesis();
            ProcedureLaterality pl = (prosthesis == null) ? null : prosthesis.getProcedureLaterality();

            if (meas != null && pl != null) {
                meas.removeMeasurement(
                        StaticMeasurementKey.LEG_SHORTENED_MKEY,
                        MeasurementLaterality.getMeasurementLaterality(pl),
                        view);
            }
        }

        super.dispose();
    }

    /**
     * Computes the leg-length correction only for a fully specified ipsilateral procedure. When
     * the procedure is not fully specified, any stored leg-shortening data is removed. An
     * ipsilateral procedure with missing inputs changes nothing and keeps earlier values.
     */
    protected void updateLegLengthCorrection() {

        ProcedureData procedure = getProsthesis().getProcedureData();
        boolean fullySelectedProcedure = procedure.allProsthesesCompletelySpecified();

        boolean changeMade = false;

        if (fullySelectedProcedure) {
            if (procedure.getBodyLaterality() == BodyLaterality.IPSILATERAL) {

                TemplatingView view = getView();
                Scaling scale = view.getScaling();

                MeasurementLaterality laterality = MeasurementLaterality.getMeasurementLaterality(getProsthesis().getProcedureLaterality());
                Measurements meas = view.getMeasurements();
                UPoint pivotPoint = getNaturalHeadCenterOfRotation();

                boolean cupOK = procedure.isDataPresent(HipJointProsthesisData.CUP_TEMPLATE_LOC);
                boolean sagAxisOK = meas.isMeasured(StaticMeasurementKey.SAGITAL_AXIS_ANGLE_MKEY, MeasurementLaterality.BILATERAL);

                boolean headOK = procedure.isDataPresent(HipJointProsthesisData.HEAD_TEMPLATE_LOC);
                boolean stemAxisOK = procedure.isDataPresent(HipJointProsthesisData.STEM_AXIS_ANGLE);

                // The natural head centre, cup location, trunk axis angle, head location and stem
                // angle all have to be present before anything is computed.
                if (pivotPoint != null && cupOK && sagAxisOK && headOK && stemAxisOK) {
                    double trunkAngle = Math.toRadians(meas.getMeasurement(StaticMeasurementKey.SAGITAL_AXIS_ANGLE_MKEY, MeasurementLaterality.BILATERAL));

                    HipJointProsthesisData cupLocData = (HipJointProsthesisData)procedure.getProsthesisData(HipJointProsthesisData.CUP_TEMPLATE_LOC);
                    UPoint cupTemplateLoc = cupLocData.getUPoint();

                    // The cup distance is the distance from the natural head centre to its
                    // projection on a line through the cup location, at right angles to the trunk
                    // axis.
                    ULine cupAxis = new ULine(cupTemplateLoc, trunkAngle + (Math.PI / 2));
                    UPoint cPoint = cupAxis.closestPoint(pivotPoint);

                    double cupDist = Geometry.distance(cPoint, pivotPoint);

                    // A near-zero distance keeps its positive sign, because the direction angle
                    // would be meaningless. Otherwise the distance turns negative when the
                    // direction from the pivot to the projection is not the trunk angle.
                    if (!Geometry.closeToZero(cupDist)) {
                        double a = Geometry.angle(pivotPoint, cPoint);

                        if (!Geometry.closeTo(Geometry.normaliseAngle(trunkAngle), Geometry.normaliseAngle(a))) 
                            cupDist = -cupDist;
                    }

                    HipJointProsthesisData headLocData = (HipJointProsthesisData)procedure.getProsthesisData(HipJointProsthesisData.HEAD_TEMPLATE_LOC);
                    UPoint headLoc = headLocData.getUPoint();

                    HipJointProsthesisData angData = (HipJointProsthesisData)procedure.getProsthesisData(HipJointProsthesisData.STEM_AXIS_ANGLE);
                    double femAngle = angData.getDoubleValue();

                    // The stem distance is found the same way, with the head template location and
                    // the stem axis angle in place of the cup location and the trunk angle.
                    ULine offsLine = new ULine(headLoc, femAngle + (Math.PI / 2));
                    UPoint hPoint = offsLine.closestPoint(pivotPoint);

                    double stemDist = Geometry.distance(hPoint, pivotPoint);
                    if (!Geometry.closeToZero(stemDist)) {
                        double a = Geometry.angle(pivotPoint, hPoint);

                        if (!Geometry.closeTo(Geometry.normaliseAngle(femAngle), Geometry.normaliseAngle(a))) 
                            stemDist = -stemDist;
                    }

                    // The correction is the cup distance minus the stem distance, in millimetres.
                    // For example, a cup distance of 4 and a stem distance of -2 user units give
                    // mmToUsr of 6 units. It is stored both as a measurement and as LEG_SHORTENING
                    // procedure data.
                    double correction = scale.usrToMm(cupDist - stemDist);

                    boolean uncal = uncalSpace();

                    meas.addMeasurement(StaticMeasurementKey.LEG_SHORTENED_MKEY, laterality, view, correction, uncal);

                    HipJointProsthesisData shorteningData = new HipJointProsthesisData(HipJointProsthesisData.LEG_SHORTENING);
                    shorteningData.setDoubleValue(correction);
                    procedure.addProsthesisData(shorteningData);
                    changeMade = true;
                }
            }
        } else
            changeMade = procedure.removeProsthesisData(HipJointProsthesisData.LEG_SHORTENING);

        // The editor's messages panel is refreshed only when data was added or removed.
        BasicViewEditor editor = getView().getEditor();
        if (changeMade && editor != null) {
            editor.updateMessagesPanel();
        }
    }

    /**
     * Unlike the leg-length update, this runs without requiring all prostheses to be fully
     * specified. It does need the stem axis reference point too.
     */
    protected void updateOffsetCorrection() {

        ProcedureData procedure = getProsthesis().getProcedureData();
        boolean changeMade = false;

        if (procedure.getBodyLaterality() == BodyLaterality.IPSILATERAL) {

            TemplatingView view = getView();
            Scaling scale = view.getScaling();

            MeasurementLaterality laterality = MeasurementLaterality.getMeasurementLaterality(getProsthesis().getProcedureLaterality());
            Measurements meas = view.getMeasurements();
            UPoint naturalCenter = getNaturalHeadCenterOfRotation();

            boolean cupOK = procedure.isDataPresent(HipJointProsthesisData.CUP_TEMPLATE_LOC);
            boolean sagAxisOK = meas.isMeasured(StaticMeasurementKey.SAGITAL_AXIS_ANGLE_MKEY, MeasurementLaterality.BILATERAL);

            boolean headOK = procedure.isDataPresent(HipJointProsthesisData.HEAD_TEMPLATE_LOC);
            boolean stemAxisOK = procedure.isDataPresent(HipJointProsthesisData.STEM_AXIS_ANGLE);
            boolean stemRefOK = procedure.isDataPresent(HipJointProsthesisData.STEM_AXIS_REF);

            if (naturalCenter != null && cupOK && sagAxisOK && headOK && stemAxisOK && stemRefOK) {

                boolean uncal = uncalSpace();

                HipJointProsthesisData headLocData = (HipJointProsthesisData)procedure.getProsthesisData(HipJointProsthesisData.HEAD_TEMPLATE_LOC);
                UPoint headLoc = headLocData.getUPoint();

                HipJointProsthesisData angData = (HipJointProsthesisData)procedure.getProsthesisData(HipJointProsthesisData.STEM_AXIS_ANGLE);
                double femAngle = angData.getDoubleValue();

                HipJointProsthesisData stemRefData = (HipJointProsthesisData)procedure.getProsthesisData(HipJointProsthesisData.STEM_AXIS_REF);
                UPoint stemRef = stemRefData.getUPoint();

                // The stem offset is the perpendicular distance from the head location to the stem
                // axis through the reference point at the stem angle.
                ULine stemAxis = new ULine(stemRef, femAngle);
                double stemOffset = stemAxis.distance(headLoc);
                meas.addMeasurement(StaticMeasurementKey.STEM_OFFSET_MKEY, laterality, view, scale.usrToMm(stemOffset), uncal);

                // The cup axis runs through the natural head centre along the trunk angle.
                // cupNeutral is the cup location projected onto that axis.
                double trunkAngle = Math.toRadians(meas.getMeasurement(StaticMeasurementKey.SAGITAL_AXIS_ANGLE_MKEY, MeasurementLaterality.BILATERAL));
                ULine cupAxis = new ULine(naturalCenter, trunkAngle);

                HipJointProsthesisData cupLocData = (HipJointProsthesisData)procedure.getProsthesisData(HipJointProsthesisData.CUP_TEMPLATE_LOC);
                UPoint cupTemplateLoc = cupLocData.getUPoint();

                UPoint cupNeutral = cupAxis.closestPoint(cupTemplateLoc);
                // The acetabular offset is positive when the cup location is no farther from the
                // stem axis than its neutral projection, and negative otherwise. Its size is
                // always the cup's distance from the cup axis.
                boolean cupContributionPositive = stemAxis.distance(cupTemplateLoc) <= stemAxis.distance(cupNeutral);

                double actabularOffset;
                if (cupContributionPositive)
                    actabularOffset = cupAxis.distance(cupTemplateLoc);
                else
                    actabularOffset = -(cupAxis.distance(cupTemplateLoc));

                meas.addMeasurement(StaticMeasurementKey.ACETABULAR_OFFSET_MKEY, laterality, view, scale.usrToMm(actabularOffset), uncal);

                changeMade = true;
            }
        }

        // The messages panel is refreshed only after both offset measurements were added.
        BasicViewEditor editor = getView().getCurrentEditor();
        if (changeMade && editor != null) {
            editor.updateMessagesPanel();
        }
    }
    
    final protected UPoint getKeyPoint(AnatomicalPointID id) {
        
        // Returns null when the drawing model has no key location for the side-specific name, so
        // callers have to handle a missing landmark.
        String key = id.getKeyLocation(getDisplaySide());
        UPoint pos = null;
        
        KeyLocations.Location loc = getDrawingModel().getKeyLocation(key);
        if (loc != null)
            pos = loc.getPosition();
        
        return pos;
    }
}
