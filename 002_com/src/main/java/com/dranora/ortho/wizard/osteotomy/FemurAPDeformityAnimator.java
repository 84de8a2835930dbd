package com.dranora.ortho.wizard.osteotomy;

import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LineMeterFigure;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.UCircle;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;

import java.awt.Color;

/** A deformity animator for the femur in the AP view. */
public class FemurAPDeformityAnimator extends AbstractDeformityAnimator {
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora." +
            "ortho.wizard.osteotomy.ResBundle");
    /** The non-internationalised name of the class. This name may be used to *
     * identify the class for purposes such as logging exceptions */
    private static final String WIZARD_NAME = "Femur_Deformity_Animator";
    /** The internationalised name of the Wizard */
    private static final String WIZARD_I18N_NAME =
            mResBundle.getString(WIZARD_NAME);

    private static final int LENGTH_LABEL = 0,
            FEM_HEAD = 1;
    /** Default handle count */
    private static final int HANDLE_COUNT = 8;
    /**
     * Index of the knee handle, set only by setDistalRotatorID. buildDisplay, setDerived and the
     * length measurement all read it. Until it is set it is 0, which is the label handle.
     */
    private transient int mKneeHandleH;

    /** Constructor for an animator placed into a view.
     * @param view The templating view this wizard is put into.
     * @param id The id of the wizard instance. Multiple wizard
     * instances for a given view should guarantee uniqueness here.
     * @param laterality The Laterality of the wizard
     * @param partner The partner wizard
     */
    public FemurAPDeformityAnimator(TemplatingView view, int id,
                                    MeasurementLaterality laterality,
                                    AbstractDeformityPlanner partner,
                                    boolean isLeft) {
        // Allots HANDLE_COUNT handles for the uncut bone plus that many per active cut. For
        // example, 2 active cuts give 8 * 3 = 24 handles.
        super(WIZARD_I18N_NAME, view, id, HANDLE_COUNT * (partner.getActiveCutCount() + 1), laterality, partner);
    }

    /** Main constructor for use by ArchivableInterface. */
    public FemurAPDeformityAnimator() {
        super(WIZARD_I18N_NAME);
    }

    @Override
    protected void setDistalRotatorID(int id) {
        mKneeHandleH = id;
    }

    /**
     * Positions the handles and builds the display. It must be called once
     * before the animator is used - various graphical parameters will
     * assume this has happened.
     *
     * @param partner      The DeformityPlanner creating this animator
     * @param headRotationPoint the Rotation point of the head/capital fragment
     * @param isLeft       whether we are left or right sided
     * @throws OsteotomyException if an error occurs
     */
    public void reset(CorrectableBoneList deformityList, AbstractDeformityPlanner partner, UPoint headRotationPoint, UPoint kneeEndPoint, boolean isLeft)
            throws OsteotomyException {
        // Only the cuts active for this side are used.
        AbstractDeformityAnimator.Cut[] cuts = deformityList.getActiveCuts(partner, isLeft);
        //buildDisplay() needs the fragments, so they have to be created first
        buildFragments(FEM_HEAD, cuts, headRotationPoint, kneeEndPoint, isLeft);
        buildDisplay();
    }

    @Override
    public String toString() {
        return WIZARD_NAME;
    }

    @Override
    protected int getArchiveKey() {
        return DEFORMITY_ANM_FEMUR_AP_ARC;
    }

    @Override
    protected void buildDisplay() {
        super.buildDisplay();
        // The head handle is shown but cannot be dragged.
        mHandles[FEM_HEAD].setVisible(true);
        mHandles[FEM_HEAD].setInteractive(false);
        mHandles[FEM_HEAD].setDisplayStyle(Handle.BULLSEYE_STYLE);
        //add the Length line
        LineMeterFigure meterFig =
                new LineMeterFigure(FEM_HEAD, mKneeHandleH, LENGTH_LABEL,
                        mResBundle.getString("Femur_Length_Tooltip"));
        mFigureList.addFigure(meterFig);
        //add a rotation line
        addLineFig(FEM_HEAD, mKneeHandleH, Figure.STANDARD_STYLE,
                Color.YELLOW, 0.7F);
    }


    /**
     * Adds the animated femur length to the Measurements.
     * @param m       the Measurements map to add the values to
     * @param lat     the laterality of the {@linkplain TemplatingView}
     * @param scaling the scaling of the {@linkplain #getDrawingModel() DrawingModel}.
     */
    @Override
    protected void updateAnimatorMeasurements(Measurements m, MeasurementLaterality lat, Scaling scaling) {
        String distanceString = mResBundle.getString("Animator_Femur_Length");
        // The distance is in user units and is converted to millimetres with the view's scaling.
        double distance = mHandles[FEM_HEAD].getUserPoint().distance(mHandles[mKneeHandleH].getUserPoint());
        m.addMeasurement(StaticMeasurementKey.FEMUR_BONE_ANIM_LENGTH_MKEY, lat, getView(), distanceString, scaling.usrToMm(distance), uncalSpace(), 1);

    }

    protected UPoint[] calculateBoneOutline(boolean isLeft) {
        // Every key point is looked up by a name that depends on the side, so left and right use
        // different sets.
        UPoint femHeadA = getKeyPoint(isLeft ? "LegOstHeadSagALeft" : "LegOstHeadSagARight");
        UPoint femHeadB = getKeyPoint(isLeft ? "LegOstHeadSagBLeft" : "LegOstHeadSagBRight");
        UPoint femHeadC = getKeyPoint(isLeft ? "LegOstHeadSagCLeft" : "LegOstHeadSagCRight");
        UPoint gTroch = getKeyPoint(isLeft ? "LegOstTrochSagLeft" : "LegOstTrochSagRight");
        UPoint condMed = getKeyPoint(isLeft ? "LegOstFemCondSagMedLeft" : "LegOstFemCondSagMedRight");
        UPoint condLat = getKeyPoint(isLeft ? "LegOstFemCondSagLatLeft" : "LegOstFemCondSagLatRight");

        // 12 points, 11 distinct. The last repeats the first so the outline closes.
        UPoint outline[] = new UPoint[12];

        // The femoral head is fitted as the circle through three key points. Its centre and radius
        // drive all the head points below.
        UCircle headCirc = new UCircle(femHeadA, femHeadB, femHeadC);
        UPoint head = headCirc.getCenter();
        UPoint knee = condMed.midPoint(condLat);
        ULine kneeLine = new ULine(condMed, condLat);
        double headRadius = headCirc.getRadius();

        // The axis runs from the knee midpoint to the greater trochanter, so a positive distance
        // along its angle moves proximally.
        ULine femAxis = new ULine(knee, gTroch);
        //head extremes
        UPoint head1 = Geometry.getPolarPoint(head, femAxis.getAngle(), headRadius);
        UPoint head5 = Geometry.getPolarPoint(head, femAxis.getAngle(), -headRadius);
        double offsetAngle = Geometry.angle(gTroch, head1);
        UPoint head3 = Geometry.getPolarPoint(head, offsetAngle, headRadius);
        UPoint superTroch = Geometry.getPolarPoint(gTroch, femAxis.getAngle(), headRadius * 0.5);
        // This point is 66% of the way from the knee to the trochanter. For example, a 400 unit
        // axis places it 264 units up.
        UPoint lessTrochAxis = Geometry.getPolarPoint(knee, femAxis.getAngle(), femAxis.getLength() * 0.66);
        UPoint medFemProx = Geometry.getPolarPoint(lessTrochAxis, offsetAngle, headRadius);
        ULine medFemShaft = femAxis.parallelThroughPoint(medFemProx);
        // The distal shaft point sits one knee width above the knee along the axis.
        UPoint distShaft = Geometry.getPolarPoint(knee, femAxis.getAngle(), kneeLine.getLength());

        int i = 0;
        // The trochanter is widened by 0.8 head radii on each side of a point half a head radius
        // beyond it.
        UPoint trochLat = Geometry.getPolarPoint(superTroch, offsetAngle, -headRadius * 0.8);
        outline[i++] = trochLat;
        outline[i++] = Geometry.getPolarPoint(superTroch, offsetAngle, headRadius * 0.8);
        //now do the head radius
        outline[i++] = head1;
        outline[i++] = Geometry.getPolarPoint(head, Geometry.angle(head5, head3), headRadius);
        outline[i++] = head3;
        outline[i++] = Geometry.getPolarPoint(head, Geometry.angle(head1, head3), headRadius);
        outline[i++] = head5;
        outline[i++] = medFemProx;
        outline[i++] = medFemShaft.closestPoint(distShaft);
        // Each condyle point is pushed outward by 40% of the knee width. For example, a 60 unit
        // knee line adds 24 units beyond each condyle.
        outline[i++] = Geometry.getPolarPoint(condMed, kneeLine.getAngle(), -kneeLine.getLength() * 0.4);
        outline[i++] = Geometry.getPolarPoint(condLat, kneeLine.getAngle(), kneeLine.getLength() * 0.4);
        outline[i++] = trochLat;
        return outline;
    }

    /**
     * The label is placed beside the midpoint of the femur line
     */
    @Override
    protected void setDerived() {
        // Without a drawing model there is no scaling for the label offset, so nothing is derived.
        if (getDrawingModel() != null) {
            UPoint head = mHandles[FEM_HEAD].getUserPoint();
            UPoint knee = mHandles[mKneeHandleH].getUserPoint();
            //the label is put at the midpoint
            UPoint mid = head.midPoint(knee);
            //find a label direction transverse to the line
            double transverseAngle;
            try {
                UPoint onFemur = new ULine(head, mHandles[5].getUserPoint()).closestPoint(mid);
                transverseAngle = onFemur.angle(mid);
            }
            catch (IdenticalPointsException ex) {
                //head and knee in the same spot: use 0 rad
                if (head.isCloseTo(knee)) {
                    transverseAngle = 0;
                }
                else {
                    // Otherwise a quarter turn from the head-to-knee direction, perpendicular to
                    // the femur line.
                    transverseAngle = head.angle(knee) + Math.PI / 2;
                }
            }
            Scaling scale = getDrawingModel().getScaling();
            // 25 screen pixels are converted to user units so the label keeps the same on-screen
            // gap at any zoom.
            double labelOffset = scale.pixToUsr(25);
            mHandles[LENGTH_LABEL].setUserPoint(Geometry.getPolarPoint(mid, transverseAngle, labelOffset));
            super.setDerived();
            // Bounds are computed last, after every handle, including the label, has moved.
            setBoundary(calcBounds());
        }
    }

}
