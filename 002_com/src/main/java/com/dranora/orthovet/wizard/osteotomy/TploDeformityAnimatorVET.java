/*
 * Shows the outcome of a TPLO plan. It builds the distal fragment, which rotates about the blade
 * centre, and joins the centre to the rotator handle with a yellow line. Each measurement update
 * turns the rotator's position into a corrected angle. When the tibial plateau angle is already
 * measured, the update also adds a post-operative plateau angle, its deviation from the preferred
 * target and a correction distance. The reference angle is captured once, archived and restored,
 * so later drags are measured from the rotator's first place. A preference change re-runs the
 * measurements.
 */
package com.dranora.orthovet.wizard.osteotomy;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityAnimator;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityPlanner;
import com.dranora.ortho.wizard.osteotomy.CorrectableBoneList;
import com.dranora.ortho.wizard.osteotomy.OsteotomyException;

import java.awt.Color;
import java.io.IOException;
import java.io.OptionalDataException;

/**
 * Used for showing the TPLO planning results
 */
public class TploDeformityAnimatorVET extends AbstractDeformityAnimator
        implements OVPreferences.OVPreferencesChangedListener {
    private static final OVResourceBundle mResBundle = OVResourceBundle
            .getBundle(/* NON-NLS */"com.dranora.orthovet.wizard.osteotomy.ResBundle");

    private static final String WIZARD_NAME = "TPLO_Deformity_Animator"; // NON-NLS - persisted name

    private static final String WIZARD_I18N_NAME = mResBundle.getString("TPLO_Deformity_Animator"); // NON-NLS

    /**
     * Index of the blade-centre handle. It is also the index of the cut that reset takes from the
     * active cuts.
     */
    private static final int BLADE_CENTER = 0;

    /**
     * Handles per cut. The constructor allocates this times one more than the planner's active cut
     * count, so one active cut gives 16 handles.
     */
    private static final int HANDLE_COUNT = 8;

    /**
     * NaN marks that the reference angle has not been captured yet. reset sets it from the
     * rotator's first place, and later corrected angles are measured from it.
     */
    private double mInitialAngle = Double.NaN;

    /**
     * Index of the rotator handle, set through setDistalRotatorID. It is transient, so it is not
     * archived and must be set again after a restore before reset, buildDisplay or the
     * measurements read it.
     */
    private transient int mRotatorHandleH;

    public TploDeformityAnimatorVET(TemplatingView view, int id, MeasurementLaterality laterality,
                                       AbstractDeformityPlanner partner,
                                       boolean beLeftSide) {

        super(WIZARD_I18N_NAME, view, HANDLE_COUNT * (partner.getActiveCutCount() + 1), id,
                laterality, partner);
        // Registers this animator so that prefsChanged runs when preferences change.
        OVPreferences.registerPreferencesChangedListener(this, 104);
    }

    /**
     * Creates a wizard. Used when restoring from persistent media
     */
    public TploDeformityAnimatorVET() {
        super(WIZARD_I18N_NAME);
        OVPreferences.registerPreferencesChangedListener(this, 104);
    }

    @Override
    public String toString() {
        return WIZARD_NAME;
    }

    @Override
    public Procedure[] getAppropriateProcedures() {
        return new Procedure[]{TemplatingActivity.TPLO_ELECTIVE_VET, TemplatingActivity.TPLO_VET};
    }

    @Override
    protected Species[] getAppropriateSpecies() {
        return Species.ANIMAL.getSingletonArray();
    }

    @Override
    protected BodyArea[] getAppropriateBodyArea() {
        return BodyArea.ALL.getSingletonArray();
    }

    @Override
    public MeasurementLaterality[] getAppropriateLaterality() {
        return MeasurementLaterality.LEFT_AND_RIGHT;
    }

    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        super.saveObjectArchiveData(save);
        // The reference angle is written under its own key so that restoreObjectArchiveData can
        // pick it out. A NaN is written as it is, and reset captures a new value on the next call.
        save.writeDouble(mInitialAngle, OSTEOTOMY_ANIM_TPLO_INITIAL_ANGLE_ARC_VET);
    }

    @Override
    protected int getArchiveKey() {
        return VET_DEFORMITY_ANM_TPLO_ARC;
    }

    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException,
            IOException {
        // Only the reference-angle key is handled here. Every other key goes to the superclass so
        // that the base state is restored.
        switch (restore.getClassID()) {
            case OSTEOTOMY_ANIM_TPLO_INITIAL_ANGLE_ARC_VET:
                mInitialAngle = restore.readDouble();
                break;
            default:
                super.restoreObjectArchiveData(restore);
        }
    }

    @Override
    protected void setDistalRotatorID(int id) {
        mRotatorHandleH = id;
    }

    public void reset(CorrectableBoneList deformityList, AbstractDeformityPlanner partner,
                         UPoint kneeRotationPoint, UPoint ankleEndPoint, boolean beLeftSide) throws OsteotomyException {

        // Only the first active cut is used: its base becomes the rotation handle position passed
        // to buildFragments.
        Cut[] cuts = deformityList.getActiveCuts(partner, beLeftSide);

        UPoint rotHandlePos = cuts[BLADE_CENTER].getCutLocation().mBase;

        // Build the distal fragment
        buildFragments(BLADE_CENTER, cuts, kneeRotationPoint, rotHandlePos, beLeftSide);

        buildDisplay();

        // setDerived does nothing while there is no drawing model. It must run before the angle
        // capture so the handles hold their derived places.
        setDerived();
        // The rotation is measured from the rotator's place before any drag.
        if (Double.isNaN(mInitialAngle))
            mInitialAngle = mHandles[BLADE_CENTER].getUserPoint().angle(mHandles[mRotatorHandleH].getUserPoint());
    }

    @Override
    protected void buildDisplay() {
        super.buildDisplay();

        mHandles[BLADE_CENTER].setVisible(true);
        mHandles[BLADE_CENTER].setInteractive(false);
        mHandles[BLADE_CENTER].setDisplayStyle(Handle.BULLSEYE_STYLE);
        // The yellow line from the blade centre to the rotator shows the blade radius used for the
        // correction distance.
        addLineFig(BLADE_CENTER, mRotatorHandleH, Figure.STANDARD_STYLE, Color.YELLOW, 0.7f);
    }

    @Override
    protected void updateAnimatorMeasurements(Measurements m, MeasurementLaterality lat, Scaling scaling) {
        // The handle is reset to yellow on every update and turns green only when the deviation
        // check below passes.
        mHandles[mRotatorHandleH].setColor(Color.YELLOW);
        boolean beLeftSide = getDisplaySide() == Side.LEFT;

        // Don't do measurements if the handles are on top of each other.
        UPoint ctr = mHandles[BLADE_CENTER].getUserPoint();
        UPoint rot = mHandles[mRotatorHandleH].getUserPoint();
        // When the two points nearly coincide, the direction between them is unstable, so no
        // measurement is added or updated.
        if (! rot.isCloseTo(ctr)) {
            double ang = ctr.angle(rot);
            // A fallback for when reset has not captured the reference yet; the first measured
            // angle then becomes the reference and the corrected angle is zero.
            if (Double.isNaN(mInitialAngle))
                mInitialAngle = ang;

            TemplatingView view = getView();
            ang = Geometry.normaliseAngle(ang);
            // The difference is taken in opposite orders for the left and right sides, so a
            // mirrored image of the same rotation gives the same sign.
            double correctedAng = beLeftSide ? mInitialAngle - ang : ang - mInitialAngle;
            // The difference is normalised again because subtracting two normalised angles can
            // leave their range.
            correctedAng = Geometry.normaliseAngle(correctedAng);

            String correctedAngString =
                    mResBundle.getString("TPLOCorrectedAng"); // NON-NLS
            m.addMeasurement(StaticMeasurementKey.TPLO_CORRECTED_ANG_MKEY_VET, lat, view,
                    correctedAngString, Math.toDegrees(correctedAng), uncalSpace(), 3);

            if (m.isMeasured(StaticMeasurementKey.TIBIAL_PLATEAU_ANGLE_MKEY_VET, lat, view)) {
                double tpaDeg = m.getMeasurement(StaticMeasurementKey.TIBIAL_PLATEAU_ANGLE_MKEY_VET, lat, view);
                // Worked example: a measured plateau angle of 25° and a correction of 20° give a
                // post-operative angle of 5°.
                double postopTpaDeg = tpaDeg - Math.toDegrees(correctedAng);
                String postopTpaString = mResBundle.getString("TPLOpostopTpa"); // NON-NLS
                m.addMeasurement(StaticMeasurementKey.TPLO_POSTOP_TPA_MKEY_VET, lat, view, postopTpaString,
                        postopTpaDeg, uncalSpace(), 3);

                // Change the color when the postop TPA is the targeted value.
                double targetTpaDeg = OVPreferences.getTploTargetVET();
                double tpaDeviation = postopTpaDeg - targetTpaDeg;
                // Worked example: a target of 5° and a post-operative angle of 5.3° give a
                // deviation of 0.3, so the handle turns green. The bounds are strict, so a
                // deviation of exactly 0.5 stays yellow.
                if (tpaDeviation < .5 && tpaDeviation > -.5) { // within .5 degree of the target
                    mHandles[mRotatorHandleH].setColor(Color.GREEN);
                }

                String TpaDeviationString = mResBundle.getString("TPLOTpaDeviation"); // NON-NLS
                m.addMeasurement(StaticMeasurementKey.TPLO_TPA_DEVIATION_MKEY_VET, lat, view, TpaDeviationString,
                        tpaDeviation, uncalSpace(), 3);

                // The blade radius is the centre-to-rotator distance converted to mm. The sine of
                // the corrected angle times that radius gives the correction distance; for
                // example, 12 mm × sin 30° = 6 mm.
                double bladeRadiusMM = view.getScaling().usrToMm(ctr.distance(rot));
                double correctionDistMM = Math.sin(correctedAng) * bladeRadiusMM;
                String correctionDistString = mResBundle.getString("TPLOcorrectionDist"); // NON-NLS
                m.addMeasurement(StaticMeasurementKey.TPLO_CORRECTION_DIST_MKEY_VET, lat, view, correctionDistString
                        , correctionDistMM, uncalSpace(), 1);
            }
        }
    }

    @Override
    public void disposeMeasurements() {
        // Clean the measurements
        TemplatingView view = getView();
        // Don't do measurements if we are going down
        if (view != null) {
            Measurements m = view.getMeasurements();
            MeasurementLaterality lat = getLaterality();
            m.removeMeasurement(StaticMeasurementKey.TPLO_CORRECTED_ANG_MKEY_VET, lat, view);
            m.removeMeasurement(StaticMeasurementKey.TPLO_POSTOP_TPA_MKEY_VET, lat, view);
            m.removeMeasurement(StaticMeasurementKey.TPLO_TPA_DEVIATION_MKEY_VET, lat, view);
            m.removeMeasurement(StaticMeasurementKey.TPLO_CORRECTION_DIST_MKEY_VET, lat, view);
            super.disposeMeasurements();
        }
    }

    @Override
    protected void setDerived() {
        // Without a drawing model there is nothing to derive, so neither the base update nor the
        // boundary runs.
        if (getDrawingModel() != null) {
            super.setDerived();
            // The boundary is recomputed from the figures after the base update, so it follows the
            // moved fragment.
            setBoundary(calcBounds()); // recalculate boundary from figures
        }
    }

    /**
     * Call back for DranoRaPrefs change. Refreshes the wizard measurements
     */
    public void prefsChanged() {
        // Re-running the measurements picks up a new target plateau angle, which updates the
        // deviation value and the handle colour.
        updateWizardMeasurements();
    }
}
