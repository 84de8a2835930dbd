/*
 * Supplies the femoral stem template that a hip animator drives and that feeds templated hip
 * geometry back into the procedure data. The HandleAnimateableDisplayableAccessor methods give the
 * animator its geometry: an outline built from shaft key points and three measurements, an origin
 * at the templated cup, a rotator, and a constraint axis along the shaft midline. They also give a
 * head-to-cup translation and a way to move the first handle. Drag and rotation points, and wizard
 * positioning, are shifted by neck length, head length and invariant offset read from the current
 * stem and head records. Whenever the template moves, the head location, stem axis angle and stem
 * reference are written into ProcedureData, and leg length and offset corrections are recomputed.
 * An archived template version decides whether cementless stems keep the head position fixed or
 * pivot on the invariant point.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.BodyLaterality;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.UVector;
import com.dranora.ortho.overlay.animator.AnimateableStatus;
import com.dranora.ortho.overlay.animator.displayable.HandleAnimateableDisplayableAccessor;
import com.dranora.ortho.overlay.animator.manager.AnimationRegionManager;
import com.dranora.ortho.overlay.animator.manager.HideHandlesAnimationRegionManager;
import com.dranora.ortho.series.MeasurementKey;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.HipJointMLWizard;
import com.dranora.ortho.wizard.HipJointWizard;
import com.dranora.ortho.wizard.Wizard;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HipStemTemplate extends HipJointTemplate implements HandleAnimateableDisplayableAccessor
{
    /**
     * Names the three measurements the animator outline needs and maps each to its static key;
     * getMeasurementU reads them in user units.
     */
    private enum MeasurementID
    {
        SHELL_SIZE(StaticMeasurementKey.ACETABULAR_SHELL_DIAMETER_MKEY),
        CANAL_HI(StaticMeasurementKey.FEMORAL_CANAL_DIAMETER_MKEY),
        CANAL_LO(StaticMeasurementKey.FEMORAL_PLUG_DIAM_MKEY);

        private final StaticMeasurementKey mMeasurementKey;

        MeasurementID(StaticMeasurementKey measurementKey)
        {
            mMeasurementKey = measurementKey;
        }

        protected StaticMeasurementKey getMeasurementKey()
        {
            return mMeasurementKey;
        }
    }

    /**
     * Set to 1 by the view constructor and to 0 by the no-arg constructor, and replaced on restore
     * only when the archive holds a HIP_STEM_TEMPLATE_VERSION_ARC entry. A restored template
     * without that entry stays at 0, and keepHeadPositionConstantLocal then keeps cementless stems
     * on the head-constant behaviour.
     */
    private int mTemplateVersion = 1;

    public HipStemTemplate(TemplatingView view, Prosthesis prosthesis)
    {
        super(view, "Femoral", prosthesis);
        buildHandlesList();
        setDefaultPosition("Femoral");
    }

    public HipStemTemplate()
    {
        mTemplateVersion = 0;
    }

    /**
     * Create and return an animation region manager to be installed into the shape.
     *
     * @return the new animation region manager
     */
    @Override
    protected AnimationRegionManager createAnimationRegionManager()
    {
        return new HideHandlesAnimationRegionManager(this);
    }

    /**
     * Returns a five-point polygon, or an empty array when any of the three measurements is
     * unmeasured (NaN) or when the head centre or any shaft key point is missing.
     */
    public UPoint[] getAnimatorOutline()
    {
        List<UPoint> points = new ArrayList<>();
        double shellSize = getMeasurementU(MeasurementID.SHELL_SIZE);
        double canalDiamHi = getMeasurementU(MeasurementID.CANAL_HI);
        double canalDiamLo = getMeasurementU(MeasurementID.CANAL_LO);

        if (Double.isNaN(shellSize) == false && Double.isNaN(canalDiamHi) == false && Double.isNaN(canalDiamLo) == false)
        {
            UPoint centerRot = getNaturalHeadCenterOfRotation();
            UPoint stemLoMed = getKeyPoint(AnatomicalPointID.SHAFT_LO_MED);
            UPoint stemLoLat = getKeyPoint(AnatomicalPointID.SHAFT_LO_LAT);
            UPoint stemHiMed = getKeyPoint(AnatomicalPointID.SHAFT_HI_MED);
            UPoint stemHiLat = getKeyPoint(AnatomicalPointID.SHAFT_HI_LAT);

            if (centerRot != null && stemLoMed != null && stemLoLat != null && stemHiMed != null && stemHiLat != null)
            {
                // One centimetre in user units, used as padding around the shaft.
                double cm = getDrawingModel().getScaling().mmToUsr(10.0d);
                UPoint midHi = stemHiMed.midPoint(stemHiLat);
                UPoint midLo = stemLoMed.midPoint(stemLoLat);
                ULine shaftAxis = new ULine(midHi, midLo);
                // Half the mean canal diameter plus 2 cm. For example, with canal diameters of 12
                // and 8 user units and cm = 10, the radius is 20/4 + 20 = 25, and the medial side
                // is set out to 25 × 1.2 = 30.
                double shaftRadius = (canalDiamHi + canalDiamLo) / 4.0d + cm * 2.0d;
                UPoint medialRef = midHi.polarPoint(midHi.angle(stemHiMed), shaftRadius * 1.2d);
                UPoint lateralRef = midHi.polarPoint(midHi.angle(stemHiLat), shaftRadius);
                ULine medialBoundary = shaftAxis.parallelThroughPoint(medialRef);
                ULine lateralBoundary = shaftAxis.parallelThroughPoint(lateralRef);
                // The neck cut lies at 135° for a left display side and 45° otherwise. It is
                // placed half the shell size back from the centre of rotation (negative distance)
                // and runs perpendicular to that direction.
                double neckAngle = (getDisplaySide() == Side.LEFT) ? ((Math.PI / 4.0d) * 3.0d) : (Math.PI / 4.0d);
                UPoint neckCutRef = centerRot.polarPoint(neckAngle, -shellSize / 2.0d);
                ULine neckCut = new ULine(neckCutRef, neckAngle + (Math.PI / 2.0d));
                // A horizontal line through a default-constructed UPoint; both boundaries are cut
                // off here.
                ULine bottom = new ULine(new UPoint(), 0.0d);
                UPoint greatTroch = neckCut.crossing(shaftAxis);
                // The points run from the neck cut on the shaft axis, down the lateral boundary to
                // the bottom line, across, and back up the medial boundary to the neck cut.
                points.add(greatTroch);
                points.add(lateralBoundary.closestPoint(greatTroch));
                points.add(lateralBoundary.crossing(bottom));
                points.add(medialBoundary.crossing(bottom));
                points.add(medialBoundary.crossing(neckCut));
            }
        }
        return points.toArray(new UPoint[points.size()]);
    }

    public UPoint getAnimatorOrigin()
    {
        // Stays a default-constructed point when no cup template location has been stored yet.
        UPoint orig = new UPoint();

        ProcedureData procedure = getProsthesis().getProcedureData();
        boolean cupOK = procedure.isDataPresent(HipJointProsthesisData.CUP_TEMPLATE_LOC);

        if (cupOK)
        {
            HipJointProsthesisData cupLocData = (HipJointProsthesisData) procedure.getProsthesisData(HipJointProsthesisData.CUP_TEMPLATE_LOC);
            orig.setLocation(cupLocData.getUPoint());
        }
        return orig;
    }

    /**
     * Takes the perpendicular offset from the natural head centre to the shaft axis and re-applies
     * it from the animator origin. Without the four shaft key points (calculateShaftAxis returns
     * null) or a head centre, the animator origin is returned.
     */
    public UPoint getAnimatorRotator()
    {
        ULine axis = calculateShaftAxis();
        UPoint ctr = getNaturalHeadCenterOfRotation();
        if (axis == null || ctr == null)
        {
            return getAnimatorOrigin();
        }
        UPoint offs = axis.closestPoint(ctr);
        double offset = ctr.distance(offs);
        double ang = ctr.angle(offs);
        // getAnimatorRotation always returns 0, so the offset keeps its original direction. A head
        // centre 30 units from the axis therefore gives a rotator 30 units from the cup origin in
        // that same direction.
        return getAnimatorOrigin().polarPoint(ang + getAnimatorRotation(), offset);
    }

    public ULine getAnimatorConstraintAxis()
    {
        return calculateShaftAxis();
    }

    /**
     * The constant 0 keeps the animator from rotating the stem; getAnimatorRotator adds it to its
     * angle.
     */
    public double getAnimatorRotation()
    {
        return 0.0d;
    }

    /**
     * Builds the shaft midline through the midpoints of the high and low medial/lateral key-point
     * pairs, or returns null if any of the four is missing. getAnimatorOutline repeats the same
     * construction inline.
     */
    private final ULine calculateShaftAxis()
    {
        ULine line = null;

        UPoint stemLoMed = getKeyPoint(AnatomicalPointID.SHAFT_LO_MED);
        UPoint stemLoLat = getKeyPoint(AnatomicalPointID.SHAFT_LO_LAT);
        UPoint stemHiMed = getKeyPoint(AnatomicalPointID.SHAFT_HI_MED);
        UPoint stemHiLat = getKeyPoint(AnatomicalPointID.SHAFT_HI_LAT);

        if (stemLoMed != null && stemLoLat != null && stemHiMed != null && stemHiLat != null)
        {
            UPoint midHi = stemHiMed.midPoint(stemHiLat);
            UPoint midLo = stemLoMed.midPoint(stemLoLat);
            line = new ULine(midHi, midLo);
        }
        return line;
    }

    /**
     * Both this and getAnimatorTranslation return the head-to-cup vector, which is zero unless the
     * conditions in getHeadToCupVector are met.
     */
    public UVector getAnimationOffset()
    {
        return getHeadToCupVector();
    }

    public UVector getAnimatorTranslation()
    {
        return getHeadToCupVector();
    }

    /**
     * Adds the movement to the first handle's current point, converts the result with the drawing
     * scaling, and passes it to startMoveRef on the first call of a drag (start true) or to
     * moveRef afterwards. Templated measurements are then refreshed so the procedure data follows
     * every step.
     */
    public void updateAccessorPosition(UVector movement, boolean start)
    {
        UPoint currentPosition = mHandles[0].getUserPoint();
        UPoint newPosition = movement.add(currentPosition);
        DPoint ref = getDrawingModel().getScaling().transform(newPosition);

        if (start)
        {
            startMoveRef(ref.x, ref.y);
        }
        else
        {
            moveRef(ref.x, ref.y);
        }
        updateTemplatedMeasurements();
    }

    /**
     * A boolean value that tells whether the shape is user interactive (i.e. draggable, resizeable, etc.).
     * The default answer is yes, but subclasses may override this method to return the answer appropriate for
     * that shape.
     *
     * @return true if user interactive, false if not
     */
    @Override
    protected boolean isInteractive()
    {
        // The template can be dragged only while its animation is not ACTIVE, so the user and the
        // animator never move it at the same time.
        return getAnimationRegionManager().getAnimateableStatus() != AnimateableStatus.ACTIVE;
    }

    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException
    {
        super.saveObjectArchiveData(save);
        // The version is written after the superclass data under its own class ID, so restore can
        // tell it apart from superclass entries.
        save.writeInt(mTemplateVersion, HIP_STEM_TEMPLATE_VERSION_ARC);
    }

    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws OptionalDataException, ClassNotFoundException, IOException
    {
        // Restore is called once per archived entry. Only the version entry is handled here, and
        // every other ID goes to the superclass.
        switch (restore.getClassID())
        {
            case HIP_STEM_TEMPLATE_VERSION_ARC:
            {
                mTemplateVersion = restore.readInt();
                break;
            }
            default:
            {
                super.restoreObjectArchiveData(restore);
                break;
            }
        }
    }

    /**
     * Get the vector from the user point to the drag point.
     *
     * @return the vector
     */
    @Override
    protected UDimension getDragPointVector()
    {
        /* When the head position is kept constant, drag from the head offset. */
        if (keepHeadPositionConstantLocal())
        {
            // In head-constant mode the drag point is offset only vertically, by the negated Y of
            // the head offset; it stays zero when there is no stem record.
            UDimension headOffsetU = new UDimension();
            MPoint headOffsetM = getCurrentHeadOffset();
            if (headOffsetM != null)
            {
                headOffsetU.height = getView().getScaling().mmToUsr(-headOffsetM.getY());
            }
            return headOffsetU;
        }

        // Otherwise the template is dragged from the invariant point. For example, an invariant
        // offset of 15 mm gives a height of mmToUsr(-15).
        float invarientPointOffsetMM = getCurrentInvatiantOffsetMM();
        Scaling scaling = getView().getScaling();
        double invarientPointOffsetU = scaling.mmToUsr(-invarientPointOffsetMM);
        return new UDimension(0.0d, invarientPointOffsetU);
    }

    /**
     * Get the vector from the user point to the rotation point.
     *
     * @return the vector
     */
    @Override
    protected UDimension getRotationPointVector()
    {
        // The superclass vector is kept as is in head-constant mode. Otherwise its height is
        // shifted by the head offset Y minus the invariant offset.
        UDimension vec = super.getRotationPointVector();

        if (keepHeadPositionConstantLocal() == false)
        {
            // Use the invariant point offset and the head offset to calculate the point
            float yOffsetMM = -getCurrentInvatiantOffsetMM();
            MPoint headOffsetM = getCurrentHeadOffset();

            if (headOffsetM != null)
            {
                // For example, an invariant offset of 15 mm and a head offset Y of 40 mm give 40 -
                // 15 = 25 mm.
                yOffsetMM = (float) (yOffsetMM + headOffsetM.getY());
            }

            double yOffsetU = getView().getScaling().mmToUsr(yOffsetMM);
            vec.height += yOffsetU;
        }
        return vec;
    }

    /**
     * Returns null when there is no current stem record (component type 1). Otherwise it returns
     * the head centre offset, in millimetres, from the stem origin.
     */
    protected MPoint getCurrentHeadOffset()
    {
        MPoint headOffset = null;
        TemplateDBRecord stemRec = getCurrentRecord(1);

        if (stemRec != null)
        {
            double headLen = 0.0d;
            // Type 101 is the head component in HipTemplateDB.getComponentType. Without a head
            // record, only the neck length is used.
            TemplateDBRecord headRec = getCurrentRecord(101);

            if (headRec != null)
            {
                HipProsthesisSpec spec = (HipProsthesisSpec) headRec.getProsthesisSpec();
                // The head length measure is divided by 10 before being added. For example, a neck
                // length of 30 and a head length measure of 35 give an offset distance of 33.5.
                headLen = spec.getHeadLengthMeasure() / 10.0d;
            }

            HipProsthesisSpec spec = (HipProsthesisSpec) stemRec.getProsthesisSpec();
            double headOffsetDistanceM = spec.getNeckLength() + headLen;
            double headOffsetAngle = spec.getNeckAngle() - (Math.PI / 2.0d);

            // When the stem record was drawn for the other side, the neck angle is mirrored before
            // the quarter turn is taken off.
            if (stemRec.getDrawnSide() != this.getDisplaySide())
            {
                headOffsetAngle = -spec.getNeckAngle() - (Math.PI / 2.0d);
            }
            headOffset = new MPoint().polarPoint(headOffsetAngle, headOffsetDistanceM);
        }
        return headOffset;
    }

    protected float getCurrentInvatiantOffsetMM()
    {
        // Stays 0 when there is no current stem record, so both drag and rotation points then
        // ignore the invariant offset.
        float invariantOffset = 0f;
        TemplateDBRecord stemRec = getCurrentRecord(1);

        if (stemRec != null)
        {
            HipProsthesisSpec spec = (HipProsthesisSpec) stemRec.getProsthesisSpec();
            invariantOffset = spec.getInvariantOffsetMeasure();
        }
        return invariantOffset;
    }

    @Override
    public void positionFigureFromWizard()
    {
        // On SAGITTAL images, the AP path is chosen by fixing method; on TRANSVERSE images, the ML
        // path is used. Other axes skip positioning, but measurements are still refreshed.
        BodyAxis axis = this.getView().getCurrentXrayBodyAxis();

        if (axis == BodyAxis.SAGITTAL)
        {
            // The CEMENTLESS fixing method takes the cementless path, the same test as in
            // keepHeadPositionConstantLocal.
            if (getProsthesis().getProduct().getTemplateDB().getFixingMethod() == CEMENTLESS)
            {
                positionCementlessAPFigureFromWizard();
            }
            else
            {
                positionCementedAPFigureFromWizard();
            }
        }
        else if (axis == BodyAxis.TRANSVERSE)
        {
            positionMLFigureFromWizard();
        }
        updateTemplatedMeasurements();
    }

    /**
     * Update the templated measurements that apply to this type of prosthesis for the AP view.
     */
    @Override
    protected void updateTemplatedLegLengthMeasurements()
    {
        // The head location and stem axis angle are stored only for SAGITTAL images.
        if (BodyAxis.getBodyAxis(getView().getCurrentXrayView()) == BodyAxis.SAGITTAL)
        {
            UPoint headPoint = null;
            MPoint headOffsetM = getCurrentHeadOffset();

            /* If we have no head offset, use the natural head center of rotation. */
            if (headOffsetM == null)
            {
                headPoint = getNaturalHeadCenterOfRotation();
            }
        /* Otherwise use the head offset and rotation angle to get the new location. */
            else
            {
                // The head point is projected from the first handle. The direction combines the
                // spec offset angle with the template's current rotating angle, and the distance
                // is negated when converted. A zero-length offset leaves headPoint null, so no
                // head location is stored.
                UPoint centerU = mHandles[0].getUserPoint();
                MPoint centerM = new MPoint();
                double headOffsetDistanceM = centerM.distance(headOffsetM);
                double headOffsetDistanceU = getView().getScaling().mmToUsr(-headOffsetDistanceM);

                if (headOffsetDistanceM > 0.0d)
                {
                    double headOffsetAngle = (Math.PI / 2.0d) - centerM.angle(headOffsetM) - getRotatingAngle();
                    headPoint = centerU.polarPoint(headOffsetAngle, headOffsetDistanceU);
                }
            }

            ProcedureData procedureData = getProsthesis().getProcedureData();
            boolean legGeometryUpdated = false;

            if (headPoint != null)
            {
                HipJointProsthesisData headLocData = new HipJointProsthesisData(HipJointProsthesisData.HEAD_TEMPLATE_LOC);
                headLocData.setUPoint(headPoint);
                procedureData.addProsthesisData(headLocData);
                legGeometryUpdated = true;
            }

            // The stem axis angle runs from the third handle to the first. If the two coincide,
            // Geometry.angle throws and no angle is stored.
            UPoint stemRot = mHandles[2].getUserPoint();
            UPoint stemRef = mHandles[0].getUserPoint();

            try
            {
                double axisAngle = Geometry.angle(stemRot, stemRef);
                HipJointProsthesisData stemAngData = new HipJointProsthesisData(HipJointProsthesisData.STEM_AXIS_ANGLE);
                stemAngData.setDoubleValue(axisAngle);
                procedureData.addProsthesisData(stemAngData);
                legGeometryUpdated = true;
            }
            catch (IdenticalPointsException ipe)
            {
                // Do nothing
            }

            // Leg length correction runs only when at least one value was written above.
            if (legGeometryUpdated)
            {
                // Have the prosthesis do a leg length calculation.
                updateLegLengthCorrection();
            }
        }
    }

    /**
     * Update the templated anatomical offsets measurements that apply specifically to this type of prosthesis template.
     */
    @Override
    protected void updateTemplatedOffsetMeasurements()
    {
        if (BodyAxis.getBodyAxis(getView().getCurrentXrayView()) == BodyAxis.SAGITTAL)
        {
            ProcedureData procedureData = getProsthesis().getProcedureData();
            // The first handle's point is stored as the stem axis reference before offset
            // correction runs, so the correction reads the current position.
            UPoint stemRef = mHandles[0].getUserPoint();
            HipJointProsthesisData stemRefData = new HipJointProsthesisData(HipJointProsthesisData.STEM_AXIS_REF);
            stemRefData.setUPoint(stemRef);
            procedureData.addProsthesisData(stemRefData);
            updateOffsetCorrection();
        }
    }

    private void positionMLFigureFromWizard()
    {
        HipJointMLWizard hipWiz = null;
        TemplatingView view = this.getView();
        Iterator<Wizard> wizardItt = view.getWizardIterator();
        // Takes the first HipJointMLWizard with the same display side; without one, the template
        // falls back to the default femoral position.
        while (wizardItt.hasNext() && hipWiz == null)
        {
            Wizard wiz = wizardItt.next();
            if (wiz instanceof HipJointMLWizard && this.getDisplaySide() == wiz.getDisplaySide())
            {
                hipWiz = (HipJointMLWizard) wiz;
            }
        }

        if (hipWiz == null)
        {
            setDefaultPosition("Femoral");
        }
        else
        {
            UPoint neckAxisStemAxisCrossingPoint = hipWiz.getStemRefPoint();
            double refAng = -hipWiz.getCanalAxisLineAngle();
            MPoint headOffsetM = getCurrentHeadOffset();
            UPoint ref;
            // When the head is not kept fixed, the reference is moved along the wizard's canal
            // axis by the negated head offset Y, so the head rather than the crossing point lands
            // on the wizard's reference.
            if (headOffsetM != null && keepHeadPositionConstantLocal() == false)
            {
                double headOffsetU = getView().getScaling().mmToUsr(-headOffsetM.getY());
                ULine stemAxisLine = new ULine(neckAxisStemAxisCrossingPoint, refAng);
                ref = stemAxisLine.extend(neckAxisStemAxisCrossingPoint, headOffsetU);
            }
            else
            {
                ref = neckAxisStemAxisCrossingPoint;
            }
            view.initialiseMeasurementLaterality(this.getProsthesis().getProcedureData());
            Measurements measurements = view.getMeasurements();

            // When a stem length has been measured for the wizard's laterality, it is passed as
            // the plug depth; otherwise only position and angle are set.
            if (measurements.isMeasured(StaticMeasurementKey.FEMORAL_STEM_LENGTH_MKEY, hipWiz.getLaterality()))
            {
                double plugDepth = measurements.getMeasurement(StaticMeasurementKey.FEMORAL_STEM_LENGTH_MKEY, hipWiz.getLaterality());
                positionFigure(ref, refAng, plugDepth);
            }
            else
            {
                positionFigure(ref, refAng);
            }
        }
    }

    private void positionCementlessAPFigureFromWizard()
    {
        TemplatingView view = getView();
        Measurements meas = view.getMeasurements();

        // Nothing is positioned unless a femoral head offset has been measured, not even the
        // default position.
        if (meas.isMeasured(StaticMeasurementKey.FEMORAL_HEAD_OFFSET_MKEY, getMeasurementLaterality(), view))
        {
            double canalAxisAngle = getFemoralCanalAngle();
            UPoint stemOriginPoint = null;
            MPoint headOffsetM = getCurrentHeadOffset();
            float invarientPointOffsetMM = getCurrentInvatiantOffsetMM();

            if (headOffsetM != null)
            {
                // The shift is the head offset Y minus the invariant offset. For example, 40 mm
                // and 15 mm give 25 mm, applied backwards along the canal direction from the
                // offset point.
                double heightOffset = view.getScaling().mmToUsr(headOffsetM.getY() - invarientPointOffsetMM);

                /* Move from the head height point along the canal axis to the stem origin. */
                UPoint headHeightOnStemAxis = getOffsetPoint();
                stemOriginPoint = headHeightOnStemAxis.polarPoint(Math.PI + canalAxisAngle, -heightOffset);
                positionFigure(stemOriginPoint, -canalAxisAngle);
            }

            // Falls back to the neck-angle reference of the first HipJointWizard on the same side
            // when there is no stem record and therefore no head offset.
            if (stemOriginPoint == null)
            {
                HipJointWizard hipWiz = null;
                Iterator<Wizard> wizardItt = view.getWizardIterator();
                while (wizardItt.hasNext() && hipWiz == null)
                {
                    Wizard wiz = wizardItt.next();
                    if (wiz instanceof HipJointWizard && this.getDisplaySide() == wiz.getDisplaySide())
                    {
                        hipWiz = (HipJointWizard) wiz;
                    }
                }

                if (hipWiz == null)
                {
                    /* If we have no wizard, just position at the default position. */
                    setDefaultPosition("Femoral");
                }
                else
                {
                    stemOriginPoint = hipWiz.getHipStemNeckAngleRef(getProsthesis());
                    positionFigure(stemOriginPoint, -canalAxisAngle);
                }
            }
        }
    }

    private void positionCementedAPFigureFromWizard()
    {
        UPoint ref = getOffsetPoint();

        // When getOffsetPoint returns null, the template is left where it is.
        if (ref != null)
        {
            double refAng = -getFemoralCanalAngle();
            TemplatingView view = getView();
            view.initialiseMeasurementLaterality(getProsthesis().getProcedureData());
            Measurements measurements = view.getMeasurements();

            if (measurements.isMeasured(StaticMeasurementKey.FEMORAL_STEM_LENGTH_MKEY, getMeasurementLaterality()))
            {
                double plugDepth = measurements.getMeasurement(StaticMeasurementKey.FEMORAL_STEM_LENGTH_MKEY, getMeasurementLaterality());
                positionFigure(ref, refAng, plugDepth);
            }
            else
            {
                positionFigure(ref, refAng);
            }
        }
    }

    /**
     * Returns true for every fixing method other than CEMENTLESS. Cementless stems keep the head
     * fixed only when mTemplateVersion is 0, so new or version-1 cementless templates use the
     * invariant point.
     */
    private final boolean keepHeadPositionConstantLocal()
    {
        // Only cementless stems restored from version 1 templates or newer use the invariant point instead.
        boolean keepHeadPositionConstant = true;
        if (this.getProsthesis().getProduct().getTemplateDB().getFixingMethod() == CEMENTLESS)
        {
            if (mTemplateVersion == 0)
            {
                keepHeadPositionConstant = true;
            }
            else
            {
                keepHeadPositionConstant = false;
            }
        }
        return keepHeadPositionConstant;
    }

    private UVector getHeadToCupVector()
    {
        UVector headIntoCup = new UVector();
        ProcedureData procedure = getProsthesis().getProcedureData();

        // The vector is non-zero only for ipsilateral procedures where both the cup and head
        // locations have been stored; it points from the head to the cup.
        if (procedure.getBodyLaterality() == BodyLaterality.IPSILATERAL)
        {
            boolean cupOK = procedure.isDataPresent(HipJointProsthesisData.CUP_TEMPLATE_LOC);
            boolean headOK = procedure.isDataPresent(HipJointProsthesisData.HEAD_TEMPLATE_LOC);

            if (cupOK && headOK)
            {
                HipJointProsthesisData cupLocData = (HipJointProsthesisData) procedure.getProsthesisData(HipJointProsthesisData.CUP_TEMPLATE_LOC);
                UPoint cupTemplateLoc = cupLocData.getUPoint();
                HipJointProsthesisData headLocData = (HipJointProsthesisData) procedure.getProsthesisData(HipJointProsthesisData.HEAD_TEMPLATE_LOC);
                UPoint headLoc = headLocData.getUPoint();
                headIntoCup.set(headLoc, cupTemplateLoc);
            }
        }
        return headIntoCup;
    }

    /**
     * Returns NaN when the key is null or the measurement is not taken for the template's
     * laterality; getAnimatorOutline tests for NaN. Values are converted with the drawing model's
     * scaling.
     */
    private final double getMeasurementU(MeasurementID id)
    {
        MeasurementKey measKey = id.getMeasurementKey();
        double meas = Double.NaN;

        if (measKey != null)
        {
            Measurements measurements = getView().getMeasurements();
            MeasurementLaterality lat = getMeasurementLaterality();

            if (measurements.isMeasured(measKey, lat))
            {
                double measM = measurements.getMeasurement(measKey, lat);

                meas = getDrawingModel().getScaling().mmToUsr(measM);
            }
        }
        return meas;
    }
}
