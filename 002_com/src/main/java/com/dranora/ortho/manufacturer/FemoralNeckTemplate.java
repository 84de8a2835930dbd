/*
 * Builds a femoral stem template that adds five hidden derived handles to the inherited hip
 * template: two femoral shaft axis points, the femoral head centre, an offset point and a neck
 * angle vertex. setDerived reads the shaft axis from side-specific key locations. It intersects
 * that axis with the neck axis through handles 0 and 3, places the head centre and offset point,
 * and reports the planned femoral offset and neck angle. updateFigures draws these as angle, axis
 * and offset figures, shown only while the axes are valid. The remaining methods serve animation:
 * the template's outline, origin, rotator and translation reduce the templated head onto the cup
 * location, and positioning is disabled while animation is active.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.display.api.DrawingModel;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.BodyLaterality;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.figure.AngleMeterFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.LineMeterFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.UVector;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.overlay.animator.AnimateableStatus;
import com.dranora.ortho.overlay.animator.displayable.HandleAnimateableDisplayableAccessor;
import com.dranora.ortho.overlay.animator.manager.AnimationRegionManager;
import com.dranora.ortho.overlay.animator.manager.HideHandlesAnimationRegionManager;
import com.dranora.ortho.series.MeasurementKey;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.util.DebugUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;

public class FemoralNeckTemplate extends HipJointTemplate 
    implements HandleAnimateableDisplayableAccessor 
{
    /**
     * Shared bundle for the localized measurement labels and figure tooltips used below.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.manufacturer.ResBundle");

    //::  Enums
    //::
    
    enum MeasurementID {
        /**
         * Selects which stored measurement getMeasurementU converts: the acetabular shell
         * diameter, the femoral canal diameter, or the femoral plug diameter for the lower canal.
         */
        SHELL_SIZE,
        CANAL_HI,
        CANAL_LO
    }    

    
    //::  Constructors
    //::
    
    public FemoralNeckTemplate(TemplatingView view, Prosthesis prosthesis) {
        // The superclass is set up first, then the handle list is built, and only then is the
        // default position applied.
        super(view, "Femoral", prosthesis);
        buildHandlesList();
        setDefaultPosition("Femoral"); 
    }
    
    /**
     * Default ctor.
     */
    public FemoralNeckTemplate() {
    }
    
    //::
    //::  AnimationBuildable Interface implementation
    //::
    
    @Override
    protected AnimationRegionManager createAnimationRegionManager() {
        // The manager returned here supplies the animateable status that getAnimationOffset and
        // isInteractive test.
        return new HideHandlesAnimationRegionManager(this);
    }
    
    //::  ----------------------------------------------------------------------
    //::  buildExtraHandles
    //::
    //::  Override: build handles for femoral shaft axis, neck angle & offset,
    //::  that are independent of the size of the prosthesis.
    //::  ----------------------------------------------------------------------
    //::
    @Override
    protected void buildExtraHandles(int lastHandleID, DrawingModel model) {
        // Cache handle indexes (the model handles get appended to the list)
        this.mFemoralAxisDistH = this.mHandles.length;
        // The five extra handles are appended after the existing ones in the order distal,
        // proximal, head centre, offset, vertex. For example, with 6 existing handles they get
        // indexes 6, 7, 8, 9 and 10, and the new array holds 11. restoreExtraHandles depends on
        // this order.
        this.mFemoralAxisProxH = this.mFemoralAxisDistH + 1;
        this.mHeadCenterH = this.mFemoralAxisProxH + 1;
        this.mOffsetPointH = this.mHeadCenterH + 1;
        this.mNeckAngleVertexH = this.mOffsetPointH + 1;
        
        // Build extra handles
        int handleCount =  this.mNeckAngleVertexH + 1;
        Handle[] newHandles = new Handle[handleCount];
        // The existing handles keep their indexes, so figures and code that refer to handles 0 and
        // 3 stay valid.
        System.arraycopy(this.mHandles, 0, newHandles, 0, this.mHandles.length);
        newHandles[this.mFemoralAxisProxH] = new Handle(model);
        newHandles[this.mFemoralAxisDistH] = new Handle(model);
        newHandles[this.mHeadCenterH] = new Handle(model);
        newHandles[this.mOffsetPointH] = new Handle(model);     
        newHandles[this.mNeckAngleVertexH] = new Handle(model);
        // All five are hidden because setDerived computes their positions rather than the user
        // dragging them.
        newHandles[this.mFemoralAxisDistH].setVisible(false);
        newHandles[this.mFemoralAxisProxH].setVisible(false);
        newHandles[this.mHeadCenterH].setVisible(false);
        newHandles[this.mOffsetPointH].setVisible(false);
        newHandles[this.mNeckAngleVertexH].setVisible(false);
        // The enlarged array replaces the old one only after every new slot has been filled.
        this.mHandles = newHandles;
    }
    
    @Override
    protected void restoreExtraHandles(int lastHandleID) {
        // Recovers the same indexes by counting back from the end of the array. This matches
        // buildExtraHandles only while the five extra handles remain the last entries, in the same
        // order.
        this.mNeckAngleVertexH = this.mHandles.length - 1;
        this.mOffsetPointH = this.mNeckAngleVertexH - 1;
        this.mHeadCenterH = this.mOffsetPointH - 1;
        this.mFemoralAxisProxH = this.mHeadCenterH - 1;
        this.mFemoralAxisDistH = this.mFemoralAxisProxH - 1;
    }
    
    //::  ----------------------------------------------------------------------
    //::  setDerived
    //::  
    //::  Override: Calculate the positions of the handles that are not part of
    //::  the "Main" handles.
    //::  ----------------------------------------------------------------------
    //::
    @Override
    public void setDerived() {
        // The superclass positions the main handles first, because handles 0 and 3 are read below
        // as the neck axis.
        super.setDerived();
        DrawingModel model = getDrawingModel();
        
        // Check femoral axis post which are possibly set on the adjoining
        // shaft key points.
        UPoint femAxisProx = null;
        UPoint femAxisDist = null;
        ULine femAxis = null;
        ULine neckAxis = null;
        // getKeyPoint maps each axis handle to a left or right shaft key name. A point counts only
        // if the drawing model has a location set for that key.
        if ( model.isKeyLocationSet(getKeyPoint(this.mFemoralAxisProxH)) ) {
            femAxisProx = model.getKeyLocation(getKeyPoint(this.mFemoralAxisProxH)).getPosition();
        }
        if ( model.isKeyLocationSet(getKeyPoint(this.mFemoralAxisDistH)) ) {
            femAxisDist = model.getKeyLocation(getKeyPoint(this.mFemoralAxisDistH)).getPosition();
        }
        // Valid points?
        this.mAxesValid = false;   // Assume invalid
        // The shaft axis needs both points present and not coincident, otherwise no line can be
        // formed. mAxesValid stays false in that case, and updateFigures then hides all three
        // figures.
        if ( femAxisProx != null && femAxisDist != null && ! femAxisProx.isCloseTo(femAxisDist) ) {
            this.mHandles[this.mFemoralAxisProxH].setUserPoint(femAxisProx);
            this.mHandles[this.mFemoralAxisDistH].setUserPoint(femAxisDist);
            // Handle 3 is the distal end and handle 0 the proximal end of the neck axis, which
            // must also be two distinct points.
            UPoint neckAxisDist = this.mHandles[3].getUserPoint();
            UPoint neckAxisProx = this.mHandles[0].getUserPoint();
            if (!neckAxisProx.isCloseTo(neckAxisDist)) {
                // Valid neck axis, set up redundant axes
                femAxis = new ULine(femAxisProx, femAxisDist);
                neckAxis = new ULine(neckAxisProx, neckAxisDist);
                // Parallel axes have no crossing, so the vertex is set and the axes are marked
                // valid only when the lines intersect.
                if ( !femAxis.isParallelTo(neckAxis) ) {
                    // Intersection is valid
                    this.mHandles[this.mNeckAngleVertexH].setUserPoint(femAxis.crossing(neckAxis));
                    this.mAxesValid = true;
                }
            }
        }
        // femAxis is non-null inside this block because mAxesValid is set true only after femAxis
        // is built.
        if (this.mAxesValid ) {
            // Check if the center of the femoral head is determined
            UPoint headPoint = null;
            MPoint headOffsetM = getCurrentHeadOffset();
            // A null offset means no stem record, so the head centre falls back to the natural
            // centre of rotation.
            if (headOffsetM == null) {
                headPoint = getNaturalHeadCenterOfRotation();
            } else {
                // Calculate offset point from head offset measurement
                UPoint centerU = this.mHandles[0].getUserPoint();
                MPoint centerM = new MPoint();
                double headOffsetDistanceM = centerM.distance(headOffsetM);
                // The millimetre distance is negated before conversion, so the polar point below
                // is measured in the direction opposite to headOffsetAngle.
                double headOffsetDistanceU = this.getView().getScaling().mmToUsr(-headOffsetDistanceM);
                // With the 22 mm base neck length the distance is positive unless the head length
                // is -22 mm or less. Otherwise headPoint stays null and no head handles are
                // placed.
                if (headOffsetDistanceM > 0.0) {
                    // Converts the offset's angle in millimetre space into a user-space angle and
                    // subtracts the template's current rotation, so the head follows the template
                    // when it is rotated.
                    double headOffsetAngle = Math.PI / 2.0 - centerM.angle(headOffsetM) - getRotatingAngle();
                    headPoint = centerU.polarPoint(headOffsetAngle, headOffsetDistanceU);
                }
            }
            
            if (headPoint != null) {
                this.mHandles[this.mHeadCenterH].setUserPoint(headPoint);
                // The offset point is the point on the femoral shaft axis closest to the head
                // centre. The offset line therefore measures the perpendicular distance from the
                // head to the axis.
                this.mHandles[this.mOffsetPointH].setUserPoint(femAxis.closestPoint(headPoint));
                
                // Set femoral offset measurements
                TemplatingView view = getView();
                if (view != null) {
                    Measurements meas = view.getMeasurements();
                    MPoint offs = this.mHandles[this.mOffsetPointH].getMmPoint();
                    MPoint head = this.mHandles[this.mHeadCenterH].getMmPoint();
                    MPoint vertex = this.mHandles[this.mNeckAngleVertexH].getMmPoint();
                    MPoint femDist = this.mHandles[this.mFemoralAxisDistH].getMmPoint();

                    // If the vertex coincides with the head or with the distal axis point, the
                    // angle at the vertex is undefined, so neither measurement is stored.
                    if (!vertex.isCloseTo(head) && !vertex.isCloseTo(femDist)) {

                        // Any display side other than LEFT is recorded under RIGHT laterality.
                        MeasurementLaterality lat = (getDisplaySide() == Side.LEFT) ? MeasurementLaterality.LEFT : MeasurementLaterality.RIGHT;
                        // The offset is computed from the handles' millimetre points, so the
                        // stored value is in millimetres.
                        double offset = offs.distance(head);
                        meas.addMeasurement(StaticMeasurementKey.FEMORAL_NECK_PLANNED_OFFS_MKEY,
                                lat,
                                view, 
                                mResBundle.getString("Femoral_Offset"), 
                                offset, 
                                uncalSpace(), 
                                1);
                        // This is the angle at the vertex between the distal shaft point and the
                        // head centre, in radians, converted to degrees for the stored
                        // measurement.
                        double ang = Geometry.angle(femDist, vertex, head);
                        meas.addMeasurement(StaticMeasurementKey.FEMORAL_NECK_PLANNED_ANG_MKEY,
                                lat,
                                view, 
                                mResBundle.getString("Planned_Angle"), 
                                Math.toDegrees(ang), 
                                uncalSpace(), 
                                3);
                    }
                }
            }
            
        }
    }
    
    /**
     * Updates the measurements determined by this DisplayBuildable
     */
    @Override
    public void updateMeasurements() {
        // Not used by the FemoralNeckTemplate; its measurements are
        // reported in setDerived and updateTemplatedMeasurements.
    }
    
    @Override
    protected UDimension getDragPointVector() {
        // Take the implant length (stem plus any extension) from the
        // rotation point to find the point used to drag the implant.
        UDimension vec = new UDimension();
        // Returns a zero vector when there is no spec for the stem component.
        HipProsthesisSpec spec = getHipProsthesisSpec(1);
        if (spec != null) {
            // The length measure is divided by 10 to give the millimetre value held in stemLenMM.
            // For example, a measure of 1500 gives 150 mm.
            double stemLenMM = spec.getStemLengthMeasure() / 10.0;
            
            // Add extension component if present
            HipProsthesisSpec extSpec = getHipProsthesisSpec(103);
            // An extension's length is added to the stem's. For example, 150 mm plus an extension
            // measure of 300 (30 mm) gives 180 mm.
            if (extSpec != null) {
                double extensionLengthMM = extSpec.getStemLengthMeasure() / 10.0;
                stemLenMM += extensionLengthMM;
            }
            
            double len = this.getView().getScaling().mmToUsr(-stemLenMM);
            // A NaN or infinite scaling result leaves the height unchanged instead of corrupting
            // the vector.
            if (!Double.isNaN(len) && !Double.isInfinite(len) ) {
                vec.height += len;
            }
        }
        // The sign flip is the only difference from getInvariantPointVector.
        vec.height = -vec.height;
        return vec;
    }
    
    @Override
    protected UDimension getRotationPointVector() {
        // See comments in getDragPointVector()
        UDimension vec;
        // When the feature is on, a zero vector makes the template rotate about its reference
        // point; otherwise it rotates about the drag point.
        if ( OVFeatureManager.femoralNeckTemplateRotatesAroundTip() ) {
            vec = new UDimension();
        } else {
            // Rotate around the drag point
            vec = getDragPointVector();
        }
        return vec;
    }
    
    @Override
    protected UDimension getInvariantPointVector() {
        // Same implant length as in getDragPointVector(), without the
        // sign flip.
        UDimension vec = new UDimension();
        HipProsthesisSpec spec = getHipProsthesisSpec(1);
        if (spec != null) {
            double stemLenMM = spec.getStemLengthMeasure() / 10.0;
            
            // Add extension component if present
            HipProsthesisSpec extSpec = getHipProsthesisSpec(103);
            if (extSpec != null) {
                double extensionLengthMM = extSpec.getStemLengthMeasure() / 10.0;
                stemLenMM += extensionLengthMM;
            }
            
            // The length is again negated before scaling, and here it is kept as is.
            double len = this.getView().getScaling().mmToUsr(-stemLenMM);
            if (!Double.isNaN(len) && !Double.isInfinite(len) ) {
                vec.height += len;
            }
        }
        return vec;
    }
    
    protected MPoint getCurrentHeadOffset() {
        MPoint headOffset = null;
        
        // All tests require presence of the femoral component
        TemplateDBRecord stemRec = getCurrentRecord(1);
        // Without a stem record the method returns null, and callers fall back to the natural head
        // centre.
        if (stemRec != null) {
            // Head length adds to the standard neck length.
            double headLen = 0.0;
            TemplateDBRecord headRec = getCurrentRecord(101);
            if (headRec != null) {
                HipProsthesisSpec spec = (HipProsthesisSpec) headRec.getProsthesisSpec();
                // The head length measure is divided by 10 to give millimetres. A missing head
                // record leaves it at 0, so the neck length is just the 22 mm base.
                headLen = spec.getHeadLengthMeasure() / 10.0;
            }
            
            // Standard neck length of 22 mm plus head length
            double neckLen = headLen + 22.0;
            // The offset points straight along the y axis. For example, a head length measure of
            // 35 gives 3.5 + 22 = 25.5 mm, so the point is (0, 25.5).
            headOffset = new MPoint(0.0, neckLen);
        }
        return headOffset;
    }

    @Override
    public void positionFigureFromWizard() {
        // On the sagittal view, position the template from the silent hip
        // tip and cut key points.
        BodyAxis axis = this.getView().getCurrentXrayBodyAxis();
        // Positioning from key points happens only on the sagittal view. On other axes only the
        // measurements are refreshed.
        if (axis == BodyAxis.SAGITTAL) {
            // Get the reference points for positioning
            UPoint ref = null;
            double refAng = Double.NaN;
            boolean measuringLeft = (getDisplaySide() == Side.LEFT);
            String tipKey = (measuringLeft) ?
                "SilentHipTipLeft" :
                "SilentHipTipRight";
            String cutKey = (measuringLeft) ?
                "SilentHipCutLeft" :
                "SilentHipCutRight";
            DrawingModel model = getDrawingModel();
            // Both the tip and the cut key must be set. The reference point is the tip, and the
            // angle is the negated angle from the cut to the tip.
            if (model.isKeyLocationSet(tipKey) && model.isKeyLocationSet(cutKey)) {
                UPoint cut = model.getKeyLocation(cutKey).getPosition();
                UPoint tip = model.getKeyLocation(tipKey).getPosition();
                ref = tip;
                refAng = -cut.angle(tip);
            }
            
            // positionFigure is called only when both the reference point and the angle were
            // found.
            if (ref != null && ! Double.isNaN(refAng)) {
                positionFigure(ref, refAng);
            }
        }
        // Runs on every view, whether or not the figure was moved.
        updateTemplatedMeasurements();
    }

    @Override
    public void updateFigures(boolean refreshEditorPanel) {
        // The superclass update runs first. The figures below are created once and reused, then
        // added back whenever the figure list no longer holds them.
        super.updateFigures(refreshEditorPanel);
        
        // Create one time figures
        if (this.mAngleFigure == null) {
            // Measures the angle at the vertex handle between handle 0 and the distal shaft axis
            // point.
            this.mAngleFigure = new AngleMeterFigure(
                0,
                this.mNeckAngleVertexH,
                this.mFemoralAxisDistH);
            this.mAngleFigure.setToolTipText(mResBundle.getString("Planned_femoral_neck_angle_tip"));
        }
        if ( ! this.mFigureList.contains(this.mAngleFigure)) {
            this.mFigureList.addFigure(this.mAngleFigure);
        }
        if (this.mFemoralAxis == null) {
            this.mFemoralAxis = new LineFigure(this.mFemoralAxisDistH, this.mFemoralAxisProxH, true);
        }
        if ( ! this.mFigureList.contains(this.mFemoralAxis)) {
            this.mFigureList.addFigure(this.mFemoralAxis);
        }
        if (this.mOffsetLine == null) {
            this.mOffsetLine = new LineMeterFigure(this.mHeadCenterH, this.mOffsetPointH);
            this.mOffsetLine.setToolTipText(mResBundle.getString("Planned_femoral_head_offset_tip"));
        }
        if ( ! this.mFigureList.contains(this.mOffsetLine)) {
            this.mFigureList.addFigure(this.mOffsetLine);
        }

        // Update figure states based upon handle positions.
        this.mAngleFigure.setVisible(this.mAxesValid);
        this.mFemoralAxis.setVisible(this.mAxesValid);
        this.mOffsetLine.setVisible(this.mAxesValid);
    }

    @Override
    protected void updateTemplatedLegLengthMeasurements() {
        // Add any positioning points necessary for leg length corrections.
        // If executing on the sagittal view, set the HEAD_TEMPLATE_LOC and STEM_AXIS_ANGLE
        // on the procedure data.
        if (BodyAxis.getBodyAxis(this.getView().getCurrentXrayView()) == BodyAxis.SAGITTAL) {
            // Find the center of the femoral head
            UPoint headPoint = null;
            // Repeats the head centre computation from setDerived, but it does not depend on the
            // shaft axes being valid.
            MPoint headOffsetM = getCurrentHeadOffset();
            if (headOffsetM == null) {
                headPoint = getNaturalHeadCenterOfRotation();
            } else {
                // Calculate head center from head offset
                UPoint centerU = this.mHandles[0].getUserPoint();
                MPoint centerM = new MPoint();
                double headOffsetDistanceM = centerM.distance(headOffsetM);
                double headOffsetDistanceU = this.getView().getScaling().mmToUsr(-headOffsetDistanceM);
                if (headOffsetDistanceM > 0.0) {
                    double headOffsetAngle = Math.PI / 2.0 - centerM.angle(headOffsetM) - getRotatingAngle();
                    headPoint = centerU.polarPoint(headOffsetAngle, headOffsetDistanceU);
                }
            }

            // Add femoral head center and stem angle data if valid
            ProcedureData procedureData = getProsthesis().getProcedureData();
            boolean legGeometryUpdated = false;
            // The head location is stored only when a head point was found. A missing head point
            // does not block the stem angle below.
            if (headPoint != null) {
                HipJointProsthesisData headLocData = new HipJointProsthesisData(HipJointProsthesisData.HEAD_TEMPLATE_LOC);
                headLocData.setUPoint(headPoint);
                procedureData.addProsthesisData(headLocData);
                legGeometryUpdated = true;
            }
            try {
                UPoint femProx = this.mHandles[this.mFemoralAxisProxH].getUserPoint();
                UPoint femDist = this.mHandles[this.mFemoralAxisDistH].getUserPoint();
                // angle throws IdenticalPointsException when the two axis handles coincide, which
                // skips only the stem angle.
                double axisAngle = femDist.angle(femProx);
                HipJointProsthesisData stemAngData = new HipJointProsthesisData(HipJointProsthesisData.STEM_AXIS_ANGLE);
                stemAngData.setDoubleValue(axisAngle);
                procedureData.addProsthesisData(stemAngData);
                legGeometryUpdated = true;
            } catch (IdenticalPointsException ipe) {
                // Identical axis points: no stem axis angle.
            }

            // If there is any valid leg geometry data, update the correction.
            if (legGeometryUpdated) {
                updateLegLengthCorrection();
            }
        }
    }

    @Override
    protected void updateTemplatedOffsetMeasurements() {
        // The correction data is only needed on the sagittal view.
        if (BodyAxis.getBodyAxis(this.getView().getCurrentXrayView()) == BodyAxis.SAGITTAL) {
            // Save reference point values
            ProcedureData procedureData = getProsthesis().getProcedureData();
            // Handle 0's user point is stored as the stem axis reference before the offset
            // correction is recomputed.
            UPoint stemRef = this.mHandles[0].getUserPoint();
            HipJointProsthesisData stemRefData = new HipJointProsthesisData(HipJointProsthesisData.STEM_AXIS_REF);
            stemRefData.setUPoint(stemRef);
            procedureData.addProsthesisData(stemRefData);

            // Update the offset correction.
            updateOffsetCorrection();
        }
    }
    
    /**
     * Only the two shaft axis handles have key names, and any other index throws
     * IllegalArgumentException. The names depend on the display side.
     */
    private String getKeyPoint(int handle) {
        // Get the selected projection
        boolean measuringLeft = (getDisplaySide() == Side.LEFT);
        
        String keyPoint = null;
        if (handle == this.mFemoralAxisDistH) {
            keyPoint = (measuringLeft) ?
                "FemShaftDistalLeft" :
                "FemShaftDistalRight";
        } else if (handle == this.mFemoralAxisProxH) {
            keyPoint = (measuringLeft) ? 
                "FemShaftProxLeft" :
                "FemShaftProxRight";
        } else {
            throw new IllegalArgumentException("Unsupported handle number");
        }
        return keyPoint; 
    }

    
    //::  ----------------------------------------------------------------------
    //::  HandleAnimatableDisplayableAccessor Interface implementation
    //::  ----------------------------------------------------------------------
    //::
    
    //::  ----------------------------------------------------------------------
    //::  getAnimationOffset
    //::  
    //::  While animation is active, positions the head inside the cup so that
    //::  the head center coincides with the cup template location.
    //::  ----------------------------------------------------------------------
    //::
    @Override
    public UVector getAnimationOffset() {
        // Calculate translation vector
        UVector offset = new UVector();
        // A zero vector is returned unless the animation status is ACTIVE.
        if ( getAnimationRegionManager().getAnimateableStatus() == AnimateableStatus.ACTIVE ) {
            offset = reduceHeadIntoCup();
        }
        return offset;
    }

    
    //::  ----------------------------------------------------------------------
    //::  getAnimatorOutline
    //::  
    //::  Provides the required function for HandleAnimateableDisplayableAccessor.  
    //::  ----------------------------------------------------------------------
    //::
    @Override
    public UPoint[] getAnimatorOutline() {
        // Calculate a somewhat crude femoral "outline"
        ArrayList<UPoint> points = new ArrayList<UPoint>();
        // Each value is NaN when that measurement has not been taken for this laterality.
        double shellSize = getMeasurementU(MeasurementID.SHELL_SIZE);
        double canalDiamHi = getMeasurementU(MeasurementID.CANAL_HI);
        double canalDiamLo = getMeasurementU(MeasurementID.CANAL_LO);
        // A missing lower canal diameter is replaced by the upper one, so only the shell size and
        // the upper canal diameter are strictly required.
        if (Double.isNaN(canalDiamLo)) {
            canalDiamLo = canalDiamHi;
        }
        // An empty outline is returned when the required measurements are missing.
        if (Double.isNaN(shellSize) || Double.isNaN(canalDiamHi) || Double.isNaN(canalDiamLo)) {
            // Need valid data to build useful model
            return new UPoint[0];
        }
        
        // Get required points & axes
        UPoint centerRot = getNaturalHeadCenterOfRotation();
        UPoint stemLoMed = getKeyPoint(HipJointTemplate.AnatomicalPointID.SHAFT_LO_MED);
        UPoint stemLoLat = getKeyPoint(HipJointTemplate.AnatomicalPointID.SHAFT_LO_LAT);
        UPoint stemHiMed = getKeyPoint(HipJointTemplate.AnatomicalPointID.SHAFT_HI_MED);
        UPoint stemHiLat = getKeyPoint(HipJointTemplate.AnatomicalPointID.SHAFT_HI_LAT);
        
        // All five anatomical points are needed. Any null point gives an empty outline.
        if (centerRot == null || stemLoMed == null || stemLoLat == null 
            || stemHiMed == null || stemHiLat == null )
        {
            // Need good data...
            return new UPoint[0];
        }
        // One centimetre in user units, used to widen the shaft outline.
        double cm = this.getDrawingModel().getScaling().mmToUsr(10.0);  // 1 cm
        
        UPoint midHi = stemHiMed.midPoint(stemHiLat);
        UPoint midLo = stemLoMed.midPoint(stemLoLat);
        ULine shaftAxis = new ULine(midHi, midLo);
        // Half the mean canal diameter plus 2 cm. For example, with diameters of 20 and 16 user
        // units and cm = 10, the radius is 36 / 4 + 20 = 29.
        double shaftRadius = ((canalDiamHi + canalDiamLo) / 4.0) + (2.0 * cm);
        // The medial boundary is set 1.2 radii from the upper shaft midpoint toward the medial key
        // point, and the lateral one 1.0 radius toward the lateral key point. With radius 29 these
        // are 34.8 and 29.
        UPoint medialRef = midHi.polarPoint(midHi.angle(stemHiMed), 1.2 * shaftRadius);
        UPoint lateralRef = midHi.polarPoint(midHi.angle(stemHiLat), 1.0 * shaftRadius);
        ULine medialBoundary = shaftAxis.parallelThroughPoint(medialRef);
        ULine lateralBoundary = shaftAxis.parallelThroughPoint(lateralRef);
        // The neck direction is 3π/4 on the left side and π/4 otherwise, so the outline mirrors
        // between sides.
        double neckAngle = (getDisplaySide() == Side.LEFT) ? 3.0 / 4.0 * Math.PI : 1.0 / 4.0 * Math.PI;
        // The negative distance puts the cut reference half a shell diameter from the rotation
        // centre, opposite the neck direction.
        UPoint neckCutRef = centerRot.polarPoint(neckAngle, -shellSize / 2.0);
        ULine neckCut = new ULine(neckCutRef, neckAngle + Math.PI / 2.0);
        // Horizontal line through the origin that closes the bottom of the outline.
        ULine bottom = new ULine(new UPoint(), 0.0);
        
        // General formulation that works on either side.
        UPoint greatTroch = neckCut.crossing(shaftAxis);
        // The five points are added in polygon order: the cut-to-shaft crossing, the lateral foot
        // point, the lateral bottom, the medial bottom, and the medial crossing with the cut.
        points.add(greatTroch);
        points.add(lateralBoundary.closestPoint(greatTroch));
        points.add(lateralBoundary.crossing(bottom));
        points.add(medialBoundary.crossing(bottom));
        points.add(medialBoundary.crossing(neckCut));
        
        return points.toArray(new UPoint[points.size()]);
    }

    //::  ----------------------------------------------------------------------
    //::  getAnimatorOrigin
    //::  
    //::  Provides the required function for HandleAnimateableDisplayableAccessor 
    //::  ----------------------------------------------------------------------
    //::
    @Override
    public UPoint getAnimatorOrigin() {
        // Falls back to the zero point when no cup location is stored.
        UPoint orig = new UPoint();   // Default to zero
        ProcedureData procedure = this.getProsthesis().getProcedureData();
        boolean cupOK = procedure.isDataPresent(HipJointProsthesisData.CUP_TEMPLATE_LOC);
        if ( cupOK ) {
            // Use the cup location if available
            HipJointProsthesisData cupLocData = (HipJointProsthesisData)
                procedure.getProsthesisData(HipJointProsthesisData.CUP_TEMPLATE_LOC);
            orig.setLocation(cupLocData.getUPoint());
        }
        return orig;
    }
    
    //::  ----------------------------------------------------------------------
    //::  getAnimatorRotator
    //::  
    //::  Provides the required function for HandleAnimateableDisplayableAccessor 
    //::  ----------------------------------------------------------------------
    //::
    @Override
    public UPoint getAnimatorRotator() {
        // Use the line defined by the shaft key points to fix the direction of 
        // the rotation vector, and the head center as the end point.
        ULine axis = calculateShaftAxis();
        UPoint ctr = this.getNaturalHeadCenterOfRotation();
        // Without the shaft axis or the head centre, the rotator is placed at the origin itself.
        if (axis == null || ctr == null) {
            // Without the shaft axis or head center the rotator stays at the origin.
            return this.getAnimatorOrigin();
        }
        // The foot point on the shaft axis gives both the distance and the direction from the head
        // centre.
        UPoint offs = axis.closestPoint(ctr);
        double offset = ctr.distance(offs);
        double ang = ctr.angle(offs);
        // The rotator lies at the head-to-axis distance from the animator origin, in the
        // head-to-axis direction plus getAnimatorRotation, which is always 0 here.
        return this.getAnimatorOrigin().polarPoint(ang + getAnimatorRotation(), offset);
    }
    
    // Helper method to calculate the shaft axis from the shaft key points
    private final ULine calculateShaftAxis() {
        ULine line = null;
        UPoint stemLoMed = getKeyPoint(HipJointTemplate.AnatomicalPointID.SHAFT_LO_MED);
        UPoint stemLoLat = getKeyPoint(HipJointTemplate.AnatomicalPointID.SHAFT_LO_LAT);
        UPoint stemHiMed = getKeyPoint(HipJointTemplate.AnatomicalPointID.SHAFT_HI_MED);
        UPoint stemHiLat = getKeyPoint(HipJointTemplate.AnatomicalPointID.SHAFT_HI_LAT);
        // Each midpoint lies between a medial and a lateral key point. The axis joins the upper
        // and lower midpoints and is null if any point is missing.
        if (stemLoMed != null && stemLoLat != null && stemHiMed != null && stemHiLat != null) {
            UPoint midHi = stemHiMed.midPoint(stemHiLat);
            UPoint midLo = stemLoMed.midPoint(stemLoLat);
            line = new ULine(midHi, midLo);
        }
        return line;
    }

    //::  ----------------------------------------------------------------------
    //::  getAnimatorConstraintAxis
    //::  
    //::  Provides the required function for HandleAnimateableDisplayableAccessor 
    //::  ----------------------------------------------------------------------
    //::
    @Override
    public ULine getAnimatorConstraintAxis() {
        // No constraint axis.
        return null;
    }
    
    //::  ----------------------------------------------------------------------
    //::  getAnimatorRotation
    //::  
    //::  Provides the required function for HandleAnimateableDisplayableAccessor 
    //::  ----------------------------------------------------------------------
    //::
    @Override
    public double getAnimatorRotation() {
        // A fixed zero, so getAnimatorRotator never adds a rotation.
        return 0.0;
    }
    
    //::  ----------------------------------------------------------------------
    //::  getAnimatorTranslation
    //::  
    //::  Provides the required function for HandleAnimateableDisplayableAccessor 
    //::  ----------------------------------------------------------------------
    //::
    @Override
    public UVector getAnimatorTranslation() {
        // The same vector getAnimationOffset returns while animation is active, computed here
        // regardless of status.
        return reduceHeadIntoCup();
    }
    
    //::  ----------------------------------------------------------------------
    //::  reduceHeadIntoCup
    //::  
    //::  Returns a translation vector that moves the femoral head center
    //::  onto the cup template location. 
    //::  ----------------------------------------------------------------------
    //::
    private UVector reduceHeadIntoCup() {
        UVector headIntoCup = new UVector();
        ProcedureData procedure = this.getProsthesis().getProcedureData();
        // Make sure same side (We could be contro- or ipsi- here)
        if ( procedure.getBodyLaterality() == BodyLaterality.IPSILATERAL ) {
            // Only on the ipsilateral side does the procedure data hold the head and cup locations
            // for this joint. On the other side a zero vector is returned.
            boolean cupOK = procedure.isDataPresent(HipJointProsthesisData.CUP_TEMPLATE_LOC);
            boolean headOK = procedure.isDataPresent(HipJointProsthesisData.HEAD_TEMPLATE_LOC);
            // Both the cup and the head locations must be stored, which happens after the cup
            // template and updateTemplatedLegLengthMeasurements have run.
            if ( cupOK && headOK ) {
                HipJointProsthesisData cupLocData = (HipJointProsthesisData)
                    procedure.getProsthesisData(HipJointProsthesisData.CUP_TEMPLATE_LOC);
                UPoint cupTemplateLoc = cupLocData.getUPoint();
                HipJointProsthesisData headLocData = (HipJointProsthesisData)
                    procedure.getProsthesisData(HipJointProsthesisData.HEAD_TEMPLATE_LOC);
                UPoint headLoc = headLocData.getUPoint();
                // The vector is built from the templated head location to the cup location.
                headIntoCup.set(headLoc, cupTemplateLoc);
            }
        }
        return headIntoCup;
    }
    
    // Get the vector movement of the head implied by the femoral template
    // position.
    protected UVector manualHeadDisplacement() {
        UVector manualDisplacement = new UVector();
        ProcedureData procedure = this.getProsthesis().getProcedureData();
        // Make sure same side (We could be contro- or ipsi- here)
        if ( procedure.getBodyLaterality() == BodyLaterality.IPSILATERAL ) {
            // A missing head location or natural centre leaves the vector at zero.
            boolean headOK = procedure.isDataPresent(HipJointProsthesisData.HEAD_TEMPLATE_LOC);
            if ( headOK ) {
                HipJointProsthesisData headLocData = (HipJointProsthesisData)
                    procedure.getProsthesisData(HipJointProsthesisData.HEAD_TEMPLATE_LOC);
                UPoint headLoc = headLocData.getUPoint();
                UPoint naturalHeadLoc = this.getNaturalHeadCenterOfRotation();
                if (naturalHeadLoc != null) {
                    // Runs from the natural head centre to the templated head location, giving the
                    // displacement caused by how the template is placed.
                    manualDisplacement.set(naturalHeadLoc, headLoc);
                }
            }
        }
        return manualDisplacement;
    }

    @Override
    public void updateAccessorPosition(UVector movement, boolean start) {
        // Translate the template by moving its first handle.
        UPoint currentPosition = this.mHandles[0].getUserPoint();
        // Translate
        UPoint newPosition = movement.add(currentPosition);
        
        // Move template
        DPoint ref = this.getDrawingModel().getScaling().transform(newPosition);
        // The first movement starts a drag at the transformed display point, and later movements
        // continue it. The caller sets start for the first call only.
        if (start) {
            startMoveRef(ref.x, ref.y);
        } else {
            moveRef(ref.x, ref.y);
        }
        // Measurements are refreshed after every movement so the stored head location follows the
        // template.
        updateTemplatedMeasurements();
    }

    /**
     * Disables interactive template features while animation is active.
     */
    @Override
    protected boolean isInteractive() {
        // Interactive features are off only while the status is ACTIVE.
        return ( getAnimationRegionManager().getAnimateableStatus() != AnimateableStatus.ACTIVE );
    }
    
    /**
     * Return the measurement in user coordinates for the specified 
     * measurement key.
     */
    protected final double getMeasurementU(MeasurementID id) {
        MeasurementKey measKey = null;
        // Each MeasurementID is mapped to a measurement key. An unmapped value leaves the key null
        // and the result NaN.
        switch ( id ) {
            case SHELL_SIZE:
                measKey = StaticMeasurementKey.ACETABULAR_SHELL_DIAMETER_MKEY;
                break;
            case CANAL_HI:
                measKey = StaticMeasurementKey.FEMORAL_CANAL_DIAMETER_MKEY;
                break;
            case CANAL_LO:
                measKey = StaticMeasurementKey.FEMORAL_PLUG_DIAM_MKEY;
                break;
        }
        
        // Get measurement
        double meas = Double.NaN;
        if ( measKey != null ) {
            Measurements measurements = this.getView().getMeasurements();
            MeasurementLaterality lat = this.getMeasurementLaterality();
            // A measurement missing for this laterality yields NaN. Callers check for NaN rather
            // than null.
            if ( measurements.isMeasured(measKey, lat) ) {
                double measM = measurements.getMeasurement(measKey, lat);
                meas = this.getDrawingModel().getScaling().mmToUsr(measM);
            }
        }
        
        return meas;
    }
    
    //::  ----------------------------------------------------------------------
    //::  drawDiagnostics
    //::  ----------------------------------------------------------------------
    //::
    @Override
    public void drawDiagnostics(Graphics g) {
        super.drawDiagnostics(g);
        // The labels are drawn only when the template-handle debug signature is active.
        if ( DebugUtils.isSignatureActive(DranoRaDebugControl.SHOW_TEMPLATE_HANDLES) ) {
            Color savedColor = g.getColor();
            g.setColor(Color.RED);
            
            // Femoral Axis Dist
            DPoint fad = this.mHandles[this.mFemoralAxisDistH].getDisplayPoint();
            // Each label is offset a few pixels from its handle so it does not cover the handle
            // point.
            g.drawString("DIST", (int)fad.x + 4, (int)fad.y - 6);
            
            // Femoral Axis Prox
            DPoint fap = this.mHandles[this.mFemoralAxisProxH].getDisplayPoint();
            g.drawString("PROX", (int)fap.x + 4, (int)fap.y + 20);
            
            // Vertex point
            DPoint vrtx = this.mHandles[this.mNeckAngleVertexH].getDisplayPoint();
            g.drawString("VRTX", (int)vrtx.x + 4, (int)vrtx.y);
            
            // Head Center
            DPoint ctr = this.mHandles[this.mHeadCenterH].getDisplayPoint();
            g.drawString("CTR", (int)ctr.x + 4, (int)ctr.y);

            // Head Offset
            DPoint ofs = this.mHandles[this.mOffsetPointH].getDisplayPoint();
            g.drawString("OFS", (int)ofs.x + 4, (int)ofs.y);

            // The caller's colour is restored so later drawing is unaffected.
            g.setColor(savedColor);
        }
    }

    //::
    //::  Fields
    //::
    
    private transient int mFemoralAxisDistH;
    /**
     * Indexes into mHandles for the extra handles. They are transient and are set either by
     * buildExtraHandles or by restoreExtraHandles.
     */
    private transient int mFemoralAxisProxH;
    private transient int mNeckAngleVertexH;
    private transient int mHeadCenterH;
    private transient int mOffsetPointH;
    /**
     * Set by setDerived when both axes are defined and intersect, and read by updateFigures to
     * show or hide the figures.
     */
    private transient boolean mAxesValid;

    // Figures
    private transient AngleMeterFigure mAngleFigure;
    /**
     * Created lazily in updateFigures and transient, so they are rebuilt after deserialization.
     */
    private transient LineFigure mFemoralAxis;
    private transient LineMeterFigure mOffsetLine;
   
}
